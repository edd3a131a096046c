package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RequestActivityUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private ActivityListener listener;
    private long intervalMs;
    @Override
    public final Object call() throws Exception {
        return this.hub.activityTracker.register(this.listener, new LongValue(this.intervalMs));
    }

    public RequestActivityUpdatesTask(SensorLocationHub hub, ActivityListener listener, long intervalMs) {
        this.hub = hub;
        this.listener = listener;
        this.intervalMs = intervalMs;
    }

}
