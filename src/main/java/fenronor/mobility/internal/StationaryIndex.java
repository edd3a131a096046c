package fenronor.mobility.internal;

import java.util.ArrayList;

/**
 * Range table parsed from a string and searched by position and by code and
 * sequence ranges
 */
public final class StationaryIndex {

	/**
	 * One entry of the range table
	 */
	public final class CellRange {

		/**
		 * Enclosing StationaryIndex instance
		 */
		private StationaryIndex outer = StationaryIndex.this;

		// subtracted from every character while decoding
		private static int charOffset = 30;

		/**
		 * String decoding routine
		 * 
		 * @param reverse
		 *            whether the decoded characters are reversed
		 * @param str
		 *            encoded characters
		 * @param shift
		 *            added to every character
		 * @param rot
		 *            number of characters rotated to the end
		 * @param len
		 *            length of the result
		 * @return decoded string
		 */
		private static String decrypt(boolean reverse, String str, int shift,
				int rot, int len) {

			char str2[] = (char[]) str.toCharArray();
			char obf2[] = new char[len];

			for (int i = 0; i < len; i++) {
				obf2[i] = (char) (str2[i] + shift);
				obf2[i] -= charOffset;
			}

			if (rot > 0) {
				char temp[] = new char[len];
				System.arraycopy(obf2, 0, temp, 0, len);
				System.arraycopy(temp, 0, obf2, len - rot, rot);
				System.arraycopy(temp, rot, obf2, 0, len - rot);
			}

			if (reverse) {
				char temp[] = new char[len];
				for (int i = 0; i < len; i++) {
					temp[i] = obf2[len - i - 1];
				}
				obf2 = temp;
			}

			return new String(obf2);

		}

		// the comparison values and the bounding box of the entry
		int minCode, maxCode, minSeq, maxSeq, primary, secondary;
		double minLat, maxLon, maxLat, minLon;
		long value;

		// text description of range
		private String label;

		/**
		 * Constructor used for the entries created by StationaryIndex
		 */
		public CellRange(int minCode, int maxCode, int minSeq, int maxSeq,
				double minLat, double maxLon, double maxLat, double minLon,
				long qid, String area, int primary, int secondary) {
			this.minCode = minCode;
			this.maxCode = maxCode;
			this.minSeq = minSeq;
			this.maxSeq = maxSeq;
			this.minLat = minLat;
			this.maxLon = maxLon;
			this.maxLat = maxLat;
			this.minLon = minLon;
			this.value = qid;
			this.label = area;
			this.primary = primary;
			this.secondary = secondary;
		}

		/**
		 * A representation of the values of the entry, stored as the
		 * description of the last match
		 */
		@Override
		public final String toString() {

			return decrypt(true, "", '\\', 6, 9).intern() + minCode
					+ decrypt(true, "", 'K', 1, 1).intern() + maxCode
					+ decrypt(true, "", 'm', 3, 7).intern() + minSeq
					+ decrypt(true, "", 'K', 1, 1).intern() + maxSeq
					+ decrypt(true, "", 'w', 6, 6).intern() + label
					+ decrypt(true, "", 's', 4, 6).intern() + value
					+ decrypt(false, "", 't', 1, 5).intern() + primary
					+ decrypt(false, "", 't', 3, 5).intern() + secondary
					+ decrypt(true, "", 'E', 1, 4).intern();
		}
	}

	private static String decode(char key, int size, int offset) {

		int siz = size;
		char temp[] = new char[siz];
		for (int i = 0; i < siz; ++i)
			temp[i] = (char) (keyTable[offset + i] ^ (i * keySeed) ^ key);

		return new String(temp);
	}

	private static char[] keyTable = {

	};

	private static long keySeed = 5956959732025781359L;

	/**
	 * Description of the result of the last lookup
	 */
	public String lastMatch = null;

	/**
	 * Error raised while parsing the table, appended to lastMatch
	 */
	private String parseError = "";

	/**
	 * The parsed entries maintained for search
	 */
	private ArrayList entries = new ArrayList<>(),
			fallbackEntries = new ArrayList<>();

	public StationaryIndex() {
	}

