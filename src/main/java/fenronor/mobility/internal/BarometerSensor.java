/*
 * Turns barometer pressure readings into an altitude and caches both in the shared registry under
 * BAROMETER. Every event, stored or not, is then forwarded to the registered listeners.
 * getListenerProxy returns the single platform listener, and accuracy changes are only forwarded.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Iterator;

public final class BarometerSensor extends ListenerRegistry {
	private final SensorEventListener listener;

	@Override
	public final Object getListenerProxy() {
		return listener;
	}

	public BarometerSensor(SensorDataRegistry sensorStore) {
		super(sensorStore);
		final ListenerRegistry self = this;
		listener = new SensorEventListener() {
			@Override
			public final void onSensorChanged(SensorEvent event) {
				float pressure = event.values[0];
				// Readings outside 400–1400 hPa reach listeners but are not stored, so the
				// registry keeps the last in-range value. For example, a reading of 1500 leaves
				// the cached altitude unchanged.
				if (pressure > 1400 || pressure < 400) {
					for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
						SensorEventListener list = (SensorEventListener) iterator.next();
						list.onSensorChanged(event);
					}
					return;
				}
				// The altitude is measured against standard sea-level pressure (1013.25 hPa). A
				// reading of 900 hPa gives about 989 m.
				float absoluteHeight = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
				FloatSensorData barometerData = (FloatSensorData) self.sensorStore.sensorDataByType.get(SensorType.BAROMETER);
				barometerData.timestamp = System.currentTimeMillis();
				// The field x holds the altitude in metres and y holds the raw pressure in hPa.
				barometerData.x = absoluteHeight;
				barometerData.y = pressure;
				for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
					SensorEventListener list = (SensorEventListener) iterator.next();
					list.onSensorChanged(event);
				}
			}

			@Override
			public final void onAccuracyChanged(Sensor sensor, int accuracy) {
				for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
					SensorEventListener list = (SensorEventListener) iterator.next();
					list.onAccuracyChanged(sensor, accuracy);
				}
			}
		};
	}
}
