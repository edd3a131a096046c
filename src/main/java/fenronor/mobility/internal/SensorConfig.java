package fenronor.mobility.internal;

public final class SensorConfig extends SensorData {

    public int intervalSeconds;
    public int state;
    public int value;

}
