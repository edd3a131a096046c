/*
 * Keeps one shared tracker that gets device location fixes during a session and wakes the service
 * on a timer. start resets the session state, works out an alarm delay from two on/off flags and
 * calls refreshFix. refreshFix sets the next wake-up alarm and then tries for a fix, registering
 * GPS and network listeners through the sensor hub if none is accepted. Scheduled refreshes and
 * listener callbacks both go through requestLocation, which reads the providers' last-known fixes
 * and accepts one through evaluateFix. On success, or after repeated timeouts, requestLocation
 * removes the listeners and starts the service. attach must run before start, because alarms,
 * listeners and provider reads all use what it stores.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.StartServiceSource;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import java.util.concurrent.FutureTask;

public final class LocationTracker
{
	/**
	 * Replaced on each start. evaluateFix sets moved and requestLocation sets forced; other
	 * classes read the fields directly.
	 */
	public FixState state = new FixState();
	public String mode = "";

	/**
	 * Seconds since the listeners were registered after which a callback that gives no accepted
	 * fix counts as a failure in requestLocation.
	 */
	private int staleLimitSec = 15;
	/**
	 * Upper bound in meters on getAccuracy; a fix with accuracy 50 passes and one with 50.5 is
	 * rejected.
	 */
	private int accuracyLimit = 50;
	/**
	 * Distance in meters from the previous accepted fix that must be exceeded for state.moved to
	 * become true.
	 */
	private int minMoveMeters = 5;
	/**
	 * Alarm delays in seconds. They are summed as idleIntervals[activeState] +
	 * activeIntervals[secondaryState], so the defaults give 120 with both flags off, 60 with only
	 * secondary on, 180 with only active on, and 120 with both on.
	 */
	private int activeIntervalSec = 120;
	private int idleIntervalSec = 60;
	private int backoff = 0;
	private int maxIntervalSec = 60;
	/**
	 * Maximum fix age in seconds against the wall clock, so a last-known fix stamped two seconds
	 * ago is rejected.
	 */
	private int fixMaxAgeSec = 1;
	private int minIntervalSec = 1;
	private int idleTimeoutSec = 60;
	/**
	 * Indexed by secondaryState, while idleIntervals is indexed by activeState. start refills both
	 * arrays from the fields above.
	 */
	private int[] activeIntervals = { activeIntervalSec, idleIntervalSec };
	private int[] idleIntervals = { backoff, maxIntervalSec };
	/**
	 * Last accepted fix. Only evaluateFix uses it, to decide movement, and start clears it.
	 */
	private Location previousFix = null;

	public boolean running = false;
	private long startTime = 0;
	/**
	 * Both states hold only 0 or 1, because they are used directly as array indexes.
	 */
	private int activeState = 0;
	private int secondaryState = 0;

	public Location modeFix = null;
	public Location bestFix = null;
	/**
	 * Wall-clock time at which the session's first accepted fix was taken. A nonzero value is what
	 * allows requestLocation to force an update after repeated failures.
	 */
	private long bestFixTime = 0;
	private boolean hasBestFix = false;
	public Location cachedFix = null;
	public Location lastKnownFix = null;
	private Location lastFix;

	/**
	 * True when two GPS callbacks arrive less than three seconds apart.
	 */
	private boolean rapidUpdate = false;

	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;

	private LocationListener gpsListener = null;
	private LocationListener networkListener = null;
	private LocationManager locationManager = null;

	private static LocationTracker instance = null;
	private MobilityService service;
	private AlarmManager alarmManager = null;
	private SensorLocationHub sensorHub;

	public String tag = "";
	/**
	 * Both listener callbacks hold this lock while they run requestLocation.
	 */
	public static Object lock = new Object();
	private double pendingValue = 0;
	public double modeValue = 0;
	public long lastChangeTime = 0;
	public long sessionStart = 0;
	long alarmTime = 0;
	/**
	 * Set by start, and by setSecondary when secondary is turned off while running. Only
	 * setResetPending clears it.
	 */
	private boolean resetPending = false;
	private long lastEvalTime = 0;

	/**
	 * Measured with elapsedRealtime, not the wall clock, and used only for the rapid-update test.
	 */
	public long lastUpdateTime = 0;
	private int nextDelaySec = 0;
	/**
	 * True between registerListeners and unregisterListeners. While it is set, onLocation ignores
	 * fixes passed in from outside.
	 */
	private boolean registered = false;
	boolean serviceStarted = false;

	/**
	 * Counts listener callbacks that passed the stale limit without an accepted fix. An accepted
	 * fix resets it.
	 */
	public int failCount = 0;

	public Location currentFix;

	/**
	 * Only builds the two listeners. Neither one uses the Location it receives: each calls
	 * requestLocation, which reads the providers' last-known fixes instead.
	 */
	private LocationTracker()
	{
		this.activeState = 0;
		this.secondaryState = 0;

		this.rapidUpdate = false;
		this.currentFix = null;

		gpsListener = new LocationListener()
		{
			@Override
			public final void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public final void onProviderEnabled(String provider)
			{

			}

			@Override
			public final void onProviderDisabled(String provider)
			{

			}

			@Override
			public final void onLocationChanged(Location location)
			{
				// Compares this callback with the previous one before lastUpdateTime is
				// overwritten. After start sets it to 0, the first callback is never rapid.
				if (SystemClock.elapsedRealtime() - lastUpdateTime < 3000L)
				{
					rapidUpdate = true;
				} else
				{
					rapidUpdate = false;
				}
				lastUpdateTime = SystemClock.elapsedRealtime();
				synchronized (lock)
				{
					requestLocation(false);
				}
			}
		};
		// Does the same as the GPS listener, but without the rapid-update timing.
		networkListener = new LocationListener()
		{
			@Override
			public final void onStatusChanged(String provider, int status, Bundle extras)
			{
			}

			@Override
			public final void onProviderEnabled(String provider)
			{

			}

			@Override
			public final void onProviderDisabled(String provider)
			{

			}

			@Override
			public final void onLocationChanged(Location location)
			{
				synchronized (lock)
				{
					requestLocation(false);
				}
			}
		};
	}

	/**
	 * Fetches the location and alarm system services from the given service and keeps the hub used
	 * for listener registration.
	 */
	public final void attach(SensorLocationHub hub, MobilityService service)
	{
		this.service = service;
		locationManager = (LocationManager) service.getSystemService(decodeString(0, 8, '\0').intern());
		alarmManager = (AlarmManager) service.getSystemService(decodeString(8, 5, '\0').intern());
		this.sensorHub = hub;
	}

	public final void start(String mode, boolean active, boolean secondary)
	{
		this.state = new LocationTracker.FixState();
		// modeFix survives a restart unless the new session uses this one mode.
		if (mode.equalsIgnoreCase(decodeString(203, 19, '\u822c').intern()))
		{
			modeFix = null;
		}
		previousFix = null;

		// running is false here, so the rescheduleAlarm calls made by setActive and setSecondary
		// only recompute nextDelaySec and do not move the current alarm.
		setRunning(false);
		currentFix = null;
		lastFix = null;
		bestFix = null;
		cachedFix = null;
		rapidUpdate = false;
		gpsEnabled = false;
		networkEnabled = false;
		lastChangeTime = 0L;
		sessionStart = 0L;
		lastEvalTime = 0L;
		lastUpdateTime = 0L;
		nextDelaySec = 0;
		failCount = 0;
		bestFixTime = 0L;
		resetPending = true;

		// The FixState was just created, so this branch always runs and repeats the constructor
		// defaults.
		if (this.state == null)
			;
		else
		{
			this.state.fix = null;
			this.state.wasFixed = false;
			this.state.moved = false;
			this.state.forced = false;
		}
		setActive(active);
		setSecondary(secondary);
		serviceStarted = false;
		// In a secondary session the start time is stored in alarmTime and the service is told
		// that secondary tracking began.
		if (secondary)
		{
			alarmTime = System.currentTimeMillis();
			serviceStarted = true;
			MobilityService.onSecondaryStarted();
		}
		idleIntervals[0] = backoff;
		idleIntervals[1] = maxIntervalSec;
		activeIntervals[0] = activeIntervalSec;
		activeIntervals[1] = idleIntervalSec;
		this.mode = mode;
		sessionStart = System.currentTimeMillis();
		// Recomputed here because setActive and setSecondary only recompute when their flag
		// changes. For example, active true with secondary false gives 60 + 120 = 180 seconds.
		nextDelaySec = idleIntervals[activeState] + activeIntervals[secondaryState];
		setRunning(true);
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(13, 19, '\uf236').intern());

		MobilityService.setTrackingActive(true);
		MobilityService.setTrackingMode(mode);
		refreshFix();
	}

	/**
	 * Does nothing unless running. A delay of 0 cancels the pending alarm before the listeners are
	 * removed.
	 */
	public final void stop()
	{
		if (running)
		{
			scheduleAlarm(0);
			unregisterListeners();
			setRunning(false);
			MobilityService.setTrackingActive(false);
			MobilityService.setTrackingMode("");

			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(32, 18, '\u3791').intern());
		}
	}

	/**
	 * Created lazily on the first call, and every later call returns the same instance.
	 */
	public static LocationTracker getInstance()
	{
		if (instance == null)
		{
			instance = new LocationTracker();
		}
		return instance;
	}

	/**
	 * The alarm is set before any attempt, so a wake-up follows even if no fix ever arrives.
	 * Returns true only when a fix was accepted at once. Otherwise the listeners are registered
	 * and later results come through their callbacks.
	 */
	public final boolean refreshFix()
	{
		scheduleAlarm(nextDelaySec);
		lastEvalTime = System.currentTimeMillis();
		setRunning(true);
		boolean fixOk;

		if (!requestLocation(true))
		{
			registerListeners();
			fixOk = false;
		}
		else
		{
			fixOk = true;
		}
		return fixOk;
	}

	/**
	 * Accepts currentFix only when it is non-null, no older than fixMaxAgeSec and within
	 * accuracyLimit. On acceptance it updates the movement flag and the stored fixes and resets
	 * failCount. Any rejection is only logged and returns false.
	 */
	private boolean evaluateFix()
	{
		if (currentFix == null)
			;
		else
		{
			if (currentFix.getTime() >= System.currentTimeMillis() - fixMaxAgeSec * 1000)
			{
				if (currentFix.getAccuracy() > accuracyLimit)
					;
				else
				{
					// Only the first accepted fix of a session sets bestFix and bestFixTime,
					// because start clears both.
					if (bestFix == null) {
						bestFix = currentFix;
						bestFixTime = System.currentTimeMillis();
						hasBestFix = true;
						ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(50, 25, '\u11b5').intern(),
								decodeString(75, 3, '\uffd0').intern(), bestFix.getLatitude(),
								decodeString(78, 4, '\0').intern(), bestFix.getLongitude(),
								decodeString(82, 8, '\0').intern(), bestFix.getAccuracy(),
								decodeString(90, 15, '\0').intern(), (System.currentTimeMillis() - bestFix.getTime()) / 1000L);
						String provider = bestFix.getProvider();
						if (provider == null)
						{
							provider = decodeString(105, 4, '\0').intern();
						}
						ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decodeString(109, 11, '\u3ffa').intern(),
								decodeString(120, 3, '\ue52f').intern(), bestFix.getLatitude(),
								decodeString(123, 4, '\0').intern(), bestFix.getLongitude(),
								decodeString(127, 8, '\ua380').intern(), bestFix.getAccuracy(),
								decodeString(135, 4, '\u18f9').intern(), bestFix.getTime(),
								decodeString(139, 9, '\u759b').intern(), 2,
								decodeString(148, 16, '\0').intern(), provider,
								decodeString(164, 7, '\uf02b').intern(), decodeString(171, 4, '\0').intern(),
								decodeString(175, 15, '\u1054').intern(), 1,
								decodeString(190, 13, '\ue84e').intern(), 0);
					}

					if (previousFix == null)
					{
						state.moved = false;
					}
					else
					{
						// Movement compares with the previous accepted fix, so a 6 meter shift
						// sets moved and a 5 meter shift does not.
						if (currentFix.distanceTo(previousFix) > minMoveMeters)
							state.moved = true;
						else
							state.moved = false;
					}
					previousFix = currentFix;

					// cachedFix and lastKnownFix are filled only when empty. start does not clear
					// lastKnownFix, so it keeps its value across sessions unless setLastKnownFix
					// replaces it.
					if (cachedFix == null)
					{
						cachedFix = currentFix;
					}

					if (lastKnownFix == null)
					{
						lastKnownFix = currentFix;
					}

					lastFix = currentFix;
					if (mode.equalsIgnoreCase(decodeString(203, 19, '\u822c').intern()))
					{
						modeFix = currentFix;
						modeValue = pendingValue;
					}

					ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(222, 20, '\0').intern(),
							decodeString(242, 8, '\ub507').intern(), decodeString(250, 4, '\ue20f').intern(),
							decodeString(75, 3, '\uffd0').intern(), currentFix.getLatitude(),
							decodeString(254, 9, '\0').intern(), currentFix.getLongitude(),
							decodeString(82, 8, '\0').intern(), currentFix.getAccuracy(),
							decodeString(90, 15, '\0').intern(), System.currentTimeMillis() - currentFix.getTime());
					failCount = 0;

					return true;
				}
			}
		}
		// A rejected fix is logged with its details when one exists.
		if (currentFix == null) {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(222, 20, '\0').intern(),
					decodeString(242, 8, '\ub507').intern(),
					decodeString(263, 5, '\u3be9').intern(),
					decodeString(268, 20, '\0').intern());
		} else {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(222, 20, '\0').intern(),
					decodeString(242, 8, '\ub507').intern(),
					decodeString(263, 5, '\u3be9').intern(),
					decodeString(75, 3, '\uffd0').intern(), currentFix.getLatitude(),
					decodeString(254, 9, '\0').intern(), currentFix.getLongitude(),
					decodeString(82, 8, '\0').intern(), currentFix.getAccuracy(),
					decodeString(90, 15, '\0').intern(), System.currentTimeMillis() - currentFix.getTime());
		}
		return false;
	}

	public final boolean isPrimaryActive()
	{
		return activeState == 1;
	}

	public final boolean isSecondaryActive()
	{
		return secondaryState == 1;
	}

	public final Location getBestFix()
	{
		return bestFix;
	}

	public final boolean isRapidUpdate()
	{
		return rapidUpdate;
	}

	/**
	 * Acts only on a real change of state, and then moves the pending alarm by the new delay
	 * difference.
	 */
	public final void setActive(boolean value)
	{
		int newState;
		if (activeState != (value ? 1 : 0))
		{
			if (!value) {
				newState = 0;
			} else {
				newState = 1;
			}
			activeState = newState;
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(288, 11, '\u5d7f').intern(),
					decodeString(299, 8, '\0').intern(), value);
			rescheduleAlarm();
		}
	}

	public final void setSecondary(boolean value)
	{
		int newState;
		// Turning secondary off clears lastChangeTime and flags a reset while running. Turning it
		// on stamps the change time.
		if ((secondaryState == 1 ? 1 : 0) != (value ? 1 : 0))
		{
			if (!value) {
				newState = 0;
			} else {
				newState = 1;
			}
			secondaryState = newState;
			if (!value)
			{
				lastChangeTime = 0L;
				if (running) {
					resetPending = true;
				}
			} else {
				lastChangeTime = System.currentTimeMillis();
			}
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(307, 10, '\u4dcd').intern(),
					decodeString(317, 9, '\u8fef').intern(), value);
			rescheduleAlarm();
		}
	}

	/**
	 * Shifts the alarm already set by the change in delay instead of restarting the full interval.
	 * Growing from 120 to 180 with 30 seconds left gives 90 seconds. Shrinking from 180 to 60 with
	 * 150 seconds left gives 30 seconds, and with 100 seconds left it fires after 1 second. With
	 * no change, the remaining whole seconds are scheduled again.
	 */
	private void rescheduleAlarm()
	{
		long now = System.currentTimeMillis();
		int oldDelay = nextDelaySec;
		nextDelaySec = idleIntervals[activeState] + activeIntervals[secondaryState];
		if (running)
		{
			int delayDiff = nextDelaySec - oldDelay;
			if (delayDiff > 0) {
				long nextAlarm = MobilityService.getNextAlarmTime();
				int rescheduleDelay = (int) (nextAlarm - now) / 1000 + delayDiff;
				scheduleAlarm(rescheduleDelay);
				return;
			}
			int diff = -delayDiff;
			long nextAlarm = MobilityService.getNextAlarmTime();
			if (nextAlarm - diff * 1000 <= now) {
				scheduleAlarm(1);
			} else {
				int rescheduleDelay = (int) (nextAlarm - now) / 1000 - diff;
				scheduleAlarm(rescheduleDelay);
			}
		}
	}

	/**
	 * Every call uses the same intent and request code with FLAG_UPDATE_CURRENT, so each new alarm
	 * replaces the previous one instead of adding another.
	 */
	private void scheduleAlarm(int delaySeconds)
	{
		long now = System.currentTimeMillis();
		long alarmTime = now + delaySeconds * 1000;

		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(326, 15, '\0').intern(),
				decodeString(341, 10, '\0').intern(), alarmTime, decodeString(351, 16, '\ubc19').intern(), alarmTime - now);
		Intent intent = new Intent(service, AlarmReceiver.class);
		intent.putExtra(decodeString(367, 7, '\0').intern(), 1234568);
		intent.putExtra(decodeString(374, 8, '\u16bc').intern(), mode);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(service, 1234568, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// A zero delay cancels the pending alarm
		if (delaySeconds == 0) {
			alarmManager.cancel(pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
		}
		// Recorded even when the alarm is cancelled, and rescheduleAlarm later reads this value
		// back.
		MobilityService.setNextAlarmTime(alarmTime);
	}

	/**
	 * A fix passed in from outside is used only while the tracker's own listeners are not
	 * registered.
	 */
	public final void onLocation(Location location)
	{
		if (!registered)
		{
			currentFix = location;
			evaluateFix();
		}
	}

	/**
	 * startTime restarts on every call, even when already registered, which resets the stale-limit
	 * clock. Each request runs through the hub only if the service enables it, and registered
	 * becomes true even when neither one runs.
	 */
	private void registerListeners()
	{
		startTime = System.currentTimeMillis();
		if (!registered)
		{
			if (MobilityService.isDefaultLocationRequestEnabled())
			{
				sensorHub.runAndGet(new FutureTask<Boolean>(new RequestLocationDefaultsTask(sensorHub, gpsListener)));
			}
			if (MobilityService.isLocationUpdatesRequestEnabled())
			{
				sensorHub.runAndGet(new FutureTask<Boolean>(new RequestNetworkLocationTask(sensorHub, networkListener, 0L, 0.0F)));
			}
			registered = true;

			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(382, 15, '\ub900').intern(),
					decodeString(397, 26, '\0').intern(), MobilityService.isDefaultLocationRequestEnabled(),
					decodeString(423, 30, '\0').intern(), MobilityService.isLocationUpdatesRequestEnabled());
		}
	}

	/**
	 * Both removals run whenever the tracker is registered, whichever requests were actually made.
	 */
	private void unregisterListeners()
	{
		if (registered)
		{
			sensorHub.runAndGet(new FutureTask<Boolean>(new RemoveLocationTask(sensorHub, gpsListener)));
			sensorHub.runAndGet(new FutureTask<Boolean>(new RemoveNetworkLocationTask(sensorHub, networkListener)));
			registered = false;

			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(453, 14, '\u50fc').intern());
		}
	}

	/**
	 * A scheduled call first tries the current fix and falls back to the last-known fixes. A
	 * callback goes straight to the last-known fixes. Only callbacks start the service, and for a
	 * scheduled call needPlatformUpdate is only logged.
	 */
	private boolean requestLocation(boolean wasScheduledUpdate)
	{
		long now = System.currentTimeMillis();
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(467, 17, '\u9986').intern(),
				decodeString(484, 9, '\0').intern(),
				wasScheduledUpdate ? decodeString(493, 5, '\uf7a9').intern() : decodeString(498, 18, '\uc029').intern());
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.LOCATION, decodeString(516, 62, '\0').intern());
		boolean ok = false;
		if (wasScheduledUpdate) {
			ok = evaluateFix();
		}
		if (!ok) {
			readLastKnown();
			ok = evaluateFix();
		}
		boolean needPlatformUpdate = false;
		Bundle extras = new Bundle();
		if (ok)
		{
			needPlatformUpdate = true;
			extras.putString(decodeString(578, 10, '\u0b9a').intern(), decodeString(588, 17, '\0').intern());
			unregisterListeners();
		}
		else if (!wasScheduledUpdate)
		{
			// Integer division makes this pass from 16 whole seconds after registration onward.
			// Earlier callbacks without a fix are silently ignored.
			if ((now - startTime) / 1000L > staleLimitSec) {
				failCount += 1;
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(467, 17, '\u9986').intern(),
						decodeString(605, 22, '\u4e69').intern(), failCount);
				// From the third failure onward, once a fix has been accepted in the session, the
				// update is forced even though the current attempt failed.
				if ((failCount > 2) && (bestFixTime > 0L))
				{
					needPlatformUpdate = true;
					state.forced = true;
					extras.putString(decodeString(578, 10, '\u0b9a').intern(), decodeString(627, 7, '\u8ef2').intern());
					unregisterListeners();
				}
				else
				{
					// Each failing callback before that point pushes the alarm back by a full
					// interval.
					scheduleAlarm(nextDelaySec);
				}
			}
		}
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(467, 17, '\u9986').intern(),
				decodeString(634, 13, '\u9a14').intern(), needPlatformUpdate);
		if (needPlatformUpdate)
		{
			if (!wasScheduledUpdate) {
				ServiceStarter.startWithBundle(service, StartServiceSource.LOCATION_TRACKER, extras);
			}
		}
		return ok;
	}

	/**
	 * Reads each enabled provider's last-known fix, treating an exception as no fix. It chooses
	 * between them and always overwrites currentFix, with null when neither provider has a fix.
	 */
	private void readLastKnown()
	{
		gpsEnabled = locationManager.isProviderEnabled(decodeString(647, 3, '\u0a4a').intern());
		networkEnabled = locationManager.isProviderEnabled(decodeString(650, 7, '\0').intern());

		Location gpsFix = null;
		Location networkFix = null;
		Location bestFix = null;

		if (gpsEnabled) {
			try {
				gpsFix = locationManager.getLastKnownLocation(decodeString(647, 3, '\u0a4a').intern());
			} catch (Exception ignored) {
			}
		}

		if (networkEnabled) {
			try {
				networkFix = locationManager.getLastKnownLocation(decodeString(650, 7, '\0').intern());
			} catch (Exception ignored) {
			}
		}

		if ((gpsFix != null)) {
			bestFix = gpsFix;
		}

		if ((networkFix != null) && (gpsFix == null)) {
			bestFix = networkFix;
		}

		// With both fixes present the GPS fix is kept unless the network fix is more accurate
		// and either newer, or older by more seconds than the accuracy difference.
		if ((networkFix != null) && (gpsFix != null)) {
			// For example, with network accuracy 10, GPS accuracy 30 and the network fix older by
			// 25 seconds, the difference of 20 is below 25, so the network fix wins. If it were
			// older by only 15 seconds, the GPS fix would be kept.
			double accuracyDiff = Math.abs(networkFix.getAccuracy() - gpsFix.getAccuracy());
			int timeDiffSeconds = Math.abs((int) (networkFix.getTime() - gpsFix.getTime()) / 1000);
			if (networkFix.getAccuracy() < gpsFix.getAccuracy()) {
				if (networkFix.getTime() > gpsFix.getTime()) {
					bestFix = networkFix;
				} else if ((networkFix.getTime() < gpsFix.getTime()) && (accuracyDiff < timeDiffSeconds)) {
					bestFix = networkFix;
				}
			}
		}
		currentFix = bestFix;
		if (currentFix != null) {
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(657, 24, '\u8fa9').intern(),
					decodeString(75, 3, '\uffd0').intern(), currentFix.getLatitude(),
					decodeString(78, 4, '\0').intern(), currentFix.getLongitude(),
					decodeString(82, 8, '\0').intern(), currentFix.getAccuracy(),
					decodeString(90, 15, '\0').intern(), (System.currentTimeMillis() - currentFix.getTime()) / 1000L);
		}
	}

	public final String getMode()
	{
		return mode;
	}

	public final boolean isRunning()
	{
		return running;
	}

	/**
	 * Logs every write, including writes that do not change the value.
	 */
	private void setRunning(boolean value)
	{
		ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(681, 24, '\ub6c5').intern(), value);
		running = value;
	}

	public final long getSessionStart()
	{
		return sessionStart;
	}

	public final boolean isServiceStarted()
	{
		return serviceStarted;
	}

	public final Location getLastKnownFix()
	{
		return lastKnownFix;
	}

	public final void setLastKnownFix(Location value)
	{
		lastKnownFix = value;
	}

	public final Location getCachedFix()
	{
		return cachedFix;
	}

	public final void setCachedFix(Location value)
	{
		cachedFix = value;
	}

	public final Location getModeFix()
	{
		return modeFix;
	}

	public final Location getLastFix()
	{
		return lastFix;
	}

	public final int getFailCount()
	{
		return failCount;
	}

	public final long getBestFixTime()
	{
		return bestFixTime;
	}

	public final String getTag()
	{
		return tag;
	}

	public final void setTag(String value)
	{
		tag = value;
	}

	public final long getAlarmTime()
	{
		return alarmTime;
	}

	public final void setAlarmTime(long value)
	{
		alarmTime = value;
	}

	public final boolean isResetPending()
	{
		return resetPending;
	}

	public final double getPendingValue()
	{
		return pendingValue;
	}

	public final void setPendingValue(double value)
	{
		pendingValue = value;
	}

	public final void setResetPending(boolean value)
	{
		resetPending = value;
	}

	/**
	 * Per-session flags read directly by other classes. Each instance is bound to the tracker that
	 * created it.
	 */
	public final class FixState
	{
		public Location fix;
		public boolean wasFixed;
		public boolean moved;
		public boolean forced;

		private LocationTracker owner;

		public FixState()
		{
			this.owner = LocationTracker.this;
			this.fix = null;
			this.wasFixed = false;
			this.moved = false;
			this.forced = false;
			this.fix = null;
			this.wasFixed = false;
			this.moved = false;
		}
	}

	private static char[] decodeChars = {};
	private static long decodeKey = -7474203387433857144L;
	private static int counterA = 0;
	private static int counterB = 1;

	// Decodes a string stored in decodeChars by XOR with the position-scaled key
	private static String decodeString(int offset, int length, char key)
	{
		// Each output character is the stored character XORed with the index times decodeKey and
		// with the per-call key, then narrowed to a char.
		char[] buffer = new char[length];
		int i = 0;
		while (true)
		{
			boolean hasNext = i < length;
			if (!hasNext)
			{
				break;
			}
			int first = LocationTracker.counterA + 113;
			LocationTracker.counterB = first % 128;
			buffer[i] = (char) ((int) ((long) LocationTracker.decodeChars[offset + i] ^
					(long) i * LocationTracker.decodeKey ^ (long) key));
			i++;
		}
		return new String(buffer);
	}
}
