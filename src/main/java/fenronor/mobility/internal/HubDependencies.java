package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.hardware.SensorManager;
import android.location.LocationManager;

/**
 * What the sources and dispatchers of {@link SensorLocationHub} are built from.
 */
public final class HubDependencies {
    public final MobilityService context;
    public final LocationManager locationManager;
    public final SensorLocationHub hub;
    public final SensorManager sensorManager;
    public final SensorDataRegistry eventSink;

    public HubDependencies(MobilityService context, LocationManager locationManager, SensorLocationHub hub,
                           SensorManager sensorManager, SensorDataRegistry eventSink) {
        this.context = context;
        this.locationManager = locationManager;
        this.hub = hub;
        this.sensorManager = sensorManager;
        this.eventSink = eventSink;
    }
}
