/*
 * Callable that registers a LocationListener with the hub's locationTracker using fixed request
 * values and returns register's result.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RequestLocationDefaultsTask implements Callable {
    private SensorLocationHub hub;
    private LocationListener listener;
    @Override
    public final Object call() throws Exception {
        // LongFloatValue(0, 0) is the time and distance pair that RequestNetworkLocationTask fills
        // from its arguments, here both zero.
        return this.hub.locationTracker.register(this.listener, new LongFloatValue(0,0));
    }
    public RequestLocationDefaultsTask(SensorLocationHub hub, LocationListener listener) {
        this.hub = hub;
        this.listener = listener;
    }
    
}
