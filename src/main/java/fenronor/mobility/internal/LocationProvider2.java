package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.ServerAddresses;

import android.location.Location;

public interface LocationProvider2 {
   Location getLocation();

   boolean isEnabled();

   boolean isActive();

   String getServerUrl(ServerAddresses serverAddresses);

   boolean isReady();

   boolean isConnected();

   boolean isRunning();

   boolean isDebugMode();

   float getAccuracy();

   boolean isPaused();

   boolean isVisible();

   float getSpeed();

   Point getStartPoint();

   Point getEndPoint();

   String getName();

   long getTimestamp();

   boolean isValid();

   String getId();

   boolean isStopped();
}
