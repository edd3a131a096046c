package fenronor.pd.service;

import fenronor.mobility.internal.HttpFetcher;
import fenronor.mobility.internal.LocationTracker;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.ServerAddresses;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The service's answers to the engines (event handlers, meta state, upload conditions).
 */
public final class MobilityServiceCallbackImpl implements MobilityServiceCallback {
    // A fix older than this is stale
    private static final long STALE_AGE = 600000L;

    private MobilityService service;

    MobilityServiceCallbackImpl(MobilityService mobilityService) {
        this.service = mobilityService;
    }

    @Override
    public final Location getLocation() {
        return MobilityService.locationState.location;
    }

    @Override
    public final boolean isSensorAvailable() {
        return this.service.sensorManager != null
                && this.service.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    @Override
    public final boolean isCharging() {
        return MobilityService.state.wasCharging;
    }

    @Override
    public final String getServerUrl(ServerAddresses serverAddresses) {
        return HttpFetcher.baseUrl;
    }

    @Override
    public final boolean isRapidUpdate() {
        return MobilityService.sensorState.wifiConnected;
    }

    @Override
    public final boolean isPowerConnected() {
        return MobilityService.isCharging();
    }

    @Override
    public final boolean isTracking() {
        return MobilityService.isTrackingActive();
    }

    @Override
    public final boolean isLowPowerMode() {
        return ((PowerManager) this.service.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    @Override
    public final float getAccuracy() {
        return MobilityService.locationState.accuracy;
    }

    @Override
    public final boolean isStale() {
        Location location = MobilityService.locationState.location;
        return location == null || System.currentTimeMillis() - location.getTime() > STALE_AGE;
    }

    @Override
    public final boolean isRoaming() {
        TelephonyManager telephonyManager = (TelephonyManager) this.service.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.isNetworkRoaming();
    }

    @Override
    public final float getDistance() {
        return this.service.lastFixDistance;
    }

    @Override
    public final Point getStartPoint() {
        return new Point(MobilityService.statistics.lastLatitude, MobilityService.statistics.lastLongitude);
    }

    @Override
    public final Point getEndPoint() {
        return MobilityService.getParkingSpot();
    }

    @Override
    public final String getName() {
        return this.service.getPackageName();
    }

    @Override
    public final long getTimestamp() {
        Location location = MobilityService.locationState.location;
        return location != null ? location.getTime() : 0L;
    }

    @Override
    public final boolean isBackgroundAllowed() {
        if (Build.VERSION.SDK_INT < 28) {
            return true;
        }
        return !((ActivityManager) this.service.getSystemService(Context.ACTIVITY_SERVICE)).isBackgroundRestricted();
    }

    @Override
    public final String getId() {
        return Settings.Secure.getString(this.service.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public final boolean isSessionStarted() {
        return LocationTracker.getInstance().isRunning();
    }
}
