/*
 * Runs a reverse-geocode lookup for a work coordinate and passes the address back to the
 * PlaceStore that started it. PlaceStore.setWork creates and executes the task, and onPostExecute
 * writes the result into the store's cached field and its preferences.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.reversegeocoding.GeoAddress;

final class WorkGeocodeTask extends ReverseGeocodeTask {
    private PlaceStore store;

    WorkGeocodeTask(PlaceStore s, double lat, double lon) {
        super(lat, lon);
        store = s;
    }

    @Override
    protected final void onPostExecute(Object o) {
        GeoAddress res = (GeoAddress) o;
        super.onPostExecute(res);

        // Drops the result when the lookup found nothing or the work point was reset to the -1000
        // latitude during the lookup.
        if (res != null && store.getWork().getLat() != -1000) {
            store.workAddress = res;
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode("").intern(), res);
            store.prefs.edit().putString(decode("").intern(), CodecUtils.serialize(res)).commit();
        }
    }

    private static char[] charTable = {};
    private static int charShift = 105;

    private static String decode(String k) {
        try {
            byte[] byteResult = k.getBytes("");
            char[] Test = charTable;
            final int TEST1 = charShift;
            int ArraySize = byteResult.length;
            char[] result = new char[ArraySize];

            // Reads the bytes back to front and maps each through the table
            for (int index = 0; index < ArraySize; index++) {
                int index2 = ArraySize - 1 - index;
                byte bite = byteResult[index2];
                // Adding 127 turns the signed byte into a table index, so byte 0 reads entry 127
                // and byte 10 reads entry 137.
                int usedIndex = bite + 127;
                char chData = Test[usedIndex];
                result[index] = (char) (chData - TEST1);
            }
            return new String(result);
        } catch (Throwable throwed) {
            throw StrRunt(throwed);
        }
    }


    /**
     * Throws the given throwable as is; the unchecked generic cast lets checked exceptions pass
     * without a throws clause.
     */
    private static <FIRSTEXC extends Throwable> RuntimeException StrRunt(Throwable throwed) throws FIRSTEXC {
        throw (FIRSTEXC) throwed;
    }
}
