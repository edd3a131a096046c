package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The analytics counters as the step counter feeds them (the service's accelerometer samples), and their reset.
@RunWith(RobolectricTestRunner.class)
public class AnalyticsParamsCodecTest {

	private static int count(FenronorServiceAnalyticsParams param) {
		return param.counts.get(param.key);
	}

	@Test
	public void theStepCounterCountsPeaksUntilTheCountersAreReset() {
		AnalyticsParamsCodec.resetValues();
		StepCounter steps = new StepCounter();
		steps.reset();
		for (int i = 0; i < 100; i++) {
			steps.processSample(null, 0, 0, 9.8f);
		}
		assertEquals(0, count(FenronorServiceAnalyticsParams.PEAKS_MEDIUM));
		assertEquals(0, steps.sendPendingAnalytics());

		// a shaken phone: a medium peak every second sample
		for (int i = 0; i < 100; i++) {
			steps.processSample(null, 0, 0, i % 2 == 0 ? 10.8f : 9.3f);
		}
		assertTrue(count(FenronorServiceAnalyticsParams.PEAKS_MEDIUM) > 0);
		assertEquals(1, steps.sendPendingAnalytics());
		assertEquals(1, count(FenronorServiceAnalyticsParams.PEAKS_HIGH_UNTRUSTED));

		// a flag is not set on a counter
		AnalyticsParamsCodec.setFlag(FenronorServiceAnalyticsParams.PEAKS_MEDIUM);
		assertNull(FenronorServiceAnalyticsParams.PEAKS_MEDIUM.flags.get("PEAKS_MEDIUM"));

		AnalyticsParamsCodec.resetValues();
		for (FenronorServiceAnalyticsParams param : FenronorServiceAnalyticsParams.values()) {
			assertEquals(param.key, 0, count(param));
		}
	}
}
