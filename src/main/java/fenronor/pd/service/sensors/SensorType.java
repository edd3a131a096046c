package fenronor.pd.service.sensors;

/**
 * Keys of the latest values kept in {@code SensorDataRegistry.sensorDataByType}.
 */
public enum SensorType {
    CONFIG,
    LOCATION,
    ACCELEROMETER,
    BAROMETER,
    ACTIVITY,
    MOTION_STATE,
    ACTIVITY_RECOGNITION,
    NOISE,
    PLAIN,
    BASIC,
    SIMPLE,
    BARE,
    EMPTY,
    MARKER,
    EVENT
}
