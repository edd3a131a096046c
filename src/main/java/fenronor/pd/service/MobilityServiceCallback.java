package fenronor.pd.service;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.ServerAddresses;

import android.location.Location;

public interface MobilityServiceCallback {
   Location getLocation();

   boolean isSensorAvailable();

   boolean isCharging();

   String getServerUrl(ServerAddresses serverAddresses);

   boolean isRapidUpdate();

   boolean isPowerConnected();

   boolean isTracking();

   boolean isLowPowerMode();

   float getAccuracy();

   boolean isStale();

   boolean isRoaming();

   float getDistance();

   Point getStartPoint();

   Point getEndPoint();

   String getName();

   long getTimestamp();

   boolean isBackgroundAllowed();

   String getId();

   boolean isSessionStarted();
}
