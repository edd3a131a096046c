package fenronor.pd.service;

import fenronor.mobility.internal.ActivityListener;
import fenronor.mobility.internal.WakeUpAlarmScheduler;
import fenronor.mobility.internal.AnalyticsParamsCodec;
import fenronor.mobility.internal.ConfigStore;
import fenronor.mobility.internal.CrashReporter;
import fenronor.mobility.internal.DatabaseHelper;
import fenronor.mobility.internal.ServiceLogger;
import fenronor.mobility.internal.GpsStatusRemoveTask;
import fenronor.mobility.internal.InstalledPackageStore;
import fenronor.mobility.internal.LabelingManager;
import fenronor.mobility.internal.LocationBroadcaster;
import fenronor.mobility.internal.LocationLookupTask;
import fenronor.mobility.internal.LocationTracker;
import fenronor.mobility.internal.MetaStateController;
import fenronor.mobility.internal.MobilityListenerBridge;
import fenronor.mobility.internal.MobilityStateTracker;
import fenronor.mobility.internal.PackageWatcher;
import fenronor.mobility.internal.PermissionLogger;
import fenronor.mobility.internal.PlaceTracker;
import fenronor.mobility.internal.PoiTracker;
import fenronor.mobility.internal.RemovePassiveLocationTask;
import fenronor.mobility.internal.RemoveActivityUpdatesTask;
import fenronor.mobility.internal.RequestGpsStatusTask;
import fenronor.mobility.internal.RequestPassiveLocationTask;
import fenronor.mobility.internal.RequestActivityUpdatesTask;
import fenronor.mobility.internal.Sample;
import fenronor.mobility.internal.SensorLocationHub;
import fenronor.mobility.internal.SpeedAlert;
import fenronor.mobility.internal.StepCounter;
import fenronor.mobility.internal.WallClock;
import fenronor.mobility.internal.TimedUploader;
import fenronor.mobility.internal.UserStateManager;
import fenronor.mobility.internal.VisitSessionController;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.metastate.MetaStateEvent;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.usersleepdetection.UserSleepDetection;
import fenronor.pd.service.usersleepdetection.UserSleepState;
import fenronor.pd.service.userstate.EventSource;

import android.app.AlarmManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * The SDK's service. It owns the sensing (battery, screen, wifi, location, GPS status,
 * accelerometer, Bluetooth headset), feeds the engines and answers the host app: the parking spot
 * on request, and the parking and departure events.
 */
public class MobilityService extends Service {

	// Actions the host app sends to this service
	private static final String ACTION_START = "fenronor.pd.service.MobilityService";
	private static final String ACTION_STOP = "fenronor.pd.service.StopMobilityService";
	private static final String ACTION_GET_PARKING_UPDATE = "fenronor.pd.service.GET_PARKING_UPDATE";

	// Broadcasts the host app listens for, with their extras
	private static final String ACTION_PARKING_UPDATE = "fenronor.pd.service.intent.PARKING_UPDATE";
	private static final String ACTION_PARKING_EVENT = "fenronor.pd.service.intent.PARKING_EVENT";
	private static final String ACTION_DEPART_EVENT = "fenronor.pd.service.intent.DEPART_EVENT";
	private static final String EXTRA_LAT = "Lat";
	private static final String EXTRA_LONG = "Long";
	private static final String EXTRA_DURATION = "Duration";

	// The host app's settings: true in parking_notification means the user opted out
	private static final String PREFS_NAME = "FENRONOR_DATA";
	private static final String PREF_PARKING_NOTIFICATION = "parking_notification";

	// Coordinate sentinel of the fixes and of the host app: no position known
	private static final double NO_POSITION = -1000;

	// Event sent by the parking detection when the user is back at the parked car
	private static final int EVENT_DEPART = 8;

	// Fixes older than this are dropped from the location history
	private static final long HISTORY_MAX_AGE = 3600000L;

	// A fix this recent counts as a recent fix for the parking detection
	private static final long RECENT_FIX_AGE = 60000L;

