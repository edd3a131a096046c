package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RequestMotionTriggerTask implements Callable {
    private SensorLocationHub hub;
    private LabelingLifecycle lifecycle;
    private int confidenceThreshold;
    private int countThreshold;
    private long windowMillis;
    @Override
    public final Object call() throws Exception {
        return this.hub.motionTracker.register(this.lifecycle, new CompositeKey(this.confidenceThreshold,this.countThreshold,this.windowMillis));
    }

    public RequestMotionTriggerTask(SensorLocationHub hub, LabelingLifecycle lifecycle, int confidenceThreshold, int countThreshold, long windowMillis) {
        this.hub = hub;
        this.lifecycle = lifecycle;
        this.confidenceThreshold = confidenceThreshold;
        this.countThreshold = countThreshold;
        this.windowMillis = windowMillis;
    }
}
