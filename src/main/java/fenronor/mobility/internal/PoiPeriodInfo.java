/*
 * Holds up to three PoiPeriod and count pairs read from JSON. The primary and secondary pairs are
 * required, and the optional pair is read only when its period key is present. The JSON field
 * names are decoded once during class initialisation from the shared decodeTable, so the static
 * fields must keep their declared order.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.userprofile.config.poi.PoiPeriod;

import org.json.JSONException;
import org.json.JSONObject;

public final class PoiPeriodInfo {

	private static char[] decodeTable = {};
	
	private static int decodeState = 0 ;

	private static int decodeStateNext = 1 ;

	/**
	 * Static fields initialise top to bottom, so these calls rely on decodeTable above already
	 * being set; moving them above it would pass decode a null table.
	 */
	private static String primaryPeriodKey = decode(false, new int[] {}, "").intern();
	private static String primaryCountKey = decode(false, new int[] {}, "").intern();
	/**
	 * This is the one key decoded with the reversal step enabled.
	 */
	private static String secondaryPeriodKey = decode(true, new int[] {}, "").intern();
	private static String secondaryCountKey = decode(false, new int[] {}, "").intern();
	private static String optionalPeriodKey = decode(false, new int[] {}, "").intern();
	private static String optionalCountKey = decode(false, new int[] {}, "").intern();

	public PoiPeriod primaryPeriod;
	public int primaryCount;

	public PoiPeriod secondaryPeriod;
	public int secondaryCount;

	public PoiPeriod optionalPeriod;
	public int optionalCount;

	private PoiPeriodInfo(final PoiPeriod primaryPeriod,
			final int primaryCount, final PoiPeriod secondaryPeriod,
			final int secondaryCount, final PoiPeriod optionalPeriod, final int optionalCount) {

		this.primaryPeriod = primaryPeriod;
		this.primaryCount = primaryCount;
		this.secondaryPeriod = secondaryPeriod;
		this.secondaryCount = secondaryCount;
		this.optionalPeriod=optionalPeriod;
		this.optionalCount=optionalCount;

	}

	/**
	 * getString and getInt throw JSONException when a required field is absent.
	 */
	public static PoiPeriodInfo fromJson(final JSONObject jsonObject)
			throws JSONException {

		final PoiPeriod primary = PoiPeriod.fromName(jsonObject
				.getString(primaryPeriodKey));
		final int primaryCount = jsonObject.getInt(primaryCountKey);
		final PoiPeriod secondary = PoiPeriod.fromName(jsonObject
				.getString(secondaryPeriodKey));
		final int secondaryCount = jsonObject.getInt(secondaryCountKey);

		// When the optional pair is absent, the period stays null and the count stays 0, so
		// readers must null-check optionalPeriod. Only the period key is tested here, so a present
		// period with a missing count key makes getInt throw.
		PoiPeriod optionalPeriod=null;
		int optionalCount=0;

		if (jsonObject.has(optionalPeriodKey)) {
			optionalPeriod=PoiPeriod.fromName(jsonObject
					.getString(optionalPeriodKey));
			optionalCount=jsonObject.getInt(optionalCountKey);

		}

		return new PoiPeriodInfo(primary, primaryCount, secondary, secondaryCount,optionalPeriod,optionalCount);
	}

	@Override
	public final boolean equals(final Object object) {

		if (null == object || !(object instanceof PoiPeriodInfo))
			return false;

		final PoiPeriodInfo other = (PoiPeriodInfo) object;

		// The optional pair is not compared, so two instances that differ only in their optional
		// period or count are equal.
		return other.primaryPeriod.equals(primaryPeriod)
				&& other.primaryCount == primaryCount
				&& other.secondaryPeriod.equals(secondaryPeriod)
				&& other.secondaryCount == secondaryCount;
	}

	// Rebuilds a string from the char table: delta decoding, rotation, optional reversal and offset.
	private static String decode(final boolean b, final int[] ints, final String key) {
		
		try {
			
			int counter = decodeStateNext + 67;
			decodeState = counter % 128;

			byte[] keyBytes = null;
			
			switch (counter % 2) {
			case 0:
				keyBytes = key.getBytes("");
				break;
			default:
				keyBytes = key.getBytes("");
				break;
			}

			// ints packs four parameters: the start index into decodeTable, the length, a value
			// subtracted from every char when positive, and a left-rotation amount when positive.
			final int startIndex = ints[0];
			final int length = ints[1];
			final int before = ints[2];
			final int after = ints[3];

			final char[] tableCopy = new char[length];
			System.arraycopy(decodeTable, startIndex, tableCopy, 0, length);

			char[] buffer;
			char lastChar = 0;

			switch (keyBytes != null ? 1 : 0) {
			case 1 :
				counter = decodeStateNext + 53;
				decodeState = counter % 128;
				buffer = new char[length];
				// Each char is twice the table char, plus one where the matching key byte is 1,
				// minus the previous output char. For example, table chars 3 and 4 with key bytes
				// 0 and 1 give 6, then 8 + 1 - 6 = 3. key must have at least length bytes.
				for (int i = 0; i < length; i++) {
					if (keyBytes[i] == 1) {
						counter = decodeState + 81;
						decodeStateNext = counter % 128;
						buffer[i] = (char) ((tableCopy[i] << 1) + 1 - lastChar);
					} else {
						buffer[i] = (char) ((tableCopy[i] << 1) - lastChar);
					}
					lastChar = buffer[i];
				}
				break;
			default:
				buffer = tableCopy;
				break;
			}

			// Rotates left by after positions: with length 5 and after 2, abcde becomes cdeab.
			if (after > 0) {
				final char[] tableCopy2 = new char[length];
				System.arraycopy(buffer, 0, tableCopy2, 0, length);
				System.arraycopy(tableCopy2, 0, buffer, length - after, after);
				System.arraycopy(tableCopy2, after, buffer, 0, length - after);
			}

			// Reversal runs after rotation, and the order matters: reversing cdeab gives baedc,
			// while rotating edcba left by 2 gives cbaed.
			if (b) {
				counter = decodeStateNext + 109;
				decodeState = counter % 128;
				char[] outputChars = new char[length];
				for (int i = 0; i < length; i++) {
					outputChars[i] = buffer[length - i - 1];
				}
				buffer = outputChars;
			}

			// The compound subtraction narrows back to char, so values below zero wrap modulo
			// 65536 instead of failing.
			if (before > 0) {
				counter = decodeState + 97;
				decodeStateNext = counter % 128;
				for (int i = 0; i < length; i++) {
					counter = decodeState + 19;
					decodeStateNext = counter % 128;
					buffer[i] -= ints[2];
				}
			}
			return new String(buffer);
		} catch (Throwable sneakyExceptions) {
			throw sneakyThrow(sneakyExceptions);
		}

	}

	/**
	 * Erasure makes the cast to T unchecked, so any Throwable, checked ones included, is rethrown
	 * as is. The RuntimeException return type only lets callers write throw sneakyThrow(...) to
	 * end the method.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}

}
