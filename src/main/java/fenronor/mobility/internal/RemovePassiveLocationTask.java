package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$9;

import java.util.concurrent.Callable;

public final class RemovePassiveLocationTask implements Callable {
    private SensorLocationHub hub;
    private MobilityService$9 target;
    @Override
    public final Object call() throws Exception {
        return this.hub.passiveTracker.unregister(this.target);
    }

    public RemovePassiveLocationTask(SensorLocationHub hub, MobilityService$9 listener) {
        this.hub = hub;
        this.target = listener;
    }

}
