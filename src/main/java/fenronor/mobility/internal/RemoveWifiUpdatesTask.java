package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class RemoveWifiUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private ActivityListener listener;
    @Override
    public final Object call() throws Exception {
        return this.hub.wifiTracker.unregister(this.listener);
    }
    public RemoveWifiUpdatesTask(SensorLocationHub hub, ActivityListener listener) {
        this.hub = hub;
        this.listener = listener;
    }

}
