package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

// Home and work learning: of the stored Wi-Fi clusters, home is the one whose networks were seen
// most between 0 and 6 o'clock, work the one seen most between 11 and 16 o'clock.
public class PlaceLearningTest {

	private final HashMap<String, Map<Integer, Integer>> sightingsByHour = new HashMap<>();

	private void seen(String ssid, int... hourAndCount) {
		Map<Integer, Integer> byHour = new HashMap<>();
		for (int i = 0; i < hourAndCount.length; i += 2)
			byHour.put(hourAndCount[i], hourAndCount[i + 1]);
		sightingsByHour.put(ssid, byHour);
	}

	private static SampleBatch cluster(int id, String... ssids) {
		return new SampleBatch(id, new ArrayList<>(Arrays.asList(ssids)));
	}

	@Test
	public void homeIsTheClusterSeenMostAtNightAndWorkTheOneSeenMostAtMidday() {
		SampleBatch flat = cluster(1, "flat", "neighbour");
		SampleBatch office = cluster(2, "office");
		SampleBatch cafe = cluster(3, "cafe");
		seen("flat", 0, 3, 5, 2, 12, 1);
		seen("neighbour", 3, 2);
		seen("office", 11, 4, 15, 3, 2, 1);
		seen("cafe", 6, 50, 10, 50, 16, 50, 23, 50);
		ArrayList<SampleBatch> places = LocationClusterer.pickTopClusters(sightingsByHour,
				new ArrayList<>(Arrays.asList(cafe, office, flat)));
		assertEquals(2, places.size());
		assertSame(flat, places.get(0));
		assertSame(office, places.get(1));
		assertEquals(1, places.get(0).count);

		// networks never seen in those hours give no place
		sightingsByHour.clear();
		seen("cafe", 8, 9);
		places = LocationClusterer.pickTopClusters(sightingsByHour, new ArrayList<>(Arrays.asList(cafe, flat)));
		assertNull(places.get(0));
		assertNull(places.get(1));
	}
}
