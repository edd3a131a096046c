/*
 * Starts MobilityService through an explicit Intent that carries an action, optional caller extras
 * and the name of the StartServiceSource constant under a fixed extra key. The two convenience
 * methods supply fixed actions and delegate to start. Actions, extra keys, log text and null-check
 * messages come from decode, which maps bytes through decodeTable and subtracts decodeKey.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.StartServiceSource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public final class ServiceStarter {

    /**
     * Package-private and empty; every member is static.
     */
    ServiceStarter() {}


    public static void start(final Context context, final String action, final StartServiceSource startServiceSource, Bundle bundle) {
		// Both null checks run before any Intent is built or anything is logged, so bad input
		// starts nothing; context is not checked.
		if(startServiceSource == null) throw new NullPointerException(decode("").intern());
		if(action == null) {
            int i = decodeCounter + 35;
            decodeOffset = i % 128;
            throw new NullPointerException(decode("").intern());
        }

        final String startSource = startServiceSource.name();
        Intent intent = new Intent(context, MobilityService.class);
        intent.setAction(action);

        // The bundle is logged before its extras are copied into the intent.
        ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.a, decode("").intern() + action, decode("").intern() + startSource, decode("").intern() + CodecUtils.bundleToString(bundle));

        if (bundle != null) {

            int i = decodeCounter + 91;
            decodeOffset = i % 128;
            if (i % 2 == 0) {
            }
            intent.putExtras(bundle);

        }
        // Put after putExtras, so this source-name extra replaces any entry with the same key that
        // the bundle carried.
        intent.putExtra(decode("").intern(), startSource);

        context.startService(intent);

    }

    public static void startWithBundle(final Context context, StartServiceSource startServiceSource, final Bundle bundle) {
        start(context, decode("").intern(), startServiceSource, bundle);
    }

    public static void startWithoutBundle(final Context context, final StartServiceSource startServiceSource) {
        start(context, decode("").intern(), startServiceSource, null);
    }

    private static int decodeKey = 0x42;

    private static int decodeCounter = 0;

    private static int decodeOffset = 1;

    private static boolean verbose = true;

    private static boolean strict = true;

    private static char[] decodeTable = new char[]{};

    /**
     * verbose and strict start true and nothing in this class reassigns them, so the first branch
     * is the one that runs. It reads the bytes last to first and adds 127 to each signed byte to
     * index decodeTable, then subtracts decodeKey (66). Example: bytes [10,20] give
     * decodeTable[147]-66 followed by decodeTable[137]-66.
     */
    private static String decode(String value) {
        byte[] bytes;
        try {
            bytes = value.getBytes("");
        } catch (UnsupportedEncodingException ex) {
            throw sneakyThrow(ex);
        }
        final char[] key = decodeTable;
        final int offset = decodeKey;

        if (verbose) {
            final int l = bytes.length;
            final char[] s = new char[l];
            for (int i = 0; i < l; i++) {
                // These counter writes do not affect the characters produced.
                int j = decodeOffset + 45;
                decodeCounter = j % 128;
                s[i] = (char) (key[bytes[l - 1 - i] + 127] - offset);
            }
            return new String(s);
        } else {
            // These layouts have no index table, so they fail with a NullPointerException.
            final int[] indexes = null;
            final int l = indexes.length;
            final char[] s = new char[l];
            for (int i = 0; i < l; i++) {
                if (strict) {
                    int j = decodeCounter + 27;
                    decodeOffset = j % 128;
                } else {
                    int j = decodeOffset + 81;
                    decodeCounter = j % 128;
                }
                s[i] = (char) (key[indexes[l - 1 - i] - 127] - offset);
            }
            return new String(s);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
