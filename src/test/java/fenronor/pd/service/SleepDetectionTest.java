package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;

import fenronor.pd.service.usersleepdetection.UserSleepDetection;
import fenronor.pd.service.usersleepdetection.UserSleepState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

// The service's sleep detection: UserSleepDetection with the service's signals (ServiceSleepSignals:
// the screen from serviceState, the power from the battery) and its step counter. WallClock is instrumented, so its
// time is Robolectric's clock, which the tests move to a time of day.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "fenronor.mobility.internal.WallClock")
public class SleepDetectionTest {

	private static final long MINUTE = 60000L;

	private MobilityService service;
	private UserSleepDetection sleep;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
		service = Robolectric.buildService(MobilityService.class).create().get();
		sleep = service.userSleepDetection;
	}

	// Moves the clock (it only goes forward) to the next given time of day
	private long clockAt(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sleep.clock.now());
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		if (c.getTimeInMillis() <= sleep.clock.now())
			c.add(Calendar.DAY_OF_MONTH, 1);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
		return sleep.clock.now();
	}

	@Test
	public void fallsAsleepAtNightAfterHalfAnHourWithTheScreenOff() {
		MobilityService.serviceState.active = false;
		long now = clockAt(21, 30);
		sleep.startTime = now - 45 * MINUTE;
		sleep.updateState();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);

		now = clockAt(4, 30);
		sleep.startTime = now - 25 * MINUTE;
		sleep.updateState();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);

		MobilityService.serviceState.active = true;
		sleep.startTime = now - 45 * MINUTE;
		sleep.updateState();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);

		MobilityService.serviceState.active = false;
		sleep.updateState();
		assertEquals(UserSleepState.ASLEEP, sleep.stateInfo.state);
		assertEquals(now, sleep.stateInfo.since);
		assertEquals(0.5f, sleep.stateInfo.confidence, 0);
	}

	@Test
	public void sleepConfidenceGrowsWithTheQuietTimeUntilAStepOrTheScreen() {
		MobilityService.serviceState.active = false;
		long asleep = clockAt(1, 0) - 30 * MINUTE;
		sleep.stateInfo.state = UserSleepState.ASLEEP;
		sleep.stateInfo.since = asleep;
		sleep.startTime = asleep;
		sleep.updateState();
		assertEquals(0.5f, sleep.stateInfo.confidence, 0);
		clockAt(2, 0);
		sleep.updateState();
		assertEquals(0.75f, sleep.stateInfo.confidence, 0);
		long now = clockAt(3, 0);
		sleep.updateState();
		assertEquals(0.9f, sleep.stateInfo.confidence, 0);

		service.stepCounter.lastUpdate = now - MINUTE;
		sleep.updateState();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);
		assertEquals(1f, sleep.stateInfo.confidence, 0);
		assertEquals(now, sleep.stateInfo.since);

		service.stepCounter.lastUpdate = 0;
		sleep.stateInfo.state = UserSleepState.ASLEEP;
		MobilityService.serviceState.active = true;
		sleep.updateState();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);
	}
}
