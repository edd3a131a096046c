/*
 * SensorData subtype with no fields beyond the inherited timestamp.
 */
package fenronor.mobility.internal;

public final class MarkerSensorData extends SensorData {
}
