/*
 * AsyncTask that fetches the address text for a coordinate pair fixed at construction and parses
 * it with GeoAddressParser in the background.
 */
package fenronor.mobility.internal;

import android.os.AsyncTask;

public class ReverseGeocodeTask extends AsyncTask
{
    private final double latitude;
    private final double longitude;

    @Override
    protected Object doInBackground(Object[] params)
    {
        Object retval = null;
        // params is ignored; a null response skips parsing and makes the task's result null.
        String json = GeocodeClient.fetchAddress(this.latitude, this.longitude);

        if(json != null) {
            retval = GeoAddressParser.parseGeoAddress(json);
        }else
        {
            retval = null;
        }

        return retval;
    }

    public ReverseGeocodeTask(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }
    

}
