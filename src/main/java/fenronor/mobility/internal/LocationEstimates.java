/*
 * Builds a location estimate from stored locations: each builder fetches the rows for one
 * provider, pairs them with an algorithm tag and passes them to estimate. estimate takes the
 * median latitude and the median longitude and packs them with EstimateJson. Even-sized and
 * odd-sized sets are logged with the algorithm and the count, and decodeString produces the log
 * strings.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.wifistationary.LocationsProvider;
import fenronor.pd.service.wifistationary.algorithms.Algorithm;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public final class LocationEstimates {

    private static long key = -17535802691908399L;

    public static JSONObject buildFirstEstimate(LocationDatabase databaseHelper) {
        return estimate(databaseHelper.getLocations(LocationsProvider.b), Algorithm.d);
    }

    public static JSONObject buildSecondEstimate(LocationDatabase databaseHelper) {
        // Provider e makes getLocations skip its provider filter, so this estimate uses every
        // stored location.
        return estimate(databaseHelper.getLocations(LocationsProvider.e), Algorithm.b);
    }

    // Median of the latitudes and longitudes; null when there are no locations.
    private static JSONObject estimate(ArrayList locations, Algorithm algorithm) {
        JSONObject result = null;
        if (!locations.isEmpty())
            if (locations.size() == 1) {
                result = EstimateJson.toJson(((Location) locations.get(0)).getLatitude(), ((Location) locations.get(0)).getLongitude(), algorithm);
            } else {
                double[] latitudes = new double[locations.size()];
                double[] longitudes = new double[locations.size()];
                for (int i = 0; i < locations.size(); i++) {
                    latitudes[i] = ((Location) locations.get(i)).getLatitude();
                    longitudes[i] = ((Location) locations.get(i)).getLongitude();
                }
                // The two axes are sorted independently, so the result can pair coordinates taken
                // from different locations.
                Arrays.sort(latitudes);
                Arrays.sort(longitudes);
                // Example with four latitudes 4, 1, 3, 2: they sort to 1, 2, 3, 4, j is 2 and the
                // median averages 2 and 3 to 2.5; with three values 3, 1, 2, j is 1 and the median
                // is 2.
                int j = latitudes.length / 2;
                if (latitudes.length % 2 == 0) {
                    result = EstimateJson.toJson(EstimateJson.average(latitudes[(j - 1)], latitudes[j]), EstimateJson.average(longitudes[(j - 1)], longitudes[j]), algorithm);
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.WIFI_STATIONARY, decodeString("").intern(), algorithm, decodeString("").intern(), Integer.valueOf(latitudes.length), result);
                } else {
                    result = EstimateJson.toJson(latitudes[j], longitudes[j], algorithm);
                    ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.WIFI_STATIONARY, decodeString("").intern(), algorithm, decodeString("").intern(), Integer.valueOf(latitudes.length), result);
                }
            }
        return result;
    }
    

    private static String decodeString(String input) {
        char[] chars = input.toCharArray();
        chars = CharPermuter.permute(key, chars);
        // The first four characters are the key, the rest is the encoded text
        for (int i = 4; i < chars.length; i++) {
            // The (i - 4) * key term is a long product, and only its low 16 bits survive the char
            // cast.
            chars[i] = ((char)(int)(chars[i] ^ chars[(i % 4)] ^ (i - 4) * key));
        }
        return new String(chars, 4, chars.length - 4);

    }
    
}
