/*
 * Callable that adds a GPS status listener to the hub's gpsStatusTracker, returning register's
 * result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.GpsStatusListener;

import java.util.concurrent.Callable;

public final class RequestGpsStatusTask implements Callable {
    private SensorLocationHub hub;
    private GpsStatusListener target;
    @Override
    public final Object call() throws Exception {
        // AlwaysEqualValue takes no arguments, so each listener is registered with a fresh one,
        // merged by IdentitySelector.
        return this.hub.gpsStatusTracker.register(this.target, new AlwaysEqualValue());
    }
    public RequestGpsStatusTask(SensorLocationHub hub, GpsStatusListener listener) {
        this.hub = hub;
        this.target = listener;
    }
    
}
