/*
 * SensorData subtype with no extra fields, only the inherited timestamp.
 */
package fenronor.mobility.internal;

public final class BasicSensorData extends SensorData {
}
