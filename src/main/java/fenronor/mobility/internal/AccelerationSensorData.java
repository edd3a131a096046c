package fenronor.mobility.internal;

public final class AccelerationSensorData extends SensorData {

    public float x;
    public float y;
    public float z;
    public long eventTimestamp;
    public long receivedTime;

}
