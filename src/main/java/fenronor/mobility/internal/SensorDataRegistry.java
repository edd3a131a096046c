/*
 * Holds one preallocated SensorData object per SensorType, filled in the constructor with fifteen
 * entries. CONFIG, ACTIVITY_RECOGNITION and NOISE each get their own SensorConfig instance, and
 * the other types get the subtype matching their payload.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import java.util.HashMap;

public final class SensorDataRegistry {

    /**
     * The map is public and mutable, so callers read or replace entries directly; get returns null
     * for a type absent from the map.
     */
    public final HashMap<SensorType, SensorData> sensorDataByType = new HashMap<>();

    public SensorDataRegistry() {
        // Each put creates a new instance, so no two types share a data object.
        sensorDataByType.put(SensorType.CONFIG, new SensorConfig());
        sensorDataByType.put(SensorType.ACTIVITY_RECOGNITION, new SensorConfig());
        sensorDataByType.put(SensorType.NOISE, new SensorConfig());
        sensorDataByType.put(SensorType.LOCATION, new LocationSensorData());
        sensorDataByType.put(SensorType.ACCELEROMETER, new AccelerationSensorData());
        sensorDataByType.put(SensorType.BAROMETER, new FloatSensorData());
        sensorDataByType.put(SensorType.PLAIN, new PlainSensorData());
        sensorDataByType.put(SensorType.BASIC, new BasicSensorData());
        sensorDataByType.put(SensorType.SIMPLE, new SimpleSensorData());
        sensorDataByType.put(SensorType.BARE, new BareSensorData());
        sensorDataByType.put(SensorType.EMPTY, new EmptySensorData());
        sensorDataByType.put(SensorType.MARKER, new MarkerSensorData());
        sensorDataByType.put(SensorType.EVENT, new EventSensorData());
        sensorDataByType.put(SensorType.ACTIVITY, new IntArraySensorData());
        sensorDataByType.put(SensorType.MOTION_STATE, new BooleanSensorData());
    }
}
