package fenronor.mobility.internal;

public interface ActivityMonitor2 {
    void begin();

    boolean isRunning();

    void record(int code, int value, long timestamp);
}
