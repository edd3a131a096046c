package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;

import android.content.Context;
import android.os.PowerManager;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Timed events: an event is due after its minimum delay, and during each of its steps only while the conditions
 * of the step hold (bit 1 charging, bit 2 power save, read through the service's callback).
 */
@RunWith(RobolectricTestRunner.class)
public class DueEventSelectorTest {

	private static final long MINUTE = 60000L;

	@Test
	public void selectsDueEventsWhoseConditionsHold() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH);
		MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
		Field callback = MobilityService.class.getDeclaredField("callback");
		callback.setAccessible(true);
		DueEventSelector selector = new DueEventSelector(new WallClock(),
				new ConditionSet((MobilityServiceCallback) callback.get(service)));
		PowerManager power = (PowerManager) service.getSystemService(Context.POWER_SERVICE);

		final List<Long> fired = new ArrayList<Long>();
		BaseEvent.Builder builder = new BaseEvent.Builder("upload", new TimedUploader.TimeCallback() {
			@Override
			public void onElapsed(long id) {
				fired.add(id);
			}
		});
		builder.minDelay = 60 * MINUTE;
		builder.steps.add(new Pair<Long, Long>(3L, 60 * MINUTE)); // until 2 h: charging and power save
		builder.steps.add(new Pair<Long, Long>(1L, 60 * MINUTE)); // until 3 h: charging
		ListenerEvent event = builder.build();
		HashSet<BaseEvent> events = new HashSet<BaseEvent>();
		events.add(event);

		MobilityService.state.wasCharging = true;
		shadowOf(power).setIsPowerSaveMode(true);
		event.lastRun = System.currentTimeMillis() - 50 * MINUTE;
		assertTrue(selector.selectDue(events).isEmpty());

		event.lastRun = System.currentTimeMillis() - 90 * MINUTE;
		shadowOf(power).setIsPowerSaveMode(false);
		assertTrue(selector.selectDue(events).isEmpty());
		shadowOf(power).setIsPowerSaveMode(true);
		long before = System.currentTimeMillis();
		assertEquals(1, selector.selectDue(events).size());
		assertEquals(1, fired.size());
		assertEquals(1L, (long) fired.get(0));
		assertTrue(event.lastRun >= before);

		event.lastRun = System.currentTimeMillis() - 150 * MINUTE;
		shadowOf(power).setIsPowerSaveMode(false);
		MobilityService.state.wasCharging = false;
		assertTrue(selector.selectDue(events).isEmpty());
		MobilityService.state.wasCharging = true;
		assertEquals(1, selector.selectDue(events).size());

		// past the last step nothing is asked
		event.lastRun = System.currentTimeMillis() - 200 * MINUTE;
		MobilityService.state.wasCharging = false;
		assertEquals(1, selector.selectDue(events).size());
		assertEquals(3, fired.size());

		// a condition bit that no condition answers to
		ListenerEvent unknown = new BaseEvent.Builder("other", null).build();
		unknown.thresholds.put(Long.MAX_VALUE, 4L);
		HashSet<BaseEvent> others = new HashSet<BaseEvent>();
		others.add(unknown);
		try {
			selector.selectDue(others);
			throw new AssertionError("an unknown condition bit was accepted");
		} catch (IllegalStateException expected) {
		}
	}
}