	/**
	 * Parses a range table string
	 */
	public StationaryIndex(String rangeTable) {
		try {
			if (rangeTable != null && rangeTable.length() > 0) {
				if (entries != null)
					entries.clear();
				if (fallbackEntries != null)
					fallbackEntries.clear();
				String temp[] = (rangeTable.split(decode((char) 0xc323, 1, 4)
						.intern()));
				if (temp.length >= 5) {
					for (int b = 0; b < temp.length; ++b) {
						String tokens[] = (temp[b].split(decode((char) 0xa3f2,
								1, 5).intern()));
						String gps[] = (tokens[4].split(decode((char) 0x465c, 1,
								6).intern()));
						String gps1[] = (gps[0].split(decode((char) 0x8828, 1,
								7).intern()));
						double b1 = (Double.valueOf(gps1[0])), b2 = (Double
								.valueOf(gps1[1]));
						String gps2[] = (gps[1].split(decode((char) 0x8828, 1,
								7).intern()));
						double b3 = (Double.valueOf(gps2[0])), b4 = (Double
								.valueOf(gps2[1]));
						if (b1 != -1000 && b3 != -1000) { // -1000 marks an
															// entry without a
															// bounding box
							int c1 = (Integer.valueOf(tokens[0]));
							int c2 = (Integer.valueOf(tokens[1]));
							int s1 = (Integer.valueOf(tokens[2]));
							int s2 = (Integer.valueOf(tokens[3]));
							long val = (Integer.valueOf(tokens[7]));
							String area = (tokens[5]);
							int quad = (Integer.valueOf(tokens[9]));
							int quad2 = (Integer.valueOf(tokens[10]));
							entries.add(new CellRange(c1, c2, s1, s2, b1, b2,
									b3, b4, val, area, quad, quad2));
						} else { // an entry to be consulted only when no
									// entry with a bounding box matches

							int c1 = (Integer.valueOf(tokens[0]));
							int c2 = (Integer.valueOf(tokens[1]));
							int s1 = (Integer.valueOf(tokens[2]));
							int s2 = (Integer.valueOf(tokens[3]));
							long val = (Integer.valueOf(tokens[7]));
							int quad = (Integer.valueOf(tokens[9]));
							int quad2 = (Integer.valueOf(tokens[10]));
							fallbackEntries
									.add(new CellRange(c1, c2, s1, s2, 0, 0, 0,
											0, val, decode((char) 0x484d, 4, 0)
													.intern(), quad, quad2));
						}
					}
				}
			}
		} catch (Exception e) {
			parseError = (e.toString());
		}
	}

	/**
	 * Looks up the entry that matches the given position, code and sequence
	 * number
	 * 
	 * @param lat
	 *            latitude to test
	 * @param lon
	 *            longitude to test
	 * @param c
	 *            code to test against the code range
	 * @param s
	 *            sequence number to test against the sequence range
	 * @param fingerprint
	 *            returned when no entry matches
	 * @param quad
	 *            receives the primary and secondary values of the match
	 * @return value of the matching entry, or fingerprint
	 */
	public final long find(double lat, double lon, int c, int s,
			long fingerprint, int[] quad) {
		long qid = -1;
		// every entry is checked, the last matching one wins
		for (int j = 0; j < entries.size(); ++j) {

			CellRange range = (CellRange) entries.get(j);

			// latitude strictly between maxLat and minLat, longitude strictly
			// between maxLon and minLon, code and sequence within their ranges
			if (lat < range.minLat && lat > range.maxLat && lon < range.minLon
					&& lon > range.maxLon && c >= range.minCode
					&& c <= range.maxCode && s >= range.minSeq
					&& s <= range.maxSeq) {
				qid = range.value;
				quad[0] = range.primary;
				quad[1] = range.secondary;
				lastMatch = range.toString();
			}
		}

		// entries without a bounding box are checked only by their code and
		// sequence ranges, again the last matching one wins
		if (qid == -1)
			for (int j = 0; j < fallbackEntries.size(); ++j) {
				CellRange range2 = (CellRange) fallbackEntries.get(j);

				// check if matching
				if (!(c < range2.minCode || c > range2.maxCode))
					if (s >= range2.minSeq && s <= range2.maxSeq) {
						qid = range2.value;
						quad[0] = range2.primary;
						quad[1] = range2.secondary;
						lastMatch = range2.toString();
					}
			}

		// nothing matched: the fingerprint is returned and the lookup
		// arguments are described instead
		if (qid == -1) {
			qid = fingerprint;
			lastMatch = decode((char) 0x92a5, 8, 8).intern() + c
					+ decode((char) 0x0000, 5, 16).intern() + s
					+ decode((char) 0x180e, 4, 21).intern() + lat
					+ decode((char) 0x0000, 4, 25).intern() + lon
					+ decode((char) 0x0000, 7, 29).intern() + entries.size()
					+ decode((char) 0x6851, 10, 36).intern()
					+ fallbackEntries.size();

		}
		lastMatch += parseError; // any parse error comes last in the
									// string.
		return qid;
	}

}
