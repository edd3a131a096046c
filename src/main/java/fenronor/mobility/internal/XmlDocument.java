package fenronor.mobility.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public final class XmlDocument {

	private ArrayList<String[]> rows = new ArrayList<String[]>();
	public Document document;

	public XmlDocument() {

	}

	public XmlDocument(String xml) {

		super();
		if (xml != null) {

			try {

				InputStream stream = new ByteArrayInputStream(xml.getBytes());
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				disableFeature(factory,
						"http://xml.org/sax/features/external-general-entities");
				disableFeature(factory,
						"http://xml.org/sax/features/external-parameter-entities");
				disableFeature(factory,
						"http://apache.org/xml/features/nonvalidating/load-external-dtd");
				DocumentBuilder builder = factory.newDocumentBuilder();
				document = builder.parse(stream);
				if (document != null)
					document.getDocumentElement().normalize();

			} catch (IOException e) {
				return;
			} catch (SAXException e) {
				return;
			} catch (ParserConfigurationException e) {
				return;
			} catch (NullPointerException e) {
				return;
			}

		}

	}

	private static void disableFeature(DocumentBuilderFactory factory,
			String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
			// not every parser supports every feature
		}
	}

	/**
	 * key grid used by the pair decoding, stored row by row.
	 */
	private static char[] keyword = {};

	/**
	 * width and height of the key grid.
	 */
	private static char gridSize = 3;

	/**
	 * Decodes the first ten characters of the input two at a time against the
	 * key grid: equal pairs are only shifted back, pairs in the same column
	 * step one row back, pairs in the same row step one column back and other
	 * pairs swap their columns.
	 */
	public static String decodePairs(String string) {

		char[] input = string.toCharArray();
		char[] output = new char[10];

		for (int i = 0; i < 10; i += 2) {

			int first = input[i], second = input[i + 1];

			if (first == second) {
				output[i] = (char) (first - 76);
				output[i + 1] = (char) (second - 76);
			} else {
				int row1 = first / gridSize, col1 = first % gridSize;
				int row2 = second / gridSize, col2 = second % gridSize;
				if (col1 != col2) {
					if (row1 != row2) {
						output[i] = keyword[row1 * gridSize + col2];
						output[i + 1] = keyword[col1 + row2 * gridSize];
					} else {
						int prevCol1 = (col1 + gridSize - 1) % gridSize;
						int prevCol2 = (col2 + gridSize - 1) % gridSize;
						output[i] = keyword[prevCol1 + row1 * gridSize];
						output[i + 1] = keyword[prevCol2 + row2 * gridSize];
					}
				} else {
					int prevRow1 = (row1 + gridSize - 1) % gridSize;
					int prevRow2 = (row2 + gridSize - 1) % gridSize;
					output[i] = keyword[prevRow1 * gridSize + col1];
					output[i + 1] = keyword[prevRow2 * gridSize + col2];
				}
			}
		}

		return new String(output);
	}
}
