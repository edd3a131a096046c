/*
 * SensorData holding one boolean flag, false until set, alongside the timestamp.
 */
package fenronor.mobility.internal;

public final class BooleanSensorData extends SensorData {

    public boolean enabled;

}
