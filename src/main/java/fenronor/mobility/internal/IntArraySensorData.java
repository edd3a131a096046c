/*
 * SensorData holding an int array that stays null until assigned.
 */
package fenronor.mobility.internal;

public final class IntArraySensorData extends SensorData {

    public int[] values;

}
