/*
 * Builds a scored label from a JSON object with a required name and score, plus an optional value
 * taken from the key ConfigEntry.optionalKey that stays "" when absent. Key names come from
 * decode, which copies a slice of decodeTable and transforms it.
 */
package fenronor.mobility.internal;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class RatedLabel {

    public String name = null;
    public float score = 0.0f;
    public String value = "";


    private RatedLabel(String name, float score) {
        this.score = score;
        this.name = name;
    }

    /**
     * Unlike ConfigNode, a missing name or score is not caught here: the JSONException reaches the
     * caller, as declared.
     */
    public static RatedLabel fromJson(JSONObject json) throws JSONException {
        RatedLabel retVal = new RatedLabel(json.getString(decode(false, new int[]{}, "").intern()), (float) json.getDouble(decode(true, new int[]{}, "").intern()));
        if (json.has(ConfigEntry.optionalKey)) {
            retVal.value = json.getString(ConfigEntry.optionalKey);
        }
        return retVal;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != null && other instanceof RatedLabel) {
            final RatedLabel o = (RatedLabel) other;
            // Name and value match ignoring case; score must match exactly as a float.
            if (o.name.equalsIgnoreCase(this.name) && o.score == this.score && o.value.equalsIgnoreCase(this.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * params holds offset, length, shift and rotation into decodeTable. With a mask, each output
     * char is twice its source char minus the previous output char, plus 1 where the mask byte is
     * 1. Example: source [3,5] with mask [1,0] gives 6+1-0=7, then 10-7=3. The result is then
     * rotated left, optionally reversed, and shifted down.
     */
    private static String decode(boolean reverse, int[] params, String mask) {
        byte[] maskBytes;
        try {
            // ISO-8859-1 maps each mask character to exactly one byte, so maskBytes[k] lines up
            // with source[k].
            maskBytes = mask.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException ex) {
            throw sneakyThrow(ex);
        }
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = RatedLabel.decodeTable;
        char[] source = new char[length];

        System.arraycopy(table, offset, source, 0, length);

        char[] chars;
        if (maskBytes != null) {
            chars = new char[length];
            char previous = '\0';
            for (int k = 0; k < length; k++) {
                if (maskBytes[k] == 1) {
                    if ((decodeKey + 95) % 2 != 0) {
                    }
                    chars[k] = (char) (((source[k] << 1) + 1) - previous);
                } else {
                    chars[k] = (char) ((source[k] << 1) - previous);
                }
                previous = chars[k];
            }
        } else {
            chars = source;
        }
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(chars, 0, copy, 0, length);
            System.arraycopy(copy, 0, chars, length - rotation, rotation);
            System.arraycopy(copy, rotation, chars, 0, length - rotation);
        }
        if (reverse) {
            char[] reversed = new char[length];

            for (int k = 0; k < length; k++) {
                reversed[k] = chars[(length - k - 1)];
            }
            chars = reversed;
        }
        // Subtracting the same shift from every char commutes with rotation and reversal, so
        // applying it last gives the same result as applying it first.
        if (shift > 0) {
            for (int k = 0; k < length; k++) {
                chars[k] = (char) (chars[k] - params[2]);
            }
        }
        return new String(chars);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static char[] decodeTable = new char[]{};
    private static int decodeKey = 1;
}
