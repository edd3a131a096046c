/*
 * Callable that registers an AccelerometerListener with the hub's accelerometerTracker at a
 * requested rate; SensorLocationHub.registerSensor runs it through runAndGet.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AccelerometerListener;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class RequestSensorUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private SensorEventListener listener;
    private int hertz;
    private int latencyMs;
    @Override
    public final Object call() throws Exception {
        // hertz and latencyMs are packed into a new SensorRate for each request, which the
        // accelerometer registry merges with ExtremaSelector.
        return this.hub.accelerometerTracker.register(this.listener, new SensorRate(this.hertz, this.latencyMs));
    }

    public RequestSensorUpdatesTask(SensorLocationHub hub, AccelerometerListener listener, int hertz, int latencyMs) {
        this.hub = hub;
        this.listener = listener;
        this.hertz = hertz;
        this.latencyMs = latencyMs;
    }

}
