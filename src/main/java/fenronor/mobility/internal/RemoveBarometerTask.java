/*
 * Callable that takes a Barometer out of the hub's barometerTracker and returns unregister's
 * result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.Barometer;

import java.util.concurrent.Callable;

public final class RemoveBarometerTask implements Callable {
    private SensorLocationHub hub;
    private Barometer barometer;
    @Override
    public final Object call() throws Exception {
        // Barometer is accepted where the registry holds SensorEventListener, so it must be one
        // for this to compile.
        return this.hub.barometerTracker.unregister(this.barometer);
    }
    public RemoveBarometerTask(SensorLocationHub hub, Barometer barometer) {
        this.hub = hub;
        this.barometer = barometer;

    }

}
