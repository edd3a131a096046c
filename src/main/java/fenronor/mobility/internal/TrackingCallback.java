/*
 * Declares callbacks to start, stop and query tracking, and to receive samples, events and
 * batches.
 */
package fenronor.mobility.internal;

public interface TrackingCallback {
    void start();

    void stop();

    boolean isActive();

    void recordSample(LocationSample locationSample, long time);

    void handleEvent(Sample sample);

    void reportBatch(long time, int[] values);
}
