/*
 * Marker subtype of SensorData that adds no fields beyond the inherited timestamp.
 */
package fenronor.mobility.internal;

public final class BareSensorData extends SensorData {
}
