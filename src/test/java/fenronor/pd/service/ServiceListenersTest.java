package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import fenronor.pd.service.gpid.GPIDParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The service's listeners that run without hidden strings, on a service created as the manifest
// declares it: the fix listeners (PrimaryLocationListener, SecondaryLocationListener), the GPID result
// (GpidLookupListener), the headset proxy (HeadsetProxyListener).
@RunWith(RobolectricTestRunner.class)
public class ServiceListenersTest {

	private BluetoothHeadset headset;
	private MobilityService service;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(adapter.getRemoteDevice("00:11:22:AA:BB:CC"));
		shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
		service = Robolectric.buildService(MobilityService.class, new Intent(app, MobilityService.class)).create().get();
	}

	private static Location fix(String provider, double latitude, double longitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	@Test
	public void primaryFixesFillTheLocationStateAndPlaceholdersAreSkipped() {
		LocationListener primary = MobilityService.sensorState.primaryLocationListener;
		long updates = MobilityService.statistics.primaryLocationUpdates;

		Location first = fix(LocationManager.GPS_PROVIDER, 37.7750, -122.4190);
		first.setBearing(90);
		first.setAccuracy(8);
		primary.onLocationChanged(first);
		assertEquals(90f, MobilityService.locationState.bearing, 0);
		assertEquals(8f, service.callback.getAccuracy(), 0);

		// a fix without bearing and accuracy does not keep those of the fix before
		Location second = fix(LocationManager.GPS_PROVIDER, 37.7760, -122.4180);
		primary.onLocationChanged(second);
		assertEquals(0f, MobilityService.locationState.bearing, 0);
		assertEquals(0f, MobilityService.locationState.accuracy, 0);
		assertEquals(first.distanceTo(second), service.callback.getDistance(), 0.01f);
		assertFalse(service.callback.isStale());

		// placeholder and NaN coordinates are counted, not kept
		primary.onLocationChanged(fix(LocationManager.GPS_PROVIDER, -1000, -122.4190));
		primary.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 37.7770, Double.NaN));
		assertEquals(updates + 4, MobilityService.statistics.primaryLocationUpdates);
		assertSame(second, MobilityService.locationState.location);
		assertEquals(37.7760, MobilityService.locationState.latitude, 0);
		assertEquals(-122.4180, MobilityService.statistics.lastLongitude, 0);
		ArrayList<Location> history = MobilityService.getLocationHistory();
		assertSame(second, history.get(history.size() - 1));
	}

	@Test
	public void secondaryFixesAreKeptWhateverTheirCoordinates() {
		LocationListener secondary = MobilityService.sensorState.secondaryLocationListener;
		long updates = MobilityService.statistics.secondaryLocationUpdates;
		Location placeholder = fix(LocationManager.NETWORK_PROVIDER, -1000, -1000);
		secondary.onLocationChanged(placeholder);
		secondary.onLocationChanged((Location) null);
		assertEquals(updates + 2, MobilityService.statistics.secondaryLocationUpdates);
		assertSame(placeholder, MobilityService.locationState.secondaryLocation);
		ArrayList<Location> history = MobilityService.getLocationHistory();
		assertSame(placeholder, history.get(history.size() - 1));
	}

	@Test
	public void aFailedGpidLookupWaitsTwelveHoursAndUpToTenMore() {
		// the answer: none (lookup failed), blank (no GPID), or the GPID
		final List<String> results = new ArrayList<String>();
		GPIDParser.GPIDResultListener record = (status, gpid) -> results.add(status + " " + gpid);
		GPIDParser.parse(null, record);
		GPIDParser.parse(" \n", record);
		GPIDParser.parse(" 8f3a\n", record);
		assertEquals(Arrays.asList("EXCEPTION null", "NOT_FOUND null", "SUCCESS 8f3a"), results);

		MobilityService.state.nextGpidAttemptTime = 0;
		GPIDParser.parse("8f3a", new GpidLookupListener(service, 0));
		GPIDParser.parse("", new GpidLookupListener(service, 0));
		assertEquals(0, MobilityService.state.nextGpidAttemptTime);
		long before = System.currentTimeMillis();
		GPIDParser.parse(null, new GpidLookupListener(service, 0));
		long wait = MobilityService.state.nextGpidAttemptTime - before;
		assertTrue(wait >= 12 * AlarmManager.INTERVAL_HOUR);
		assertTrue(wait < 12 * AlarmManager.INTERVAL_HOUR + 600 * 60000L + 1000);
	}

	@Test
	public void theHeadsetProxyTellsWhetherAHeadsetIsConnected() {
		assertSame(headset, service.bluetoothHeadset);
		assertTrue(service.headsetConnected);
		HeadsetProxyListener listener = new HeadsetProxyListener(service);
		listener.onServiceConnected(BluetoothProfile.A2DP, Shadow.newInstanceOf(BluetoothA2dp.class));
		listener.onServiceDisconnected(BluetoothProfile.A2DP);
		assertSame(headset, service.bluetoothHeadset);
		listener.onServiceDisconnected(BluetoothProfile.HEADSET);
		assertNull(service.bluetoothHeadset);
	}
}
