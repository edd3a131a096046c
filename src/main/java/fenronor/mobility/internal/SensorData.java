/*
 * Base for every sensor payload here; each subtype inherits the public timestamp.
 */
package fenronor.mobility.internal;

public abstract class SensorData {

    public long timestamp;

}
