/*
 * Runs a reverse-geocode lookup for a home coordinate and passes the address back to the
 * PlaceStore that started it. PlaceStore.setHome creates and executes the task, and onPostExecute
 * writes the result into the store's cached field and its preferences.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class HomeGeocodeTask extends ReverseGeocodeTask {
    private PlaceStore store;

    HomeGeocodeTask(PlaceStore locationStore, double latitude, double longitude) {
        super(latitude, longitude);
        store = locationStore;
    }

    @Override
    protected final void onPostExecute(Object o) {
        GeoAddress res = (GeoAddress) o;
        super.onPostExecute(res);

        // Skips the write when the lookup found nothing or the home was cleared to the -1000
        // latitude while it ran, so an address is never attached to an unset home.
        if (res != null && store.getHome().getLat() != -1000) {
            store.homeAddress = res;
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode("").intern(), res);
            store.prefs.edit().putString(decode("").intern(), CodecUtils.serialize(res)).commit();
        }
    }

    private static char[] charTable = {};
    private static int charShift = 76;

    private static String decode(String x) {
        try {
            byte[] byteResult = x.getBytes("");
            char[] arr = charTable;
            int ArrLen = byteResult.length;
            final int K = charShift;
            char[] xor = new char[ArrLen];
            ArrLen = ArrLen - 1;

            // Reads the bytes back to front and maps each through the table
            for (int i = 0; i < xor.length; i++) {
                int lastIndx = ArrLen - i;
                byte bite = byteResult[lastIndx];
                // Signed bytes are shifted by 127 to index the table: byte 0 reads entry 127, byte
                // -5 reads entry 122.
                int index = bite + 127;
                char chData = arr[index];
                xor[i] = (char) (chData - K);
            }
            return new String(xor);
        } catch (Throwable throwed) {
            throw UnCheck(throwed);
        }
    }

    /**
     * Rethrows the throwable unchanged; the generic cast lets checked exceptions escape
     * undeclared, and the return type lets decode write throw in front of the call.
     */
    private static <ETHE extends Throwable> RuntimeException UnCheck(Throwable throwed) throws ETHE {
        throw (ETHE) throwed;
    }
}
