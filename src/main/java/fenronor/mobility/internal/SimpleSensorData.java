/*
 * SensorData subtype without fields of its own beyond timestamp.
 */
package fenronor.mobility.internal;

public final class SimpleSensorData extends SensorData {
}
