package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.calraria.free.MainActivity;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

// The app's contract with the service, as the manifest joins them: the host hands the intents the app
// starts to the service, and the service's broadcasts reach the app's receivers.
@RunWith(RobolectricTestRunner.class)
public class MobilityServiceTest {

	private Application app;
	private ServiceController<MobilityService> service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
	}

	// What the host does with a service intent the app started
	private void handOn(Intent intent) {
		if (service == null)
			service = Robolectric.buildService(MobilityService.class, intent).create();
		service.withIntent(intent).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> sent = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (action.equals(intent.getAction()))
				sent.add(intent);
		return sent;
	}

	private static Location spot(double lat, double lon) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}

	@Test
	public void parkingUpdateAnswersTheMapWithTheSpotOrMinus1000() {
		MainActivity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(app).getNextStartedService();
		Intent ask = shadowOf(app).getNextStartedService();
		assertEquals("fenronor.pd.service.GET_PARKING_UPDATE", ask.getAction());
		handOn(ask);
		Intent none = broadcasts("fenronor.pd.service.intent.PARKING_UPDATE").get(0);
		assertEquals(app.getPackageName(), none.getPackage());
		assertEquals(-1000, none.getDoubleExtra("Lat", 0), 0);
		assertEquals(-1000, none.getDoubleExtra("Long", 0), 0);
		MapView mapView = map.findViewById(com.calraria.free.R.id.mapView);
		assertEquals(2, mapView.getOverlays().size());

		MobilityService.publishLocation(spot(37.7705, -122.4196));
		shadowOf(Looper.getMainLooper()).idle();
		Intent parked = broadcasts("fenronor.pd.service.intent.PARKING_EVENT").get(0);
		assertEquals(37.7705, parked.getDoubleExtra("Lat", 0), 1e-9);
		assertTrue(shadowOf(app).hasReceiverForIntent(parked));

		handOn(new Intent(ask));
		Intent update = broadcasts("fenronor.pd.service.intent.PARKING_UPDATE").get(1);
		assertEquals(37.7705, update.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(-122.4196, update.getDoubleExtra("Long", 0), 1e-9);
		assertTrue(update.getLongExtra("Duration", -1) >= 0);
		assertTrue(shadowOf(app).getReceiversForIntent(update).stream().anyMatch(r -> r instanceof MainActivity.IncomingReceiver));

		MobilityService.sendEvent(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, broadcasts("fenronor.pd.service.intent.DEPART_EVENT").size());
		handOn(new Intent(ask));
		assertEquals(-1000, broadcasts("fenronor.pd.service.intent.PARKING_UPDATE").get(2).getDoubleExtra("Lat", 0), 0);
	}

	@Test
	public void optOutSilencesTheEventsAndStopStopsTheService() {
		handOn(new Intent("fenronor.pd.service.GET_PARKING_UPDATE"));
		app.getSharedPreferences("FENRONOR_DATA", 0).edit().putBoolean("parking_notification", true).commit();
		MobilityService.publishLocation(spot(37.78, -122.41));
		MobilityService.sendEvent(8);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcasts("fenronor.pd.service.intent.PARKING_EVENT").isEmpty());
		assertTrue(broadcasts("fenronor.pd.service.intent.DEPART_EVENT").isEmpty());

		handOn(new Intent("fenronor.pd.service.StopMobilityService"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
