package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * POI cache backed by shared preferences.
 */
public final class PoiCache {

    public PoiCache(MobilityService context, String cacheName) {
        this.context = context;
        this.prefsName = cacheName;
        this.prefs = this.context.getSharedPreferences(prefsName + decode("").intern(), Context.MODE_PRIVATE);
        this.pois = new ArrayList<>();
    }

    /**
     * POI list.
     */
    List<POI> pois = Collections.emptyList();
    /**
     * POI list is loaded.
     */
    transient boolean loaded = false;
    /**
     * Context.
     */
    transient Context context;
    /**
     * Cache name.
     */
    final String prefsName;

    /**
     * Previous location.
     */
    Location location = null;

    SharedPreferences prefs;


    /**
     * Selects the decoding variant used when the primary one is disabled.
     */
    private static boolean fallbackEnabled = true;

    /**
     * If enabled, use the primary decoding.
     */
    private static boolean primaryEnabled = true;

    /**
     * Lookup table for quick deciphering.
     */
    private static char[] keyTable = {};

    /**
     * Offset for ciphered symbols.
     */
    private static int keyOffset = 21;

    private static int stateA = 0;

    private static int stateB = 1;

    /**
     * Decrypts a string: bytes are read in reverse order, looked up in the table and shifted by
     * the offset.
     */
    static String decode(String ciphered) {
        try {
            int index = 0;
            // interpret as Latin 1 for lookup
            byte[] raw = ciphered.getBytes("ISO-8859-1");
            char[] keyTable = PoiCache.keyTable;
            int offset = PoiCache.keyOffset;

            switch (primaryEnabled ? 1 : 0) {
                case 1: {
                    int counter = stateB + 9;
                    stateA = counter % 128;
                    int length = raw.length;

                    // create output buffer
                    char[] buffer = new char[length];

                    for (int i = 0; i < length; i++) {
                        counter = stateA + 73;
                        stateB = counter % 128;
                        buffer[i] = (char) (keyTable[raw[length - 1 - i] + 127] - offset);
                    }
                    return new String(buffer);
                }

                default:
                    switch (fallbackEnabled ? 1 : 0) {
                        case 0: {
                            int length = ((Object[]) null).length;
                            char[] buffer = new char[length];
                            for (; index < length; index++) {
                                buffer[index] = (char) (keyTable[((int[]) null)[length - 1 - index] - 127] - offset);
                            }
                            return new String(buffer);
                        }
                        default: {
                            int counter = stateB + 119;
                            stateA = counter % 128;
                            int length = ((Object[]) null).length;
                            char[] buffer = new char[length];
                            for (; index < length; index++) {
                                counter = stateB + 15;
                                stateA = counter % 128;
                                buffer[index] = (char) (keyTable[((char[]) null)[length - 1 - index] - 127] - offset);
                            }
                            return new String(buffer);
                        }
                    }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
