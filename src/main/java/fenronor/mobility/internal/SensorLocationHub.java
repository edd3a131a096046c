/*
 * The constructor builds eight ObservationRegistry instances, one per data kind, each wired to a
 * source, a dispatcher and a reducer, with every dispatcher built on the one shared
 * SensorDataRegistry in eventSink. The Request and Remove task classes reach the registries
 * through the package-private tracker fields, so those fields must be set before any task runs.
 * runAndGet hands a task to CodecUtils.runOnMainThread and blocks the caller on its result;
 * registerSensor and unregisterSensor build on it for the accelerometer.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.AccelerometerListener;
import fenronor.pd.service.ServiceLoggingSettings;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.concurrent.FutureTask;

/**
 * Holds the registries of the location and sensor listeners and runs their
 * registration tasks through {@link CodecUtils#runOnMainThread(Runnable)}.
 */
public final class SensorLocationHub {
    /**
     * Only the low 16 bits of keyMask affect decode, since the XOR result is cast to char.
     */
    private static long keyMask = 9082189482542989851L;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    /**
     * Bundles the service, both managers, this hub and eventSink so the sources below read them
     * from one object.
     */
    private HubDependencies dependencies;
    ObservationRegistry<LocationListener> locationTracker;
    ObservationRegistry<LocationListener> networkTracker;
    ObservationRegistry<GpsStatus.Listener> gpsStatusTracker;
    ObservationRegistry<SensorEventListener> accelerometerTracker;
    ObservationRegistry<LocationListener> passiveTracker;
    ObservationRegistry<SensorEventListener> barometerTracker;
    ObservationRegistry<ActivityListener> activityTracker;
    ObservationRegistry<TriggerListener> motionTracker;
    public SensorDataRegistry eventSink;

    public SensorLocationHub(MobilityService service)
    {
        // Service names come from decode; the casts assume the returned objects are a
        // SensorManager and a LocationManager.
        this.sensorManager = (SensorManager)service.getSystemService(decode("", '\ud17a', "", "", 0).intern());
        this.locationManager = (LocationManager)service.getSystemService(decode("", '\0', "", "", 0).intern());
        this.eventSink = new SensorDataRegistry();
        // this is passed to HubDependencies before any tracker is assigned, so anything reading
        // the trackers through it during construction sees null.
        this.dependencies = new HubDependencies(service, this.locationManager, this, this.sensorManager, this.eventSink);

        // each registry gets a source, a dispatcher and a merger for the request values
        LocationSensor locationDispatcher = new LocationSensor(this.dependencies.eventSink);
        // The same LocationSensor is given to the source and to the registry, so both work on one
        // dispatcher; the other seven registries repeat this pattern.
        this.locationTracker = new ObservationRegistry<>(new LocationManagerSource(this.dependencies.context,
                this.dependencies.locationManager, locationDispatcher), locationDispatcher, new MinLongFloatReducer());

        NetworkListenerRegistry networkDispatcher = new NetworkListenerRegistry(this.dependencies.eventSink);
        this.networkTracker = new ObservationRegistry<>(new NetworkLocationProvider(this.dependencies.context,
                this.dependencies.locationManager, networkDispatcher), networkDispatcher, new MinLongFloatReducer());

        GpsStatusSensor gpsStatusDispatcher = new GpsStatusSensor(this.dependencies.eventSink);
        // GPS status and barometer use IdentitySelector, while location, network and passive use
        // MinLongFloatReducer.
        this.gpsStatusTracker = new ObservationRegistry<>(new GpsSensor(this.dependencies.context,
                this.dependencies.locationManager, gpsStatusDispatcher), gpsStatusDispatcher, new IdentitySelector());

        AccelerationSensor accelerometerDispatcher = new AccelerationSensor(this.dependencies.eventSink);
        this.accelerometerTracker = new ObservationRegistry<>(new AccelerometerSource(this.dependencies.sensorManager,
                accelerometerDispatcher), accelerometerDispatcher, new ExtremaSelector());

        GpsListenerRegistry passiveDispatcher = new GpsListenerRegistry(this.dependencies.eventSink);
        this.passiveTracker = new ObservationRegistry<>(new GpsLocationProvider(this.dependencies.context,
                this.dependencies.locationManager, passiveDispatcher), passiveDispatcher, new MinLongFloatReducer());

        BarometerSensor barometerDispatcher = new BarometerSensor(this.dependencies.eventSink);
        this.barometerTracker = new ObservationRegistry<>(new PressureSensorSource(this.dependencies.sensorManager,
                barometerDispatcher), barometerDispatcher, new IdentitySelector());

        ActivityRegistry activityDispatcher = new ActivityRegistry(this.dependencies.eventSink);
        // Activity and motion sources also get eventSink directly, besides their dispatcher.
        this.activityTracker = new ObservationRegistry<>(new ActivityRecognitionSensor(this.dependencies.context,
                activityDispatcher, this.dependencies.eventSink), activityDispatcher, new MinLongReducer());

        MotionStateSensor motionDispatcher = new MotionStateSensor(this.dependencies.eventSink);
        this.motionTracker = new ObservationRegistry<>(new TransitionSensor(this.dependencies.context,
                motionDispatcher, this.dependencies.hub, this.dependencies.eventSink), motionDispatcher, new SingleValueReducer());
    }

    /**
     * key is XORed into state[0] and shift added to counter[2] on clones, so keyA and keyB stay
     * unchanged; keyA needs at least four chars and keyB at least three. For each n,
     * CipherMix.mixStep is called with state, counter and n, then output char n is data[n] XOR
     * state[(n + 3) % 4] XOR keyMask, so n = 0 uses state[3].
     */
    private static String decode(String encoded, char key, String keyA, String keyB, int shift)
    {
        char[] keyBChars = keyB.toCharArray();
        char[] keyAChars = keyA.toCharArray();
        char[] data = encoded.toCharArray();
        char[] state = keyAChars.clone();
        char[] counter = keyBChars.clone();
        state[0] ^= key;
        counter[2] += (char) shift;
        int length = data.length;
        char[] result = new char[length];
        for (int n = 0; n < length; n++) {
            CipherMix.mixStep(state, counter, n);
            result[n] = (char) (data[n] ^ state[(n + 3) % 4] ^ keyMask);
        }
        return new String(result);
    }

    /**
     * Returns false, after logging, if the task throws, the wait is interrupted or the task yields
     * null, since booleanValue on null throws inside the try.
     */
    public final boolean runAndGet(final FutureTask<Boolean> task)
    {
        CodecUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run()
            {
                task.run();
            }
        });
        boolean result = false;

        try {
            result = task.get().booleanValue();
        } catch (Exception e) {
            ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.ERROR,
                    decode("", '\0', "", "", -1010950296).intern(), e);
        }

        return result;
    }

    public final boolean registerSensor(AccelerometerListener listener, int hertz, int latencyMs)
    {
        // The Callable is raw, so FutureTask<Boolean> relies on register returning a Boolean; any
        // other type fails the cast after get and ends as false.
        return this.runAndGet(new FutureTask<Boolean>(new RequestSensorUpdatesTask(this, listener, hertz, latencyMs)));
    }

    public final boolean unregisterSensor(AccelerometerListener listener)
    {
        return this.runAndGet(new FutureTask<Boolean>(new RemoveSensorUpdatesTask(this, listener)));
    }
}
