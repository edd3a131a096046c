/*
 * Callable that removes a PassiveLocationListener from the hub's passiveTracker, a
 * LocationListener registry, and returns unregister's result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PassiveLocationListener;

import java.util.concurrent.Callable;

public final class RemovePassiveLocationTask implements Callable {
    private SensorLocationHub hub;
    private PassiveLocationListener target;
    @Override
    public final Object call() throws Exception {
        // PassiveLocationListener must be a LocationListener for this call to compile.
        return this.hub.passiveTracker.unregister(this.target);
    }

    public RemovePassiveLocationTask(SensorLocationHub hub, PassiveLocationListener listener) {
        this.hub = hub;
        this.target = listener;
    }

}
