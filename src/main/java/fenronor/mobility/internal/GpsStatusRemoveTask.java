package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$12;

import java.util.concurrent.Callable;

/**Remove Gps status listener task
 */
public final class GpsStatusRemoveTask implements Callable {
    private SensorLocationHub hub;
    private MobilityService$12 target;
    @Override
    public final Object call() throws Exception {
        return  this.hub.gpsStatusTracker.unregister(this.target);
    }

    public GpsStatusRemoveTask(SensorLocationHub hub, MobilityService$12 listener) {
        this.hub = hub;
        this.target = listener;
    }
    
}
