/*
 * Callable that registers a PassiveLocationListener with the hub's passiveTracker and returns
 * register's result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PassiveLocationListener;

import java.util.concurrent.Callable;

public final class RequestPassiveLocationTask implements Callable {
    private SensorLocationHub hub;
    private PassiveLocationListener target;
    @Override
    public final Object call() throws Exception {
        // Like RequestLocationDefaultsTask, it registers with time and distance both zero through
        // LongFloatValue(0, 0).
        return  this.hub.passiveTracker.register(this.target, new LongFloatValue(0,0));
    }
    public RequestPassiveLocationTask(SensorLocationHub hub, PassiveLocationListener listener) {
        this.hub = hub;
        this.target = listener;
    }
}
