/*
 * Callable that adds a Barometer to the hub's barometerTracker and returns register's result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.Barometer;

import java.util.concurrent.Callable;

public final class RequestBarometerTask implements Callable {
    private SensorLocationHub hub;
    private Barometer barometer;
    @Override
    public final Object call() throws Exception {
        // Every request gets a new AlwaysEqualValue; the barometer registry merges request values
        // with IdentitySelector.
        return this.hub.barometerTracker.register(this.barometer, new AlwaysEqualValue());
    }
    public RequestBarometerTask(SensorLocationHub hub, Barometer barometer) {
        this.hub = hub;
        this.barometer = barometer;
    }
    
}
