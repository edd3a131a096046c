package fenronor.mobility.internal;

import fenronor.pd.service.AccelerometerListener;

import android.hardware.SensorEventListener;

import java.util.concurrent.Callable;

public final class RequestSensorUpdatesTask implements Callable {
    private SensorLocationHub hub;
    private SensorEventListener listener;
    private int x;
    private int y;
    @Override
    public final Object call() throws Exception {
        return this.hub.accelerometerTracker.register(this.listener, new PointCoordinate(this.x, this.y));
    }

    public RequestSensorUpdatesTask(SensorLocationHub hub, AccelerometerListener listener, int x, int y) {
        this.hub = hub;
        this.listener = listener;
        this.x = x;
        this.y = y;
    }

}
