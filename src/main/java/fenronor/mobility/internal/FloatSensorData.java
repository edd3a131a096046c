/*
 * SensorData carrying two float readings, x and y, both zero until set.
 */
package fenronor.mobility.internal;

public final class FloatSensorData extends SensorData {

    public float x;
    public float y;

}
