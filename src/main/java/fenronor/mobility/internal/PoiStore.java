/*
 * Keeps the last detected POI and its score in private SharedPreferences so they outlast the
 * service. The constructor reads both back, deserializing the POI with CodecUtils and defaulting
 * the score to 0. Callers then set lastPoi and lastScore directly and call save() to write them.
 * Preference file names and keys come from the private string routine.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;

public final class PoiStore {


    POI lastPoi = null;
    float lastScore = 0;

    private SharedPreferences prefs = null;

    public PoiStore(MobilityService context) {

        prefs = context.getSharedPreferences(decodeString("").intern(), Context.MODE_PRIVATE);

        String serialized = prefs.getString(decodeString("").intern(), null);
        lastPoi = (POI) CodecUtils.deserialize(serialized);
        lastScore = prefs.getFloat(decodeString("").intern(), 0);
    }

    final void save() {
        // With no POI, only the POI entry is written as null, and the previously stored score
        // stays as it was.
        if (lastPoi == null ) {
            prefs.edit().putString(decodeString("").intern(), null).commit();
        } else {
            String serialized = CodecUtils.serialize(lastPoi);
            prefs.edit().putString(decodeString("").intern(), serialized).commit();
            // Each put uses its own editor and commit(), so the POI and the score are written in
            // two separate synchronous commits.
            prefs.edit().putFloat(decodeString("").intern(), lastScore).commit();
        }
    }

    // Returns the String that is represented, as a key, by the encrypted String stringToDecode.
    private static String decodeString(String stringToDecode) {
        char[] decodedKeyCharArray = stringToDecode.toCharArray();
        decodedKeyCharArray = CharPermuter.permute(odd, decodedKeyCharArray);
        for (int i = 4; i < decodedKeyCharArray.length; ++i) {
            decodedKeyCharArray[i] = (char) (decodedKeyCharArray[i] ^ decodedKeyCharArray[i % 4] ^ odd * (i - 4));
        }
        return new String(decodedKeyCharArray, 4, decodedKeyCharArray.length - 4);
    }

    private final static long odd = -5783376028067787489L;
}
