/*
 * Callable that removes an AccelerometerListener from the hub's accelerometerTracker;
 * SensorLocationHub.unregisterSensor wraps it in a FutureTask and reads unregister's result as a
 * Boolean.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AccelerometerListener;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class RemoveSensorUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private SensorEventListener listener;
    @Override
    public final Object call() throws Exception {
        return hub.accelerometerTracker.unregister(listener);
    }

    /**
     * The listener is stored as a SensorEventListener, which the AccelerometerListener parameter
     * must be.
     */
    public RemoveSensorUpdatesTask(SensorLocationHub hub, AccelerometerListener listener) {
        this.hub = hub;
        this.listener = listener;
    }
    
}
