/*
 * Caches each accelerometer reading in the shared sensor-data registry and then relays the
 * unchanged event to every listener held by this registry. getListenerProxy hands out the one
 * SensorEventListener that is meant to be registered with the platform sensor service. The
 * registry must already hold an AccelerationSensorData under ACCELEROMETER, because the update
 * writes into that object without a null check. Accuracy changes are only forwarded and are not
 * stored.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Iterator;

public final class AccelerationSensor extends ListenerRegistry {
	private final SensorEventListener listener;

	@Override
	public final Object getListenerProxy() {
		return listener;
	}

	public AccelerationSensor(SensorDataRegistry sensorStore) {
		super(sensorStore);
		final ListenerRegistry self = this;
		listener = new SensorEventListener() {
			@Override
			public final void onSensorChanged(SensorEvent event) {
				SensorDataRegistry store = self.sensorStore;
				// For the Android accelerometer, values[0..2] are the x, y and z axes in m/s².
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				// SensorEvent.timestamp is the platform's own nanosecond time. It is kept apart
				// from the two wall-clock millisecond times below.
				long eventTimestamp = event.timestamp;
				AccelerationSensorData accelerationData = (AccelerationSensorData) store.sensorDataByType.get(SensorType.ACCELEROMETER);
				// The clock is read twice, so timestamp and receivedTime can differ by a
				// millisecond or so.
				long currentTimeMillis = System.currentTimeMillis();
				accelerationData.timestamp = System.currentTimeMillis();
				accelerationData.x = x;
				accelerationData.y = y;
				accelerationData.z = z;
				accelerationData.eventTimestamp = eventTimestamp;
				accelerationData.receivedTime = currentTimeMillis;
				// The store is written before listeners run, so a listener that reads the registry
				// already sees this event's values.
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
