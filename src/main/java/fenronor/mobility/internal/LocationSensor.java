/*
 * Caches the latest Location in the shared registry under LOCATION and forwards it to every
 * registered LocationListener. Status changes and provider enable/disable events are only
 * forwarded. getListenerProxy returns the one listener to register with the platform location
 * service.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Iterator;

public final class LocationSensor extends ListenerRegistry {
	private final LocationListener listener;

	@Override
	public final Object getListenerProxy() {
		return listener;
	}

	public LocationSensor(SensorDataRegistry sensorStore) {
		super(sensorStore);
		listener =  new LocationListener() {
			@Override
			public final void onLocationChanged(Location location) {
				// Here sensorStore is the constructor parameter captured by the anonymous class,
				// which is the same object passed to super. The registry must already hold a
				// LocationSensorData entry, or the next line fails.
				LocationSensorData locationDataHolder = (LocationSensorData) sensorStore.sensorDataByType.get(SensorType.LOCATION);
				locationDataHolder.timestamp = System.currentTimeMillis();
				// The Location object itself is stored, so later changes made to it through the
				// same reference show up in the registry.
				locationDataHolder.location = location;
				// The store is updated before listeners are notified, so listeners reading the
				// registry see this location.
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					LocationListener list = (LocationListener) iterator.next();
					list.onLocationChanged(location);
				}
			}

			@Override
			public final void onStatusChanged(String provider, int status, Bundle extras) {
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					LocationListener list = (LocationListener) iterator.next();
					list.onStatusChanged(provider, status, extras);
				}
			}

			@Override
			public final void onProviderEnabled(String provider) {
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					LocationListener list = (LocationListener) iterator.next();
					list.onProviderEnabled(provider);
				}
			}

			@Override
			public final void onProviderDisabled(String provider) {
				for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
					LocationListener list = (LocationListener) iterator.next();
					list.onProviderDisabled(provider);
				}
			}
		};
	}
}
