package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The step counter's arithmetic, fed as the service feeds it (one accelerometer sample at a time). Movement
 * that fills the window (amplitudes adding up to 60) goes on to LocationTracker.setSecondary, which dies on
 * hidden strings, so these windows stay below that.
 */
@RunWith(RobolectricTestRunner.class)
public class StepCounterTest {

	private static StepCounter counter() {
		StepCounter steps = new StepCounter();
		steps.reset();
		return steps;
	}

	// Alternates high and low accelerations (m/s2 above gravity) along z
	private static StepCounter swing(StepCounter steps, float high, float low, int cycles) {
		for (int i = 0; i < cycles; i++) {
			steps.processSample(null, 0, 0, 9.8f + high);
			steps.processSample(null, 0, 0, 9.8f + low);
		}
		return steps;
	}

	private static void feed(StepCounter steps, float x, float y, int samples) {
		for (int i = 0; i < samples; i++) {
			steps.processSample(null, x, y, 0);
		}
	}

	@Test
	public void swingsOverThreeAreStepsForSeventyFiveSamples() {
		// the first swing starts from 0, the next ones from the last low
		StepCounter steps = swing(counter(), 1.55f, -1.55f, 5);
		assertEquals(4, steps.getStepCount());
		assertEquals(1, steps.getPeakCount());
		steps = swing(counter(), 1.45f, -1.45f, 5);
		assertEquals(0, steps.getStepCount());
		assertEquals(5, steps.getPeakCount());
		steps = swing(counter(), 0.15f, -0.15f, 5);
		assertEquals(0, steps.getPeakCount());
		assertEquals(4, steps.smallStepCount);

		steps = swing(counter(), 5f, -2f, 5);
		assertEquals(5, steps.getStepCount());
		// each step leaves the window 75 samples after its low (samples 1, 3, .. 9)
		for (int i = 10; i < 77; i++) {
			steps.processSample(null, 0, 0, 9.8f);
		}
		assertEquals(4, steps.getStepCount());
		for (int i = 77; i < 85; i++) {
			steps.processSample(null, 0, 0, 9.8f);
		}
		assertEquals(0, steps.getStepCount());
	}

	@Test
	public void turnedAndStableOrientation() {
		// gravity moving from y to x: turned once 9 of the last 16 samples show it on both axes
		StepCounter steps = counter();
		feed(steps, 0, 9.8f, 8);
		feed(steps, 9.8f, 0, 8);
		assertFalse(StepCounter.isActive());
		assertEquals(0, steps.lastUpdate);
		feed(steps, 9.8f, 0, 1);
		assertTrue(StepCounter.isActive());
		assertTrue(steps.lastUpdate > 0);

		// stable: 10 samples in a row whose last 16 values on one axis are all over 7, or all under -7
		steps = counter();
		feed(steps, 0, 9.8f, 24);
		assertFalse(StepCounter.isStable());
		feed(steps, 0, 9.8f, 1);
		assertTrue(StepCounter.isStable());
		feed(steps, 0, 5f, 1);
		assertFalse(StepCounter.isStable());
		steps = counter();
		feed(steps, -9.8f, 0, 24);
		assertFalse(StepCounter.isStable());
		feed(steps, -9.8f, 0, 1);
		assertTrue(StepCounter.isStable());
	}
}
