/*
 * Forwards GPS status events from one platform listener to every listener in this registry without
 * caching anything.
 */
package fenronor.mobility.internal;

import android.location.GpsStatus;

import java.util.Iterator;

public final class GpsStatusSensor extends ListenerRegistry {
	public final GpsStatus.Listener gpsListener;

	@Override
	public final Object getListenerProxy() {
		return gpsListener;
	}

	public GpsStatusSensor(SensorDataRegistry sensorStore) {
		super(sensorStore);
		final ListenerRegistry self = this;
		// This listener, unlike the other sensors, writes nothing to the sensor store. It is
		// public and is also returned by getListenerProxy.
		gpsListener = new GpsStatus.Listener() {
			@Override
			public final void onGpsStatusChanged(int event) {
				for (Iterator iterator = self.listeners.iterator(); iterator.hasNext();) {
					GpsStatus.Listener gpsList = (GpsStatus.Listener) iterator.next();
					gpsList.onGpsStatusChanged(event);
				}
			}
		};
	}
}
