/*
 * Callable that registers a LocationListener with the hub's networkTracker using a caller-chosen
 * time and distance, returning register's result.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RequestNetworkLocationTask implements Callable {
    private SensorLocationHub hub;
    private LocationListener listener;
    private long time;
    private float distance;
    @Override
    public final Object call() throws Exception {
        // time and distance go into a new LongFloatValue, which the network registry combines
        // across listeners with MinLongFloatReducer.
        return this.hub.networkTracker.register(this.listener,new LongFloatValue(this.time,this.distance));
    }
    public RequestNetworkLocationTask(SensorLocationHub hub, LocationListener listener, long time, float distance) {
        this.hub = hub;
        this.listener = listener;
        this.time = time;
        this.distance = distance;
    }

}
