/*
 * SensorData subtype that adds nothing to the timestamp.
 */
package fenronor.mobility.internal;

public final class PlainSensorData extends SensorData {
}
