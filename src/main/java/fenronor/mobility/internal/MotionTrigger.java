package fenronor.mobility.internal;

public interface MotionTrigger {
    void removeUpdates();

    boolean isEnabled();

    void requestUpdates(int confidenceThreshold, int countThreshold, long windowMillis);
}
