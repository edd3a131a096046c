package fenronor.mobility.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The arithmetic of the accelerometer features: window statistics, magnitudes, peak prominences and widths,
 * and the class probabilities the pairwise model gives for a feature vector.
 */
public class FeatureExtractorTest {

	private static ArrayList<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	@Test
	public void statisticsOfAWindow() {
		SampleStatistics odd = new SampleStatistics(new double[] {3, 1, 2, 10, 4});
		assertEquals(3.0, odd.median(), 1e-9);
		assertEquals(4.0, odd.mean(), 1e-9);
		assertEquals(12.5, odd.variance(), 1e-9); // sample variance: 50 / (5 - 1)
		assertEquals(Math.sqrt(26.0), odd.rootMeanSquare(), 1e-9);
		assertEquals(1.0, odd.medianAbsoluteDeviation(), 1e-9); // deviations 0 2 1 7 1
		SampleStatistics even = new SampleStatistics(list(4.0, 1.0, 3.0, 2.0));
		assertEquals(2.5, even.median(), 1e-9);
		assertEquals(1.0, even.medianAbsoluteDeviation(), 1e-9); // deviations 1.5 1.5 0.5 0.5

		assertArrayEquals(new double[] {5, 13}, FeatureExtractor.magnitude(new double[] {3, 5}, new double[] {4, 12},
				new double[] {0, 0}), 1e-9);
		FeatureExtractor extractor = new FeatureExtractor();
		extractor.xAccel = new double[] {1, -1};
		extractor.yAccel = new double[] {2, -2};
		extractor.zAccel = new double[] {-1, 1};
		extractor.xStats = new SampleStatistics(extractor.xAccel);
		extractor.yStats = new SampleStatistics(extractor.yAccel);
		extractor.zStats = new SampleStatistics(extractor.zAccel);
		extractor.sampleCount = 2;
		// mean |dx dy dz| = 2 over sqrt(2 * 8 * 2)
		assertEquals(2.0 / Math.sqrt(32.0), extractor.crossMoment(), 1e-6);
	}

	@Test
	public void peakProminencesAndWidths() {
		// two peaks (2 at 10 ms, 1 at 30 ms) and the trough between them
		PeakWidthTracker tracker = new PeakWidthTracker();
		tracker.setData(new double[] {0, 10, 20, 30, 40}, new double[] {0, 2, 0, 1, 0});
		tracker.initBuffers();
		tracker.upIndices.addAll(list(1, 3));
		tracker.downIndices.add(2);
		tracker.sortedIndices.addAll(list(0, 1, 2, 3, 4));
		tracker.computeBounds(true, true);
		tracker.computeBounds(false, true);
		tracker.computeBounds(true, false);
		tracker.computeBounds(false, false);
		tracker.upPeakValues = PeakWidthTracker.pairwiseMaxKeys(tracker.upLowBounds, tracker.upLowBoundsRev);
		tracker.downPeakValues = PeakWidthTracker.pairwiseMinKeys(tracker.downLowBounds, tracker.downLowBoundsRev);
		tracker.computeUpWidths();
		tracker.computeDownWidths();
		tracker.computeDeltas();

		assertEquals(list(2.0, 1.0), tracker.upDeltas);
		assertEquals(list(10.0, 10.0), tracker.upWidths); // at half prominence
		assertEquals(list(1.0), tracker.downDeltas); // the lower neighbour peak bounds the trough
		assertEquals(list(7.5), tracker.downWidths);
		assertEquals(list(2.0, 1.0), tracker.upValues);
		assertEquals(list(10.0, 30.0), tracker.upSecondaryValues);

		// counts strictly above the limit
		assertEquals(1, PeakWidthTracker.countAbove(list(2.0, 1.0, 0.5), 1.0));
	}

	@Test
	public void classProbabilitiesOfAFullWindow() {
		PositionEstimator model = new PositionEstimator();
		model.setWindow(15);
		double[] probabilities = model.filter(new double[15]);
		assertEquals(5, probabilities.length);
		double sum = 0;
		for (double probability : probabilities) {
			assertTrue(probability > 0 && probability < 1);
			sum += probability;
		}
		assertEquals(1.0, sum, 1e-6);
	}
}
