/*
 * Location source bound to one fixed provider name, which it passes to BaseLocationProvider at
 * construction; getProviderName returns a separately decoded name. Its decodeString follows the
 * base class's pairwise routine but reads this class's own alphabet and a radix of 4.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

public final class GpsLocationProvider extends BaseLocationProvider {
    /**
     * Grid read by decodeString with radix columns per row, so radix 4 gives rows of four.
     */
    private static char[] alphabet = { };
    private static char radix = (char) 4;

    // Decodes an obfuscated string literal.
    private static String decodeString(byte key, String string, int length) {
        char[] chars = string.toCharArray();
        final char[] alphabet = GpsLocationProvider.alphabet;
        char radix = GpsLocationProvider.radix;
        char[] result = new char[length];
        int i = 0;
        // An odd length shifts the unpaired last character back by key and leaves the even prefix
        // for the pair loop.
        if (length % 2 != 0) {
            result[length-1] = (char)(chars[length-1]-key);
            --length;
        }
        final boolean b = length > 1;
        if (b) {
            for (; i < length; i += 2) {
                if (chars[i] == chars[i + 1]) {
                    result[i] = (char) (chars[i] - key);
                    result[i + 1] = (char) (chars[i + 1] - key);
                    continue;
                }
                final int r1 = chars[i] / radix;
                final int c1 = chars[i] % radix;
                final int r2 = chars[i + 1] / radix;
                final int c2 = chars[i + 1] % radix;
                // Same column: both characters move up one row with wraparound, so row 0 becomes
                // row 3.
                if (c1 == c2) {
                    final int r3 = (r1 + radix - 1) % radix;
                    final int r4 = (r2 + radix - 1) % radix;
                    result[i] = alphabet[r3 * radix + c1];
                    result[i + 1] = alphabet[r4 * radix + c2];
                } else if (r1 == r2) {
                    final int c3 = (c1 + radix - 1) % radix;
                    final int c4 = (c2 + radix - 1) % radix;
                    result[i] = alphabet[c3 + r1 * radix];
                    result[i + 1] = alphabet[c4 + r2 * radix];
                } else {
                    result[i] = alphabet[r1 * radix + c2];
                    result[i + 1] = alphabet[c1 + r2 * radix];
                }
            }
        }
        return new String(result);
    }

    public GpsLocationProvider(MobilityService context,
                               LocationManager locationManager,
                               GpsListenerRegistry listenerRegistry) {
        // The name is computed with a static helper because an argument to super cannot use
        // instance members.
        super(context, locationManager, listenerRegistry, decodeString((byte) 62,
                "", 7).intern());
    }


    /**
     * The name is decoded on every call and interned, so repeated calls return the same String
     * instance.
     */
    @Override public final String getProviderName() {
        return decodeString((byte) 122,
                "", 16).intern();
    }
}
