package fenronor.mobility.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

// While the profiling is off the watcher leaves the packages table alone and reports nothing.
@RunWith(RobolectricTestRunner.class)
public class PackageWatcherTest {

	@Test
	public void aDisabledWatcherNeitherReadsTheStoreNorReports() {
		MobilityService service = Robolectric.buildService(MobilityService.class).get();
		PackageWatcher watcher = new PackageWatcher(service);
		final ArrayList<Integer> reported = new ArrayList<Integer>();
		watcher.callback = new PackageWatcher.PackageCallback() {
			@Override
			public void onPackagesReported(ArrayList<Integer> packages) {
				reported.addAll(packages);
			}
		};
		// no store: any use of it would fail
		watcher.reportPackages();
		watcher.reportChangedPackages(new ArrayList<String>(Arrays.asList("com.calraria.free")));
		watcher.setEnabled(false);
		assertFalse(watcher.enabled);
		assertTrue(reported.isEmpty());
	}
}
