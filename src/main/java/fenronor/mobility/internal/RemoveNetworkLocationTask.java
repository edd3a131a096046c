/*
 * Callable that unregisters a LocationListener from the hub's networkTracker rather than
 * locationTracker, returning unregister's result.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RemoveNetworkLocationTask implements Callable {
    private SensorLocationHub hub;
    private LocationListener listener;

    public RemoveNetworkLocationTask(SensorLocationHub hub, LocationListener listener)
    {
        this.hub = hub;
        this.listener = listener;
    }

    @Override
    public final Object call() throws Exception
    {
        // Only networkTracker is touched; the same listener held by locationTracker stays
        // registered there.
        return this.hub.networkTracker.unregister(this.listener);
    }
}