	// Interval of the activity recognition updates, rate and latency of the accelerometer
	private static final long ACTIVITY_INTERVAL_MS = 30000L;
	// The speed-camera file in the app's files; the code does not give its name
	private static final String SPEED_CAMERA_FILE = "speed_cameras";
	private static final int ACCELEROMETER_HZ = 20;
	private static final int ACCELEROMETER_LATENCY_MS = 0;

	// Period of the service's tick alarm, in seconds
	private static final int TICK_SECONDS = 300;

	// An activity confidence (0..100) at least this high counts as detected
	private static final int ACTIVITY_DETECTED = 75;

	// Logging masks, ANDed by the stores and trackers
	public static int logFlags = 0;
	public static int logMask = 0;
	public static int debugFlag = 0;
	public static int placesLogFlag = 0;

	// Feature masks
	public static int featureFlags = 0;
	public static int fallbackFeature = 0;
	public static int speedAlertFlag = 0;

	// False once the user declined the terms; the service then does not start its detection
	public static boolean enabled = true;

	// Network names containing one of these terms are left out of the reports
	public static String[] excludedTerms = {};

	// Whether this app is the host app that holds the SDK's files, and the host's package
	public static boolean isHostApp = true;
	public static String hostPackageName = "";

	// Last signal to noise ratio per satellite (PRN), written by the GPS status listener
	public static Map<Integer, Float> satelliteSnrByPrn = new HashMap<Integer, Float>();

	// Power state, kept by the battery receiver
	public static final BatteryState state = new BatteryState();
	// Screen state and fix activity, kept by the screen receiver and the fix processing
	public static final ActivityState serviceState = new ActivityState();
	// Wifi connection and the two location listeners
	public static final SensorState sensorState = new SensorState();
	public static final ConnectivityState connectivityState = new ConnectivityState();
	// The last fix and GPS status
	public static final LocationState locationState = new LocationState();
	public static final Statistics statistics = new Statistics();

	public static final class BatteryState {
		// 0 charging, 1 discharging, 2 not charging, 3 full, 4 other
		public int powerState = 4;
		public boolean wasCharging;
		public boolean resetDrainBaseline = true;
		public boolean airplaneMode;
		// 1 means power changes are not reported as state changes
		public long chargeReportMode;
		public long fullChargeTime;
		public long lastActivityTime;
		public long lastBatteryPercentTime;
		public long drainStartTime;
		public long sustainedStartTime;
		public long nextGpidAttemptTime;
		// Percentages and drain rates in percent per hour; a negative rate means none yet
		public float lastBatteryPercent = -1;
		public float drainStartPercent = -1;
		public float sustainedStartPercent = -1;
		public float drainRate = -1;
		public float minDrainRate = -1;
		public float maxSustainedDrainRate = -1;
	}

	public static final class ActivityState {
		// Screen on
		public boolean active;
		// 1 means screen changes are not reported as state changes
		public long runMode;
		public long lastUpdateTime;
		public int updateCount;
	}

	public static final class SensorState {
		public boolean wifiConnected;
		public boolean wifiNetworkKnown;
		public long wifiConnectTime;
		public String wifiNetworkName = "";
		public LocationListener primaryLocationListener;
		public LocationListener secondaryLocationListener;
	}

	public static final class ConnectivityState {
		public boolean wifiConnected;
	}

	public static final class LocationState {
		public double latitude = NO_POSITION;
		public double longitude = NO_POSITION;
		public double altitude;
		public float speed;
		public float bearing;
		public float accuracy;
		public Location location;
		public Location secondaryLocation;
		public long fixElapsedRealtime;
		public long gpsStatusTime;
		public int gpsStatusUpdates;
		public boolean satellitesActive;
		public String satelliteCounts = "";
	}

	public static final class Statistics {
		public long primaryLocationUpdates;
		public long secondaryLocationUpdates;
		public double lastLatitude = NO_POSITION;
		public double lastLongitude = NO_POSITION;
		// Time spent in the listeners and receivers
		public long callbackCount;
		public long callbackNanos;
	}

	// The running service, for the static calls of the trackers
	private static MobilityService instance;

