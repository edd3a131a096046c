package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.util.Pair;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.common.Polygon;
import fenronor.pd.service.api.poi.EmptyPoi;
import fenronor.pd.service.api.poi.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// POI detection: the polygons a fix is scored against, the score of a fix, and the choice of
// the current POI out of the last minutes' scores; the distance the speed-camera alert rests on.
@RunWith(RobolectricTestRunner.class)
public class PoiDetectionTest {

	private static Polygon polygon(double... latLon) {
		List<Point> points = new ArrayList<>();
		for (int i = 0; i < latLon.length; i += 2)
			points.add(new Point(latLon[i], latLon[i + 1]));
		return Polygon.Builder().addVerticesArray(points).close().build();
	}

	private static POI poi(long id, Polygon area) {
		return new POI(id, "name", "address", "country", "amenity", "cafe", area, new Point(), true, 1);
	}

	@Test
	public void aPointIsInsideOnlyWithinTheRing() {
		// an L: the square 0..2 x 0..2 without its upper right quarter
		Polygon l = polygon(0, 0, 0, 2, 1, 2, 1, 1, 2, 1, 2, 0);
		assertTrue(l.contains(new Point(0.5, 1.5)));
		assertTrue(l.contains(new Point(1.5, 0.5)));
		assertFalse(l.contains(new Point(1.5, 1.5)));  // the notch, inside the bounding box
		assertFalse(l.contains(new Point(2.5, 0.5)));  // outside the bounding box
		assertFalse(l.contains(new Point(0.5, -0.1)));

		BoundingBox box = new BoundingBox();
		box.min = new Point(37.7, -122.5);
		box.max = new Point(37.8, -122.4);
		assertTrue(box.contains(new Point(37.75, -122.45)));
		assertTrue(box.contains(new Point(37.8, -122.4)));
		assertFalse(box.contains(new Point(37.75, -122.55)));
		assertFalse(box.contains(new Point(37.85, -122.45)));
	}

	private static Map<POI, Float> score(Location fix, POI... pois) {
		final List<Map<POI, Float>> results = new ArrayList<>();
		final long[] time = new long[1];
		PoiScoreTask task = new PoiScoreTask(new DetectionToken(), fix, new ArrayList<>(Arrays.asList(pois)),
				(scored, timestamp) -> { results.add(scored); time[0] = timestamp; });
		task.executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(fix.getTime(), time[0]);
		return results.get(0);
	}

	private static Location fix(double lat, double lon, float accuracy) {
		Location fix = new Location("gps");
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(1234567L);
		return fix;
	}

	@Test
	public void aFixScoresTheShareOfItsAccuracyCircleInsideEachPoi() {
		POI block = poi(1, polygon(37.770, -122.43, 37.780, -122.43, 37.780, -122.41, 37.770, -122.41));
		POI far = poi(2, polygon(38.0, -122.0, 38.1, -122.0, 38.1, -121.9));

		Map<POI, Float> scored = score(fix(37.775, -122.42, 10), block, far);
		assertEquals(1, scored.size());
		assertEquals(1f, scored.get(block), 1e-6f);

		// 100 m from the fix is 0.000904 degrees: 11 of the 16 circle points and the centre (4) are in
		assertEquals(0.75f, score(fix(37.7705, -122.42, 100), block).get(block), 1e-6f);
		// the centre is out, 5 circle points are in
		assertEquals(0.25f, score(fix(37.7695, -122.42, 100), block).get(block), 1e-6f);
		assertTrue(score(fix(37.7685, -122.42, 100), block).isEmpty());
	}

	private static Pair<POI, Float> best(Object... poiAndWeights) {
		HashMap<POI, List<Float>> samples = new HashMap<>();
		for (int i = 0; i < poiAndWeights.length; i += 2)
			samples.put((POI) poiAndWeights[i], Arrays.asList((Float[]) poiAndWeights[i + 1]));
		return WeightedPoi.pickBestPoi(samples);
	}

	@Test
	public void theBestPoiHasTheHighestMeanWeightDiscountedWhenSeenOnlyOnceOrTwice() {
		POI a = poi(5, null), b = poi(3, null);
		Pair<POI, Float> best = best(a, new Float[] {1f}, b, new Float[] {0.9f, 0.9f});
		assertEquals(3, best.first.getId());
		assertEquals(0.81f, best.second, 1e-6f);
		assertEquals(5, best(a, new Float[] {1f, 1f, 0.7f}, b, new Float[] {0.9f, 0.9f}).first.getId());

		// equal weights: the lower id wins
		assertEquals(3, best(a, new Float[] {0.5f, 0.5f, 0.5f}, b, new Float[] {0.5f, 0.5f, 0.5f}).first.getId());

		// any POI beats the empty one; without a POI the empty one keeps its own weight, else 1
		assertEquals(5, best(new EmptyPoi(), new Float[] {1f, 1f, 1f}, a, new Float[] {0.2f, 0.2f, 0.2f}).first.getId());
		best = best(new EmptyPoi(), new Float[] {0.5f});
		assertTrue(best.first.isEmptyPoi());
		assertEquals(0.4f, best.second, 1e-6f);
		best = best();
		assertTrue(best.first.isEmptyPoi());
		assertEquals(1f, best.second, 1e-6f);
	}

	@Test
	public void cameraDistancesAreGreatCircleMetres() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH);
		MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
		PoiIndex cameras = new PoiIndex(service, "no camera file");
		// 0.01 degree of latitude, and of longitude at 37.77 degrees north, on a 6371 km sphere
		assertEquals(1111.95, PoiIndex.distanceMeters(cameras.new Coordinates(37.77, -122.42), cameras.new Coordinates(37.78, -122.42)), 0.05);
		assertEquals(878.97, PoiIndex.distanceMeters(cameras.new Coordinates(37.77, -122.42), cameras.new Coordinates(37.77, -122.41)), 0.05);
		// a camera counts within 500 m
		assertTrue(PoiIndex.distanceMeters(cameras.new Coordinates(37.77, -122.42), cameras.new Coordinates(37.7744, -122.42)) < PoiIndex.minDistance);
		assertFalse(PoiIndex.distanceMeters(cameras.new Coordinates(37.77, -122.42), cameras.new Coordinates(37.7746, -122.42)) < PoiIndex.minDistance);
		// no camera file: no camera near
		assertFalse(cameras.isNear(37.77, -122.42, 100));
	}
}
