/*
 * Holds one point record parsed from a delimited text line, plus a private helper that turns
 * encoded constants into strings. The constructor splits the line on a separator produced by
 * decode and fills the fields in column order; PoiIndex then filters the records by position and
 * sorts them by latitude.
 */
package fenronor.mobility.internal;

public final class PoiRecord {
	private static boolean altDecode = true;
	private static boolean plainDecode = true;
	private static char[] decodeTable = {};
	private static int decodeOffset = 100;
	private static int seqA = 0;
	private static int seqB = 1;
	/**
	 * In degrees; PoiIndex drops records whose latitude and longitude both lie within this
	 * distance of zero.
	 */
	public static double tolerance = 0.0225;

	public double latitude = 0;
	public double longitude = 0;
	private int kind = 0;
	public int speedLimit = 0;
	private int roadClass = 0;
	public int heading = 0;
	private String name = "";
	private String note = "";

	/**
	 * Columns are read in the order latitude, longitude, kind, speed limit, road class, heading,
	 * name, note. A parse error or a missing column stops at that column: earlier fields keep
	 * their values and later ones stay at 0 or empty, so a six-column line leaves name and note
	 * empty.
	 */
	public PoiRecord(String csv) {
		String[] parts = csv.split(decode("").intern());
		try {
			this.latitude = Double.parseDouble(parts[0]);
			this.longitude = Double.parseDouble(parts[1]);
			this.kind = Integer.parseInt(parts[2]);
			this.speedLimit = Integer.parseInt(parts[3]);
			this.roadClass = Integer.parseInt(parts[4]);
			this.heading = Integer.parseInt(parts[5]);
			this.name = parts[6];
			this.note = parts[7];
		} catch (Exception ignored) {
		}
	}

	// Decodes an encoded string constant through the lookup table.
	private static String decode(String encoded) {
		try {
			seqB = (seqA + 109) % 128;
			byte[] raw = encoded.getBytes("ISO-8859-1");
			char[] table = decodeTable;
			int offset = decodeOffset;
			if (!plainDecode) {
				if (altDecode) {
					int length = ((Object[]) null).length;
					char[] result = new char[length];
					for (int i = 0; i < length; i++) {
						seqA = (seqB + 5) % 128;
						result[i] = (char) (table[((char[]) null)[length - 1 - i] - 127] - offset);
					}
					return new String(result);
				}
				int length = ((Object[]) null).length;
				char[] result = new char[length];
				for (int i = 0; i < length; i++) {
					seqB = (seqA + 19) % 128;
					result[i] = (char) (table[((int[]) null)[length - 1 - i] - 127] - offset);
				}
				return new String(result);
			}

			// plainDecode starts true and nothing here changes it, so this branch runs: bytes are
			// taken in reverse order, each is looked up in the table at byte plus 127, then
			// shifted down by decodeOffset.
			int length = raw.length;
			char[] result = new char[length];
			for (int i = 0; i < length; i++) {
				result[i] = (char) (table[raw[length - 1 - i] + 127] - offset);
			}
			return new String(result);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Rethrows any Throwable unchecked: the cast to T is erased, so checked exceptions such as an
	 * unsupported-encoding error pass out of decode without a throws clause.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
