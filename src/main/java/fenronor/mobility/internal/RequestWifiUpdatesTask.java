package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RequestWifiUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private ActivityListener listener;
    private long time;
    @Override
    public final Object call() throws Exception {
        return this.hub.wifiTracker.register(this.listener, new LongValue(this.time));
    }

    public RequestWifiUpdatesTask(SensorLocationHub hub, ActivityListener listener, long time) {
        this.hub = hub;
        this.listener = listener;
        this.time = time;
    }

}
