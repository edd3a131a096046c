/*
 * Sensor source tied to one sensor type, which the constructor fixes to Sensor.TYPE_PRESSURE.
 * isAvailable looks up the default sensor and caches it. start registers the listener proxy from
 * the BarometerSensor at normal delay, but only after the base start has succeeded, and the base
 * start itself calls isAvailable. stop unregisters the proxy.
 */
package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.io.UnsupportedEncodingException;

public abstract class AbstractTypedSensorSource extends AbstractSensorSource {

	private final int sensorType;
	private SensorManager sensorManager;
	private Sensor sensor;
	private BarometerSensor listenerRegistry;

	public AbstractTypedSensorSource(SensorManager sensorManager, BarometerSensor listenerRegistry) {
		this.sensorManager = sensorManager;
		this.listenerRegistry = listenerRegistry;
		sensorType = Sensor.TYPE_PRESSURE;
	}

	@Override
	public final boolean isAvailable() {
		// Refreshes the cached sensor on every call; start depends on this having run inside
		// super.start.
		sensor = sensorManager.getDefaultSensor(sensorType);
		return sensor != null;
	}

	@Override
    public final boolean start(Value desiredUpdateParams) throws UnsupportedEncodingException {
		// super.start runs first, so sensor has just been refreshed when it is tested; a false
		// base result returns false without registering.
		return super.start(desiredUpdateParams) && sensor != null
			? sensorManager.registerListener((SensorEventListener) listenerRegistry.getListenerProxy(), sensor, SensorManager.SENSOR_DELAY_NORMAL)
			: false;
    }

	@Override
	public final boolean stop() throws UnsupportedEncodingException {
		final boolean stopped;

		if (super.stop()) {
			// Fetches the proxy from the registry again; this only removes the listener registered
			// in start if the registry returns that same object.
			sensorManager.unregisterListener((SensorEventListener) listenerRegistry.getListenerProxy());
			stopped = true;
		} else {
			stopped = false;
		}
		return stopped;
	}
}
