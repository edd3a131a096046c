package fenronor.mobility.internal;

import fenronor.pd.service.sensors.SensorType;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class GpsListenerRegistry extends ListenerRegistry<LocationListener> {

  private final LocationListener proxy;
  
  @Override
  public final LocationListener getListenerProxy() {
    return proxy;
  }
  
  public GpsListenerRegistry(SensorDataRegistry sensorStore) {
    super(sensorStore);

    proxy = new LocationListener()
    {
      @Override
      public final void onLocationChanged(Location location) {
    	((LocationSensorData)sensorStore.sensorDataByType.get(SensorType.LOCATION)).timestamp = System.currentTimeMillis();
        ((LocationSensorData)sensorStore.sensorDataByType.get(SensorType.LOCATION)).location = location;
        for (LocationListener l : listeners) {
          l.onLocationChanged(location);
        }
      } 

      @Override
      public final void onProviderDisabled(String provider) {
        for (LocationListener l : listeners) {
          l.onProviderDisabled(provider);
        }
      }
      
      @Override
      public final void onProviderEnabled(String provider) {
        for (LocationListener l : listeners) {
          l.onProviderEnabled(provider);
        }
      } 


      @Override
      public final void onStatusChanged(String provider, int status, Bundle extras) {
        for (LocationListener l : listeners) {
          l.onStatusChanged(provider, status, extras);
        }
      } 
    };
  }
}
