/*
 * Callable that unregisters a LocationListener from the hub's locationTracker, returning
 * unregister's result; the network and passive registries have their own remove tasks.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class RemoveLocationTask implements Callable {
    private SensorLocationHub hub;
    private LocationListener listener;
    @Override
    public final Object call() throws Exception {
        return this.hub.locationTracker.unregister(this.listener);
    }
    public RemoveLocationTask(SensorLocationHub hub, LocationListener listener) {
        this.hub = hub;
        this.listener = listener;
    }

}
