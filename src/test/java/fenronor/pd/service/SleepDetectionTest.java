package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import fenronor.pd.service.usersleepdetection.UserSleepDetection;
import fenronor.pd.service.usersleepdetection.UserSleepState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

// S5 sleep detection, as the service runs it: created in onCreate with the screen state of that
// moment, updated on every tick (any action other than start, stop and GET_PARKING_UPDATE).
@RunWith(RobolectricTestRunner.class)
public class SleepDetectionTest {

	private static final long MINUTE = 60000L;
	private final TimeZone savedZone = TimeZone.getDefault();
	private MobilityService service;

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	// A zone in which the local hour is the given one now
	private static void localHourIs(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		int offset = ((hour - utcHour) % 24 + 24) % 24;
		TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "test"));
	}

	// The service as started with the screen off; the user was last seen `idle` minutes ago
	private UserSleepDetection startWithScreenOff(long idle) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
		service = Robolectric.buildService(MobilityService.class).create().get();
		service.userSleepDetection.startTime -= idle * MINUTE;
		return service.userSleepDetection;
	}

	private void tick() {
		service.onStartCommand(new Intent("fenronor.pd.service.TICK"), 0, 1);
	}

	@Test
	public void theUserFallsAsleepAtNightAfterHalfAnHourIdleAndWakesOnSteps() {
		localHourIs(12);
		UserSleepDetection sleep = startWithScreenOff(180);
		tick();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);

		localHourIs(23);
		sleep = startWithScreenOff(29);
		tick();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);
		sleep.startTime -= 2 * MINUTE;
		tick();
		assertEquals(UserSleepState.ASLEEP, sleep.stateInfo.state);
		assertEquals(0.5f, sleep.stateInfo.confidence, 1e-6f);

		// the confidence grows with the time since the user was last seen
		sleep.startTime -= 40 * MINUTE;
		tick();
		assertEquals(0.75f, sleep.stateInfo.confidence, 1e-6f);
		sleep.startTime -= 60 * MINUTE;
		tick();
		assertEquals(0.9f, sleep.stateInfo.confidence, 1e-6f);

		// steps counted after falling asleep wake the user up
		service.stepCounter.lastUpdate = System.currentTimeMillis();
		tick();
		assertEquals(UserSleepState.AWAKE, sleep.stateInfo.state);
		assertEquals(1f, sleep.stateInfo.confidence, 1e-6f);
	}
}
