/*
 * Holds the service callback and the lazily created charging and low-power conditions, which
 * DueEventSelector creates on first use and then reuses. It also provides a static string decoder.
 * decode reverses the input's ISO-8859-1 bytes, then maps each byte through the alphabet table,
 * offset by 127, and subtracts charShift. The static seed and step fields are rewritten as a side
 * effect by decode and by the selector, and they do not affect decode's output.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

public final class ConditionSet {
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private static char[] alphabet = {};
    private static int charShift = 120;
    public static int seed = 0;
    public static int step = 1;

    public LowPowerCondition lowPowerCondition;
    public ChargingCondition chargingCondition;
    public MobilityServiceCallback service;

    public ConditionSet(MobilityServiceCallback service) {
        this.service = service;
    }

    /**
     * Decodes an obfuscated string by a reversed lookup in the alphabet table.
     */
    public static String decode(String encoded) {
        try {
            step = (seed + 35) % 128;
            // ISO-8859-1 turns each char up to 255 into one byte, so the byte count matches the
            // string length.
            byte[] bytes = encoded.getBytes("ISO-8859-1");
            char[] table = alphabet;
            int shift = charShift;
            if (!useBytes) {
                int length = ((Object[]) null).length;
                char[] chars = new char[length];
                if (useChars) {
                    for (int n = 0; n < length; n++) {
                        step = (seed + 79) % 128;
                        chars[n] = (char) (table[((char[]) null)[length - 1 - n] - 127] - shift);
                    }
                } else {
                    for (int n = 0; n < length; n++) {
                        chars[n] = (char) (table[((int[]) null)[length - 1 - n] - 127] - shift);
                    }
                }
                return new String(chars);
            }
            // Output comes out reversed: the last byte gives the first char, and the signed byte
            // is shifted by 127 to index the table.
            int length = bytes.length;
            char[] chars = new char[length];
            for (int n = 0; n < length; n++) {
                seed = (step + 91) % 128;
                chars[n] = (char) (table[bytes[length - 1 - n] + 127] - shift);
            }
            return new String(chars);
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw statement never completes; it only
            // satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast lets a checked exception such as UnsupportedEncodingException from
     * getBytes reach the caller unwrapped and undeclared.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
