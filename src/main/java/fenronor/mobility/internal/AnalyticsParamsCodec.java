/*
 * Keeps the flag and counter values stored on each FenronorServiceAnalyticsParams constant, keyed
 * by the constant's key in its flags or counts map. It can reset them, bump one counter, set one
 * flag, write all of them to a single separated string and read that string back, or list them as
 * a JSON array. parseAndStore and serializeValues walk the constants in the same declaration
 * order, so a string written by one lines up with the other. The separator and JSON field names
 * come from decode.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.analytics.AnalyticsType;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnalyticsParamsCodec {

	/**
	 * Does nothing unless the constant is a COUNTER. The current count is unboxed before adding
	 * one, so a count must already be stored for the key; run resetValues or parseAndStore first.
	 */
	public static void incrementCount(final FenronorServiceAnalyticsParams param) {
		if (param.type == AnalyticsType.COUNTER) {
			param.counts.put(param.key, param.counts.get(param.key) + 1);
		}
	}

	/**
	 * Does nothing unless the constant is a FLAG; it only ever sets the flag to true.
	 */
	public static void setFlag(final FenronorServiceAnalyticsParams param) {
		if (param.type == AnalyticsType.FLAG) {
			param.flags.put(param.key, true);
		}
	}

	/**
	 * String.split treats the separator as a regular expression and drops trailing empty tokens.
	 * If the token count differs from the number of constants, every value is reset instead of
	 * being partly loaded. Otherwise one token is read per FLAG or COUNTER, in declaration order.
	 * For constants FLAG, COUNTER, FLAG and tokens true, 4, false, the first flag becomes true,
	 * the count becomes 4 and the second flag becomes false.
	 */
	public static void parseAndStore(final String s) {
		final String decodedDelimiter = decode("").intern();
		String [] argv = s.split(decodedDelimiter);
		if (argv.length != FenronorServiceAnalyticsParams.values().length) {
			AnalyticsParamsCodec.resetValues();
			return;
		}
		int pos = 0;
		for (final FenronorServiceAnalyticsParams param : FenronorServiceAnalyticsParams.values()) {
			switch (param.type) { 
				case FLAG:
					// Boolean.parseBoolean yields false for any token other than "true" in any
					// case, so a bad flag token never throws.
					param.flags.put(param.key, Boolean.parseBoolean(argv[pos++]));
					break;
				case COUNTER:
					// Integer.parseInt throws NumberFormatException on a token that is not an
					// integer, and values already stored stay as set.
					param.counts.put(param.key, Integer.parseInt(argv[pos++]));
					break;
				default: break;
			}
		}
	}

	/**
	 * Each value is written followed by the separator, in the order parseAndStore reads them.
	 */
	public static String serializeValues() {
		final StringBuilder builder = new StringBuilder();
		for (final FenronorServiceAnalyticsParams param : FenronorServiceAnalyticsParams.values()) {
			switch (param.type) { 
				case FLAG: builder.append(param.flags.get(param.key).booleanValue()).append(decode("").intern()); break;
				case COUNTER: builder.append(param.counts.get(param.key).intValue()).append(decode("").intern()); break;
				default: break;
			}
		}

        String text = builder.toString();
        int length = text.length();
        // Drops the single trailing character left after the last value.
        return text.substring(0, length - 1);
	}

	/**
	 * Flags become false and counts become 0; parseAndStore also falls back to this on a
	 * token-count mismatch.
	 */
	public static void resetValues() {
		for (final FenronorServiceAnalyticsParams param : FenronorServiceAnalyticsParams.values()) {
			switch (param.type) {
				case FLAG: param.flags.put(param.key, false); break;
				case COUNTER: param.counts.put(param.key, 0); break;
				default: break;
			}
		}
	}

	public static String toJsonString() {
		return AnalyticsParamsCodec.buildJsonArray().toString();
	}

	/**
	 * Each constant yields one object holding its key and its value as a string; a constant of
	 * another type gets an object with the key only.
	 */
	private static  JSONArray buildJsonArray() {
		JSONObject jo;
		JSONArray jsonArray = new JSONArray();
		try {
			for (final FenronorServiceAnalyticsParams param : FenronorServiceAnalyticsParams.values()) {

				jo = new JSONObject();
				jo.put(decode("").intern(), param.key);

				switch (param.type) { 
					case FLAG: jo.put(decode("").intern(), ""+param.flags.get(param.key).booleanValue());  break;
					case COUNTER: jo.put(decode("").intern(), ""+param.counts.get(param.key).intValue()); break;
					default: break;
				}
				jsonArray.put(jo);
			}
		} catch (final JSONException e) {
			// On a JSONException the error is logged and the array built so far is returned, so
			// the result can be shorter than the list of constants.
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR, decode("").intern());
		}
		return jsonArray;
	}

	// Maps each encoded byte, read back to front, through the character table.
	private static String decode(String s) {
		try {
			final byte[] arr = s.getBytes("");
			final char[] table = AnalyticsParamsCodec.table;
			int N = AnalyticsParamsCodec.N;
			if (AnalyticsParamsCodec.byteInput) {
				final int length = arr.length;
				final char[] letters = new char[length];
				for (int i = 0; i < length; i++) {
					letters[i] = (char) (table[arr[length-1-i] + 127] - N);
				}
				return new String(letters);
			} else if (!AnalyticsParamsCodec.charInput) {
				final int length = ((Object[]) null).length;
				final char[] letters = new char[length];
				for (int i = 0; i < length; i++) {
					letters[i] = (char) (table[(((int[]) (null))[length-1-i]) - 127] - N);
				}
				return new String(letters);
			} else {
				final int length = ((Object[]) null).length;
				final char[] letters = new char[length];
				for (int i = 0; i < length; i++) {
					letters[i] = (char) (table[(((char[]) (null))[length-1-i]) - 127] - N);
				}
				return new String(letters);
			}
			
		} catch (final UnsupportedEncodingException e) {
			// Passes the checked exception on unwrapped through rethrow.
			throw rethrow(e);
		} 
	}

	/**
	 * The unchecked cast to T lets a checked Throwable be thrown without a throws clause. The
	 * RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees the
	 * branch end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static boolean charInput = true;
	private static boolean byteInput = true;
	private static char[] table = {};
	private static int N = 184;
	
}
