/*
 * Empty SensorData subtype carrying just the timestamp from its base.
 */
package fenronor.mobility.internal;

public final class EmptySensorData extends SensorData {
}
