/*
 * SensorData holding an Android Location that stays null until assigned.
 */
package fenronor.mobility.internal;

import android.location.Location;

public final class LocationSensorData extends SensorData {

    public Location location;

}
