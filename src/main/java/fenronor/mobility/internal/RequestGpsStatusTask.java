package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$12;

import java.util.concurrent.Callable;

public final class RequestGpsStatusTask implements Callable {
    private SensorLocationHub hub;
    private MobilityService$12 target;
    @Override
    public final Object call() throws Exception {
        return this.hub.gpsStatusTracker.register(this.target, new NeverEqualValue());
    }
    public RequestGpsStatusTask(SensorLocationHub hub, MobilityService$12 listener) {
        this.hub = hub;
        this.target = listener;
    }
    
}
