package fenronor.mobility.internal;

public interface ActivityMonitor2 {
    void removeUpdates();

    boolean isEnabled();

    void requestUpdates(int code, int value, long timestamp);
}
