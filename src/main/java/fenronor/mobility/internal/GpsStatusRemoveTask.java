/*
 * Callable that removes one GPS status listener from the hub's gpsStatusTracker when run,
 * returning whatever unregister returns.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.GpsStatusListener;

import java.util.concurrent.Callable;

/**Remove Gps status listener task
 */
public final class GpsStatusRemoveTask implements Callable {
    private SensorLocationHub hub;
    private GpsStatusListener target;
    @Override
    public final Object call() throws Exception {
        // The listener is bound at construction, so each task removes exactly that one listener.
        return  this.hub.gpsStatusTracker.unregister(this.target);
    }

    public GpsStatusRemoveTask(SensorLocationHub hub, GpsStatusListener listener) {
        this.hub = hub;
        this.target = listener;
    }
    
}
