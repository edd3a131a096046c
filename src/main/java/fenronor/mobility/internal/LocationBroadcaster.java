/*
 * Sends a broadcast Intent, limited to the service's own package, carrying eight string extras of
 * location data. When clear is set, each extra gets fixed text built at runtime. Otherwise the
 * rows that source's PageTable loads from lastHourPageId are parsed as JSON, and each extra
 * becomes a separator-joined list of one field across the rows. Times are multiplied by 1000 and
 * truncated to long, and integer coordinates are divided by 1E6.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocationBroadcaster {
    /**
     * When clear is false, source must be non-null and its table and database usable.
     */
    public static void broadcastStats(MobilityService service, int lastHourPageId, boolean clear, @NonNull MobilityListenerBridge source) {
        String ts = "";
        String lat = "";
        String lng = "";
        String acc = "";
        String fix = "";
        String src = "";
        String mode = "";
        String ex = "";
        // This branch never touches source or its database.
        if (clear) {
            ts = decodeString(13, 0, '\0').intern() + decodeString(14, 43, '\0').intern() + decodeString(14, 93, '\u77eb').intern();
            lat = decodeString(9, 13, '\0').intern() + decodeString(10, 57, '\ua403').intern() + decodeString(10, 107, '\u01ab').intern();
            lng = decodeString(10, 22, '\u2a96').intern() + decodeString(11, 67, '\u176c').intern() + decodeString(11, 117, '\ub092').intern();
            // ts and fix are built from identical calls, so they always carry the same text.
            acc = decodeString(1, 32, '\0').intern() + decodeString(2, 78, '\u86e2').intern() + decodeString(2, 78, '\u86e2').intern();
            fix = decodeString(13, 0, '\0').intern() + decodeString(14, 43, '\0').intern() + decodeString(14, 93, '\u77eb').intern();
            src = decodeString(3, 33, '\u7f81').intern() + decodeString(4, 80, '\0').intern() + decodeString(4, 128, '\u7717').intern();
            mode = decodeString(4, 36, '\uef3f').intern() + decodeString(5, 84, '\u70f5').intern() + decodeString(5, 132, '\0').intern();
            ex = decodeString(3, 40, '\0').intern() + decodeString(4, 89, '\0').intern() + decodeString(4, 89, '\0').intern();
        } else {
            // With no source, nothing is broadcast.
            if (source == null) return;
            PageTable table = source.recordTable;
            SQLiteDatabase db = source.database.getReadableDatabase();

            List<String> jsonObjects = db == null ? null : table.loadRange(lastHourPageId, db);
            // A malformed row ends parsing. Rows already parsed remain, and a row that fails
            // partway leaves the earlier extras one entry longer than the later ones.
            try {
                // An empty range leaves every extra empty, but the broadcast is still sent.
                if (!jsonObjects.isEmpty()) {
                    JSONObject json;
                    json = new JSONObject(jsonObjects.get(0));
                    // The first row gets no separator and each later row is prefixed by one, so n
                    // rows give n−1 separators; 1.5 becomes "1500".
                    ts += "" + (long) (json.getDouble(decodeString(10, 137, '\u753b').intern()) * 1000);
                    // For example, 52520008 / 1E6 appends "52.520008".
                    lat += "" + json.getInt(decodeString(3, 147, '\0').intern()) / 1E6;
                    lng += "" + json.getInt(decodeString(4, 150, '\0').intern()) / 1E6;
                    // Casting to float shortens the printed decimal.
                    acc += "" + (float) json.getDouble(decodeString(8, 154, '\u6ac8').intern());
                    fix += "" + (long) (json.getDouble(decodeString(12, 162, '\0').intern()) * 1000);
                    // get returns any JSON type, which the concatenation turns into its string
                    // form.
                    src += "" + json.get(decodeString(5, 174, '\u4c6b').intern());
                    mode += "" + json.get(decodeString(7, 179, '\0').intern());
                    ex += "" + json.get(decodeString(8, 186, '\0').intern());

                    for (int i = 1, n = jsonObjects.size(); i < n; ++i) {
                        json = new JSONObject(jsonObjects.get(i));
                        ts += decodeString(1, 194, '\0').intern() + (long) (json.getDouble(decodeString(10, 137, '\u753b').intern()) * 1000);
                        lat += decodeString(1, 194, '\0').intern() + json.getInt(decodeString(3, 147, '\0').intern()) / 1E6;
                        lng += decodeString(1, 194, '\0').intern() + json.getInt(decodeString(4, 150, '\0').intern()) / 1E6;
                        acc += decodeString(1, 194, '\0').intern() + (float) json.getDouble(decodeString(8, 154, '\u6ac8').intern());
                        fix += decodeString(1, 194, '\0').intern() + (long) (json.getDouble(decodeString(12, 162, '\0').intern()) * 1000);
                        src += decodeString(1, 194, '\0').intern() + json.get(decodeString(5, 174, '\u4c6b').intern());
                        mode += decodeString(1, 194, '\0').intern() + json.get(decodeString(7, 179, '\0').intern());
                        ex += decodeString(1, 194, '\0').intern() + json.get(decodeString(8, 186, '\0').intern());
                    }
                }
            }
            catch (JSONException e) {}
        }

        final Intent sendIntent = new Intent(decodeString(56, 195, '\0').intern());
        sendIntent.putExtra(decodeString(10, 251, '\0').intern(), ts);
        sendIntent.putExtra(decodeString(8, 261, '\ua30e').intern(), lat);
        sendIntent.putExtra(decodeString(9, 269, '\u8b4e').intern(), lng);
        sendIntent.putExtra(decodeString(8, 278, '\u70fe').intern(), acc);
        sendIntent.putExtra(decodeString(12, 286, '\0').intern(), fix);
        sendIntent.putExtra(decodeString(5, 298, '\0').intern(), src);
        sendIntent.putExtra(decodeString(7, 303, '\u0163').intern(), mode);
        sendIntent.putExtra(decodeString(8, 310, '\u858a').intern(), ex);
        // setPackage restricts delivery to receivers in the same application package.
        sendIntent.setPackage(service.getPackageName());

        service.sendBroadcast(sendIntent);
    }

    private static int                                                  flag         = 1;
    private static long                 decodeKey           = 3329997797940734201L;
    private static char[]                   decodeChars         = {};
    /**
     * Uses the same XOR scheme as ReportTask's helper, with its own key; both branches compute the
     * same value.
     */
    private static String decodeString(int arrayLength, int fromIndex, char keyMask) {
        char[] decoded = new char[arrayLength];

        for (int i = 0; i < arrayLength; i++) {
            if ((flag+101)%2 != 0) {
                decoded[i] = (char) (decodeChars[fromIndex + i] ^ (decodeKey * i) ^ keyMask);
            } else {
                decoded[i] = (char) (decodeChars[fromIndex + i] ^ (decodeKey * i) ^ keyMask);
            }
        }

        return new String(decoded);
    }


}
