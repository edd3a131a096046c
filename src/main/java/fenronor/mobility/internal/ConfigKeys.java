/*
 * Builds fixed column-name arrays once, at class load, by decoding slices of encodedChars XOR
 * index * xorKey XOR key. nameColumns holds only the first entry of nameAndStatusColumns; both are
 * decoded with the same arguments and interned, so they are the same String instance. status and
 * packageName are plain per-instance fields.
 */
package fenronor.mobility.internal;

public final class ConfigKeys {
	private static char[] encodedChars = {};
	private static long xorKey = 1589026263194851635L;

	public String status;
	public String packageName;

	public static final String[] nameAndStatusColumns;
	public static final String[] nameColumns;

	static {
		// Every name is decoded once up front; only some are kept.
		String[] allNames = {decode(3, 0, '\u6be3').intern(), decode(12, 3, '\0').intern(), decode(6, 15, '\ua17a').intern(),
				decode(6, 21, '\u2a24').intern(), decode(16, 27, '\0').intern(), decode(14, 43, '\u15f5').intern(),
				decode(7, 57, '\0').intern(), decode(14, 64, '\u14d8').intern(), decode(13, 78, '\0').intern(),
				decode(7, 91, '\u8c3a').intern()};
		nameAndStatusColumns = new String[]{decode(12, 3, '\0').intern(), decode(6, 21, '\u2a24').intern()};
		nameColumns = new String[]{decode(12, 3, '\0').intern()};
	}

	private static String decode(int length, int offset, char key) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ key);
		}
		return new String(chars);
	}
}
