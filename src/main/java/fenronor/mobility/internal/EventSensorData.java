/*
 * SensorData subtype with no fields of its own besides timestamp.
 */
package fenronor.mobility.internal;

public final class EventSensorData extends SensorData {
}