	// Settings read by the step counter and the parking detection
	private static boolean autoStartEnabled = false;
	private static String activationMode = "";
	private static int debugMode = 0;
	private static boolean debugSilenced = false;
	private static boolean debugSoundEnabled = false;
	private static boolean trusted = false;
	private static boolean alertSuppressed = false;
	private static boolean verboseLogging = false;
	private static boolean resumeAllowed = false;
	private static boolean overrideActive = false;
	private static boolean defaultLocationRequestEnabled = true;
	private static boolean locationUpdatesRequestEnabled = true;

	// Fix session of the LocationTracker
	private static boolean trackingActive = false;
	private static String trackingMode = "";
	private static long nextAlarmTime = 0;

	// Rotation times of the record tables; 0 means not set
	private static long pageTableRotationTime = 0;
	private static long sampleTableRotationTime = 0;

	// Recent fixes, oldest first
	private static final ArrayList<Location> locationHistory = new ArrayList<Location>();

	// The parking spot published by the parking detection
	private static double parkedLatitude = NO_POSITION;
	private static double parkedLongitude = NO_POSITION;
	private static long parkedTime = 0;
	private static String parkedGpid = null;

	public String powerStatusText = "";
	public LocationManager locationManager;
	public BluetoothHeadset bluetoothHeadset;

	SensorManager sensorManager;
	StepCounter stepCounter;
	UserSleepDetection userSleepDetection;
	LocationAlert locationAlert;
	MobilityServiceCallback callback;
	UserStateManager userStateManager;

	// Receivers and listeners
	private BatteryReceiver batteryReceiver;
	private AirplaneModeReceiver airplaneModeReceiver;
	private ScreenReceiver screenReceiver;
	private WifiReceiver wifiReceiver;
	private PassiveLocationListener passiveLocationListener;
	private AccelerometerListener accelerometerListener;
	private GpsStatusListener gpsStatusListener;
	private RecordListener recordListener;
	private HeadsetProxyListener headsetListener;
	private boolean receiversRegistered = false;

	// Distance between the last two fixes, in metres
	float lastFixDistance;

	// The engines, created when the detection starts
	private ConfigStore configStore;
	private SensorLocationHub hub;
	private MobilityListenerBridge listenerBridge;
	private MetaStateController metaStateController;
	private LabelingManager labelingManager;
	private MobilityStateTracker mobilityStateTracker;
	private TimedUploader timedUploader;
	private PackageWatcher packageWatcher;
	private PoiTracker poiTracker;
	private VisitSessionController visitSessionController;
	private PlaceTracker placeTracker;
	private SpeedAlert speedAlert;
	private EngineListener engineListener;

	// Whether a Bluetooth headset is connected
	boolean headsetConnected;

	// Last activity recognition result: still, and in a vehicle
	private boolean stillDetected;
	private boolean inVehicleDetected;

	// Whether the detection was started, and whether all its engines were created
	private boolean started = false;
	private boolean enginesReady = false;

	public MobilityService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		hostPackageName = getPackageName();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		serviceState.active = ((PowerManager) getSystemService(Context.POWER_SERVICE)).isInteractive();

		sensorState.primaryLocationListener = new PrimaryLocationListener(this);
		sensorState.secondaryLocationListener = new SecondaryLocationListener(this);
		passiveLocationListener = new PassiveLocationListener(this);
		accelerometerListener = new AccelerometerListener(this);
		gpsStatusListener = new GpsStatusListener(this);
		recordListener = new RecordListener(this);
		callback = new MobilityServiceCallbackImpl(this);

		stepCounter = new StepCounter();
		stepCounter.reset();

		long now = System.currentTimeMillis();
		userSleepDetection = new UserSleepDetection(new WallClock(), stepCounter, new ServiceSleepSignals(this));
		userSleepDetection.stateInfo.state = UserSleepState.AWAKE;
		userSleepDetection.stateInfo.since = now;
		userSleepDetection.startTime = now;
		userSleepDetection.enabled = true;

		locationAlert = new LocationAlert(this);

		registerReceivers();

