/*
 * Builds the WorkModeState for a mode from a PoiCache named after the mode and a settings provider
 * chosen by the mode. It adds a TimeBudget made from that cache and the provider's code. Any other
 * mode raises IllegalStateException, whose message is the decodeString text followed by the mode.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.poi.WorkMode;

public final class WorkModeStateFactory {

    public static WorkModeState createState(final MobilityService service, final WorkMode mode) {
        PoiCache cache = new PoiCache(service, mode.name());
        TaggedValue provider;
        // Only constants e and d have a provider; every other constant reaches the default branch.
        switch (mode) {
            case e:
                provider = new PoiSettings();
                break;
            case d:
                provider = new DefaultConfigEntry();
                break;
            default:
                throw new IllegalStateException(decodeString().intern() + mode);
        }

        // The budget is built after the switch because it needs the chosen provider's code, and it
        // gets the same cache object the state holds.
        final TimeBudget timeBudget = new TimeBudget(cache, provider.code);
        return new WorkModeState(timeBudget, cache, provider, mode);
    }
    private static byte[] keyBytes = {};
    private static int keyBase = 38;
    private static int keyMix = -1183522644;
    private static int keyOffset = -1923635069;

    /**
     * With keyBase 38, keyBase minus 39 is -1, so the length is read from keyBytes[0] plus
     * keyBase, as keyOffset plus 1923635069 is zero. The first char comes from keyMix plus a
     * constant. Each later char adds a transformed byte to the previous char.
     */
    private static String decodeString() {
        StringBuilder keyBuilder = new StringBuilder();
        int plainLen = keyBase - 39;
        boolean protectedMode;
        if (plainLen == -1) {
            scratch = (counter + 53) % 128;
            protectedMode = true;
        } else {
            protectedMode = false;
        }
        if (protectedMode) {
            scratch = (counter + 125) % 128;
            if (keyBytes != null) {
                plainLen = (byte) (keyBytes[keyOffset + 1923635069] + keyBase);
            } else {
                plainLen = (short) (((short[]) null)[keyOffset + 1923635069] + keyBase);
            }
        }

        // A length of zero or less gives an empty string. Otherwise bytes are read backwards from
        // index length - 1, so length 4 reads indices 3, 2 and 1.
        if (plainLen > 0) {
            int offset = keyOffset + (plainLen + 1923635069 - 2);
            if (protectedMode) {
                counter = (scratch + 13) % 128;
                offset += 1;
            }

            char plain = (char) (1183522729 + keyMix);
            keyBuilder.append(plain);
            for (int i = 1; i < plainLen; ) {
                scratch = (counter + 37) % 128;
                if (keyBytes != null) {
                    plain = (char) (((byte) (keyBytes[offset] + 9) ^ 0xffffffd2) + plain);
                } else {
                    plain = (char) (((short) (((short[]) null)[offset] + 9) ^ 0xffffffd2) + plain);
                }
                keyBuilder.append(plain);
                offset -= 1;
                i += 1;
            }
        }
        return keyBuilder.toString();
    }

    private static int scratch = 0;
    private static int counter = 1;
}
