/*
 * Location source for a second fixed provider name. Like the GPS source, it only supplies names to
 * BaseLocationProvider, here through a seven-character shift, rotate and reverse routine.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

public final class NetworkLocationProvider extends BaseLocationProvider {

    // Decodes an obfuscated seven-character string literal.
    private static String decodeString(int shift, String string, int offset) {
        char[] chars = string.toCharArray();
        char[] value = new char[7];
        for (int i = 0; i < 7; i++) {
            // Each character gets offset added and then 18 removed, a net shift of offset minus
            // 18.
            value[i] = (char) (chars[i] + offset);
            value[i] -= 18;
        }
        // Rotates left by shift: with shift 4, abcdefg becomes efgabcd.
        if (shift > 0) {
            char[] temp = new char[7];
            System.arraycopy(value, 0, temp, 0, 7);
            System.arraycopy(temp, 0, value, 7 - shift, shift);
            System.arraycopy(temp, shift, value, 0, 7 - shift);
        }
        char[] value2 = new char[7];
        // Reverses the rotated array, so efgabcd becomes dcbagfe.
        for (int i = 0; i < 7; i++) {
            value2[i] = value[7 - i - 1];
        }
        return new String(value2);
    }

    public NetworkLocationProvider(MobilityService context,
                                   LocationManager locationManager,
                                   NetworkListenerRegistry listenerRegistry) {
        super(context, locationManager, listenerRegistry, decodeString(4, "",
                127).intern());
    }


    @Override public final String getProviderName() {
        return decodeString(7, "", 122).intern();
    }
}