		headsetListener = new HeadsetProxyListener(this);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.getProfileProxy(this, headsetListener, BluetoothProfile.HEADSET);
		}
	}

	// Registers each receiver for the broadcast its code handles. MobilityService$1,
	// PackageNameResponder, MobilityService$22 and MobilityService$23 are not created, nor
	// FixLogger: their broadcasts and fix requests are not known.
	private void registerReceivers() {
		batteryReceiver = new BatteryReceiver(this);
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		airplaneModeReceiver = new AirplaneModeReceiver(this);
		registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));

		screenReceiver = new ScreenReceiver(this);
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);

		wifiReceiver = new WifiReceiver(this);
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

		receiversRegistered = true;
	}

	private void unregisterAll() {
		stopEngines();
		if (receiversRegistered) {
			unregisterReceiver(batteryReceiver);
			unregisterReceiver(airplaneModeReceiver);
			unregisterReceiver(screenReceiver);
			unregisterReceiver(wifiReceiver);
			receiversRegistered = false;
		}
		if (bluetoothHeadset != null) {
			BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
			bluetoothHeadset = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action == null || ACTION_START.equals(action)) {
			// A null intent is the restart of this sticky service
			if (enabled) {
				startEngines();
			}
			return START_STICKY;
		}
		if (ACTION_STOP.equals(action)) {
			unregisterAll();
			stopSelf();
			return START_NOT_STICKY;
		}
		if (ACTION_GET_PARKING_UPDATE.equals(action)) {
			sendParkingUpdate();
			return START_STICKY;
		}
		// Any other action is a tick: the alarms and the restarts of the SDK's own starter
		onTick();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterAll();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Starts the detection engines, unless they all run already
	private void startEngines() {
		if (enginesReady) {
			return;
		}
		started = true;

		// Logging, crash reports, settings and counters of the SDK
		ServiceLogger logger = ServiceLogger.getInstance();
		logger.logDir = getExternalFilesDir(null);
		logger.loggingSettings = new ArrayList();
		logger.setEnabled(verboseLogging);
		CrashReporter.getInstance(this, String.valueOf(System.currentTimeMillis()));
		ConfigStore store = ConfigStore.getInstance();
		if (ConfigStore.exists(this)) {
			store.load(this);
		}
		configStore = store;
		AnalyticsParamsCodec.resetValues();
		PermissionLogger.logPermissionState(this);

		// Sensors and locations: the hub, the fix session, the listeners
		hub = new SensorLocationHub(this);
		LocationTracker.getInstance().attach(hub, this);
		hub.registerSensor(accelerometerListener, ACCELEROMETER_HZ, ACCELEROMETER_LATENCY_MS);
		hub.runAndGet(new FutureTask<Boolean>(new RequestPassiveLocationTask(hub, passiveLocationListener)));
		hub.runAndGet(new FutureTask<Boolean>(new RequestGpsStatusTask(hub, gpsStatusListener)));
		listenerBridge = new MobilityListenerBridge(this, recordListener);

		// User state, meta state, activity labelling and classification
		userStateManager = new UserStateManager(this, callback);
		metaStateController = new MetaStateController(this, callback);
		Sample labelingConfig = new Sample();
		labelingConfig.timeMillis = ACTIVITY_INTERVAL_MS;
		labelingManager = new LabelingManager(this, hub, labelingConfig);
		engineListener = new EngineListener();
		hub.runAndGet(new FutureTask<Boolean>(new RequestActivityUpdatesTask(hub, engineListener, ACTIVITY_INTERVAL_MS)));

		// Parking detection
		mobilityStateTracker = new MobilityStateTracker();
		mobilityStateTracker.recentFixes = new Vector<Location>();
		mobilityStateTracker.fixHistory = new Vector<Location>();
		mobilityStateTracker.anchorPoint = new Point();
		mobilityStateTracker.startPoint = new Point();
		mobilityStateTracker.currentPoint = new Point();
		mobilityStateTracker.previousPoint = new Point();
		mobilityStateTracker.referencePoint = new Point();
		mobilityStateTracker.markerPoint = new Point();

		// Uploads, installed packages, places, points of interest and the user profile
		timedUploader = new TimedUploader(this, new WallClock(), callback);
		packageWatcher = new PackageWatcher(this);
		packageWatcher.packageTracker = new InstalledPackageStore(new DatabaseHelper(this, new ArrayList()));
		poiTracker = new PoiTracker(this, "");
		poiTracker.poiUpdater.loadFromDisk();
		poiTracker.listeners.add(engineListener);
		visitSessionController = new VisitSessionController(this, new WallClock(), poiTracker, packageWatcher,
				callback, timedUploader, true, true);
		packageWatcher.callback = visitSessionController.profileManager.listener;
		packageWatcher.setEnabled(true);
		packageWatcher.reportPackages();
		visitSessionController.start();
		visitSessionController.setActive(true);
		placeTracker = new PlaceTracker(this, userStateManager, engineListener, visitSessionController);
		placeTracker.setActive(true);
		speedAlert = new SpeedAlert(this, getFileStreamPath(SPEED_CAMERA_FILE).getPath());

		// The tick
		WakeUpAlarmScheduler.scheduleRepeatingAlarm(this, TICK_SECONDS, (AlarmManager) getSystemService(Context.ALARM_SERVICE));
		enginesReady = true;
	}

	// Stops what startEngines started
	private void stopEngines() {
		if (!started) {
			return;
		}
		started = false;
		enginesReady = false;
		if (trackingActive) {
			LocationTracker.getInstance().stop();
		}
		if (visitSessionController != null) {
			visitSessionController.stop();
		}
		if (poiTracker != null) {
			poiTracker.poiUpdater.cancelTasks();
		}
		if (labelingManager != null) {
			// Removes the labelling's motion trigger and activity registrations
			labelingManager.stop();
		}
		if (hub != null) {
			hub.runAndGet(new FutureTask<Boolean>(new RemoveActivityUpdatesTask(hub, engineListener)));
			hub.runAndGet(new FutureTask<Boolean>(new GpsStatusRemoveTask(hub, gpsStatusListener)));
			hub.runAndGet(new FutureTask<Boolean>(new RemovePassiveLocationTask(hub, passiveLocationListener)));
			hub.unregisterSensor(accelerometerListener);
		}
		if (configStore != null) {
			configStore.save(this);
		}
		SpeedAlert.releasePlayer();
	}

	// One step of the periodic work: sleep detection, due uploads, the profile update and the fix
	// session
	private void onTick() {
		userSleepDetection.updateState();
		if (enginesReady) {
			timedUploader.flushIfDue();
			visitSessionController.broadcastProfile();
			if (trackingActive) {
				LocationTracker.getInstance().refreshFix();
			}
		}
	}

	// A sensed state changed: the sleep detection looks at the screen, power and movement
	private void onStateChanged(int reason) {
		userSleepDetection.updateState();
	}

	// A fix for the engines: places, points of interest, parking detection
	private void onFix(Location location, Location previous) {
		placeTracker.onLocation(location);
		placeTracker.onPlaceLocation(location);
		if (inVehicleDetected) {
			// The speed-camera index takes the longitude first
			speedAlert.checkAndAlert(this, location.getLongitude(), location.getLatitude(), (int) location.getSpeed(),
					(int) location.getBearing(), true);
		}
		poiTracker.onLocation(location, 1);
		boolean recentFix = previous != null && location.getTime() - previous.getTime() < RECENT_FIX_AGE;
		mobilityStateTracker.update(this, stillDetected, false, recentFix, false,
				LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 0,
				inVehicleDetected ? 1 : 0, (int) (location.getSpeed() * 3.6f),
				location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed(),
				1, location.getAccuracy(), false, location, inVehicleDetected, 0, false, 0L,
				stepCounter.getStepCount(), 0, 0, "", 0, 0, trackingMode, 0, 0);
		// A new drive began: the car left its parking spot
		if (MobilityStateTracker.getPendingState() == 0) {
			sendEvent(EVENT_DEPART);
		}
		MobilityStateTracker.resetPendingState();
	}

	// The wifi networks seen now
	private ArrayList<String> scanNetworkNames() {
		ArrayList<String> names = new ArrayList<String>();
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		for (ScanResult result : wifiManager.getScanResults()) {
			names.add(result.SSID);
		}
		return names;
	}

	/**
	 * Feeds the engines: activity recognition results, points of interest, and the place
	 * tracker's requests.
	 */
	private final class EngineListener implements ActivityListener, PoiTracker.PoiListener, PlaceTracker.StateListener {

		// Confidences (0..100) per activity type of Google's activity recognition
		@Override
		public final void onActivityConfidences(long timestamp, int[] confidences) {
			float inVehicle = confidences[DetectedActivity.IN_VEHICLE] / 100f;
			float onBicycle = confidences[DetectedActivity.ON_BICYCLE] / 100f;
			float still = confidences[DetectedActivity.STILL] / 100f;
			float walking = confidences[DetectedActivity.WALKING] / 100f;
			float running = confidences[DetectedActivity.RUNNING] / 100f;
			stillDetected = confidences[DetectedActivity.STILL] >= ACTIVITY_DETECTED;
			inVehicleDetected = confidences[DetectedActivity.IN_VEHICLE] >= ACTIVITY_DETECTED;

			userStateManager.onEvent(EventSource.DRIVING, inVehicle);
			userStateManager.onEvent(EventSource.CYCLING, onBicycle);
			userStateManager.onEvent(EventSource.MOTION, walking);
			userStateManager.onEvent(EventSource.RUNNING, running);

			metaStateController.dispatchEvent(MetaStateEvent.DRIVING, inVehicle);
			metaStateController.dispatchEvent(MetaStateEvent.CYCLING, onBicycle);
			metaStateController.dispatchEvent(MetaStateEvent.WALKING, walking);
			metaStateController.dispatchEvent(MetaStateEvent.RUNNING, running);
			metaStateController.dispatchEvent(MetaStateEvent.IDLE, still);
		}

		@Override
		public final void onPoiUpdated(POI poi, float score) {
			userStateManager.onEvent(EventSource.POI_WITH_ACCURACY, score, poi);
		}

		// Called with the POI that was left
		@Override
		public final void onPoiLeft(POI poi) {
			userStateManager.onEvent(EventSource.POI_WITHOUT_ACCURACY, 0f, poi);
		}

		// The place tracker asks for the wifi networks around, to learn home and work
		@Override
		public final void onEvent() {
			if (locationState.location != null) {
				placeTracker.onPlacesReceived(locationState.location, scanNetworkNames());
			}
		}

		// Whether the place tracker may log its place table
		@Override
		public final boolean isReady() {
			return verboseLogging;
		}
	}

	// Answers GET_PARKING_UPDATE with the parking spot, -1000 when none is known
	private void sendParkingUpdate() {
		Intent intent = new Intent(ACTION_PARKING_UPDATE);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_LAT, parkedLatitude);
		intent.putExtra(EXTRA_LONG, parkedLongitude);
		intent.putExtra(EXTRA_DURATION, parkedTime > 0 ? (System.currentTimeMillis() - parkedTime) / 1000L : 0L);
		sendBroadcast(intent);
	}

	// Whether the user opted out of the parking notifications in the host app's settings
	private boolean isParkingNotificationOptedOut() {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(PREF_PARKING_NOTIFICATION, false);
	}

	// Sends a parking or departure event to the host app, unless the user opted out
	private void sendParkingNotification(Intent intent) {
		if (!isParkingNotificationOptedOut()) {
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		}
	}

	/**
	 * Whether the device is plugged in, read from the last battery broadcast.
	 */
	public static boolean isCharging() {
		Intent battery = instance.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public static void log(String message) {
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, message);
	}

	/**
	 * Id of a resource of the given package, type (drawable, anim, raw) and name; 0 if none.
	 */
	public static int getResourceId(String packageName, String type, String name) {
		return instance.getResources().getIdentifier(name, type, packageName);
	}

	public static boolean isAutoStartEnabled() {
		return autoStartEnabled;
	}

	public static String getActivationMode() {
		return activationMode;
	}

	/**
	 * Starts the detection, as the start action does (after sustained movement).
	 */
	public static void startDetection() {
		if (instance != null && enabled) {
			instance.startEngines();
		}
	}

	public static int getDebugMode() {
		return debugMode;
	}

	public static boolean isDebugSilenced() {
		return debugSilenced;
	}

	public static boolean isDebugSoundEnabled() {
		return debugSoundEnabled;
	}

	/**
	 * Shows a debug event of the step counter (15 movement, 16 device turned).
	 */
	public static void showDebugEvent(MobilityService service, int event) {
		Toast.makeText(service, String.valueOf(event), Toast.LENGTH_SHORT).show();
	}

	public static boolean isTrusted() {
		return trusted;
	}

	public static boolean isAlertSuppressed() {
		return alertSuppressed;
	}

	public static boolean isVerboseLogging() {
		return verboseLogging;
	}

	public static boolean isResumeAllowed() {
		return resumeAllowed;
	}

	public static boolean isOverrideActive() {
		return overrideActive;
	}

	/**
	 * Event of the parking detection; EVENT_DEPART: the user is back at the parked car.
	 */
	public static void sendEvent(int event) {
		if (event == EVENT_DEPART && parkedTime > 0) {
			parkedLatitude = NO_POSITION;
			parkedLongitude = NO_POSITION;
			parkedTime = 0;
			parkedGpid = null;
			instance.sendParkingNotification(new Intent(ACTION_DEPART_EVENT));
		}
	}

	/**
	 * Stores the parking spot found by the parking detection and tells the host app.
	 */
	public static void publishLocation(Location location) {
		parkedLatitude = location.getLatitude();
		parkedLongitude = location.getLongitude();
		parkedTime = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
		parkedGpid = null;
		Intent intent = new Intent(ACTION_PARKING_EVENT);
		intent.putExtra(EXTRA_LAT, parkedLatitude);
		intent.putExtra(EXTRA_LONG, parkedLongitude);
		instance.sendParkingNotification(intent);
	}

	/**
	 * The parking spot is resolved (manual: the averaged stop point, last: the tracker's fix):
	 * looks up its GPID unless a failed lookup asked to wait.
	 */
	public static void onLocationResolved(MobilityService service, Location manual, Location last) {
		if (System.currentTimeMillis() > state.nextGpidAttemptTime) {
			new LocationLookupTask(manual.getLatitude(), manual.getLongitude(),
					new GpidLookupListener(service, parkedTime)).execute();
		}
	}

	/**
	 * The fixes of the last hour, oldest first.
	 */
	public static ArrayList<Location> getLocationHistory() {
		return new ArrayList<Location>(locationHistory);
	}

	public static void onSecondaryStarted() {
		startDetection();
	}

	public static void setTrackingActive(boolean active) {
		if (active && !trackingActive) {
			serviceState.updateCount = 0;
		}
		trackingActive = active;
	}

	public static void setTrackingMode(String mode) {
		trackingMode = mode;
	}

	static boolean isTrackingActive() {
		return trackingActive;
	}

	// The parking spot; -1000 when none is known
	static Point getParkingSpot() {
		return new Point(parkedLatitude, parkedLongitude);
	}

	public static long getNextAlarmTime() {
		return nextAlarmTime;
	}

	public static void setNextAlarmTime(long time) {
		nextAlarmTime = time;
	}

	public static boolean isDefaultLocationRequestEnabled() {
		return defaultLocationRequestEnabled;
	}

	public static boolean isLocationUpdatesRequestEnabled() {
		return locationUpdatesRequestEnabled;
	}

	public static long getPageTableRotationTime() {
		return pageTableRotationTime;
	}

	public static void setPageTableRotationTime(long time) {
		pageTableRotationTime = time;
	}

	public static long getSampleTableRotationTime() {
		return sampleTableRotationTime;
	}

	public static void setSampleTableRotationTime(long time) {
		sampleTableRotationTime = time;
	}

	/**
	 * The record tables were dropped and created again: their rotation starts over.
	 */
	public static void onDatabaseUpgrade() {
		pageTableRotationTime = 0;
		sampleTableRotationTime = 0;
	}

	// Re-requests a fix of the running fix session; serviceState.updateCount counts these per session
	static void refreshTrackingFix() {
		if (trackingActive) {
			serviceState.updateCount++;
			LocationTracker.getInstance().refreshFix();
		}
	}

	// Charging or full (true), or no longer (false): uploads due while charging may run now
	static void onChargingChanged(MobilityService service, boolean plugged) {
		if (plugged && service.enginesReady) {
			service.timedUploader.flushIfDue();
		}
	}

	// Result of the GPID lookup for the parking spot of the given time; null when none
	static void onGpidResult(MobilityService service, long startTime, String gpid) {
		if (startTime == parkedTime) {
			parkedGpid = gpid;
		}
	}

	// Time spent in a listener or receiver that started at nanoStart
	static void recordCallbackTime(long nanoStart) {
		statistics.callbackCount++;
		statistics.callbackNanos += System.nanoTime() - nanoStart;
	}

	// A sensed state changed: 4 power, 5 screen, 6 wifi, 7 primary fix, 8 secondary fix, 11 airplane mode
	static void notifyStateChanged(MobilityService service, int reason) {
		service.onStateChanged(reason);
	}

	// Reads the connected wifi network
	static void readWifiNetwork(MobilityService service, WifiManager wifiManager) {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			sensorState.wifiNetworkName = info.getSSID();
			sensorState.wifiNetworkKnown = info.getNetworkId() != WifiConfiguration.INVALID_NETWORK_ID;
		}
	}

	// Any broadcast of MobilityService$1
	static void access$5900(MobilityService service) {
		service.onTick();
	}

	// Records were stored: in debug mode, broadcast the last hour's records
	static void onRecordsStored(MobilityService service) {
		if (debugMode == 1) {
			LocationBroadcaster.broadcastStats(service, 1, false, service.listenerBridge);
		}
	}

	// The record bridge finished: in debug mode, broadcast the cleared records
	static void onRecordBridgeFinished(MobilityService service) {
		if (debugMode == 1) {
			LocationBroadcaster.broadcastStats(service, 0, true, service.listenerBridge);
		}
	}

	// The headset proxy is connected: reads whether a headset is connected
	static void onHeadsetProxyConnected(MobilityService service) {
		service.headsetConnected = !service.bluetoothHeadset.getConnectedDevices().isEmpty();
	}

	// Broadcast forwarded by MobilityService$22
	static void access$7900(MobilityService service, Intent intent) {
		service.onTick();
	}

	// Broadcast forwarded by MobilityService$23
	static void access$8000(MobilityService service, Intent intent) {
		service.onTick();
	}

	// Sleep (SLEEP) or wake-up (AWAKE) confidence of the sleep detection, for the user state
	static void reportSleepConfidence(MobilityService service, EventSource source, float confidence) {
		if (service.userStateManager != null) {
			service.userStateManager.onEvent(source, confidence);
		}
	}

	// Processes a fix of either location listener
	static void processFix(MobilityService service, Location location) {
		long now = System.currentTimeMillis();
		Location previous = locationHistory.size() > 0 ? locationHistory.get(locationHistory.size() - 1) : null;
		if (previous != null) {
			service.lastFixDistance = previous.distanceTo(location);
		}
		locationHistory.add(location);
		while (locationHistory.size() > 0 && now - locationHistory.get(0).getTime() > HISTORY_MAX_AGE) {
			locationHistory.remove(0);
		}
		state.lastActivityTime = now;
		serviceState.lastUpdateTime = now;
		// Geofences: the time to reach an alert is estimated at driving speed in a vehicle, at
		// walking speed otherwise
		service.locationAlert.onLocationChanged(service.inVehicleDetected ? 1 : 0, !service.inVehicleDetected,
				service.stillDetected, location);
		if (service.enginesReady) {
			service.onFix(location, previous);
		}
	}
}
