package com.calraria.free;

import static com.calraria.free.AppTestSupport.touch;
import static com.calraria.free.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.calraria.host.HostGeocoder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

// The map screen and the jobs started from it, as the launch flow opens it.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class MapScreenTest {

	private ActivityController<MainActivity> screen;
	private MapView map;

	@Before
	public void open() throws Exception {
		AppTestSupport.startServer();
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		map = screen.get().findViewById(R.id.mapView);
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private Object infoWindow() throws Exception {
		Object window = field(screen.get(), "infoWindow");
		return map.getOverlays().contains(window) ? window : null;
	}

	private boolean lookupDone() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return !(dialog instanceof ProgressDialog && dialog.isShowing());
	}

	@Test
	public void opensAtTheSavedPositionWithMarkerAndHint() {
		assertEquals(new GeoPoint(37775135, -122419265), map.getMapCenter());
		assertEquals("Drag, tap or long press to check for street cleaning", ShadowToast.getTextOfLatestToast());
		assertEquals(2, map.getOverlays().size());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("fenronor.pd.service.MobilityService", service.getAction());
		assertEquals("fenronor.pd.service.GET_PARKING_UPDATE", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());

		map.getController().animateTo(map.getProjection().fromPixels(10, 10));
		touch(map, 100, 100, 100, 100, 100);
		assertTrue(lookupDoneAfter());
		screen.pause().stop().destroy();
		MapView reopened = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.mapView);
		assertEquals(37.775, reopened.getMapCenter().getLatitudeE6() / 1e6, 0.001);
		assertNotEquals(new GeoPoint(37775135, -122419265), reopened.getMapCenter());
	}

	private boolean lookupDoneAfter() {
		try {
			return waitFor(this::lookupDone);
		} catch (InterruptedException e) {
			return false;
		}
	}

	@Test
	public void settingsOpenFromButtonAndMenuAndTheOptOutDrivesTheService() {
		screen.get().findViewById(R.id.SettingsButton).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		screen.get().onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		CheckBoxPreference optOut = (CheckBoxPreference) settings.findPreference("parking_notification");
		optOut.getOnPreferenceChangeListener().onPreferenceChange(optOut, true);
		assertTrue(settings.getSharedPreferences("FENRONOR_DATA", 0).getBoolean("parking_notification", false));
		Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("fenronor.pd.service.StopMobilityService", stop.getAction());
		assertEquals("fenronor.pd.service.MobilityService", stop.getComponent().getClassName());

		optOut.getOnPreferenceChangeListener().onPreferenceChange(optOut, false);
		assertFalse(settings.getSharedPreferences("FENRONOR_DATA", 0).getBoolean("parking_notification", true));
		assertEquals("fenronor.pd.service.MobilityService", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
	}

	private void search(String address, boolean keyboard) {
		AutoCompleteTextView box = screen.get().findViewById(R.id.addressSearchEdit);
		box.setText(address);
		if (keyboard)
			box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		else
			screen.get().findViewById(R.id.searchButton).performClick();
		assertTrue(lookupDoneAfter());
	}

	@Test
	public void addressSearchSuggestsStreetsAndMovesTheMapOrSaysSorry() throws Exception {
		AutoCompleteTextView box = screen.get().findViewById(R.id.addressSearchEdit);
		final int[] found = { -1 };
		((android.widget.Filterable) box.getAdapter()).getFilter().filter("Valen", count -> found[0] = count);
		assertTrue(waitFor(() -> found[0] >= 0));
		assertEquals(1, found[0]);
		assertEquals("Valencia Street", box.getAdapter().getItem(0));

		search("1200 Market Street", false);
		assertEquals(37.7786, map.getMapCenter().getLatitudeE6() / 1e6, 0.0005);
		search("300 Valencia Street", true);
		assertEquals(37.7661, map.getMapCenter().getLatitudeE6() / 1e6, 0.0005);
		GeoPoint before = map.getMapCenter();

		search("1 Nowhere Street", false);
		AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("I am sorry...", shadowOf(sorry).getTitle().toString());
		assertEquals(before, map.getMapCenter());
		sorry.dismiss();
		search("", true);
		assertEquals("I am sorry...", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void myLocationWaitsForAFixBetterThan45m() throws Exception {
		screen.get().findViewById(R.id.gpsButton).performClick();
		LocationManager manager = (LocationManager) screen.get().getSystemService(Context.LOCATION_SERVICE);
		Location rough = new Location(LocationManager.GPS_PROVIDER);
		rough.setLatitude(37.7600);
		rough.setLongitude(-122.4300);
		rough.setAccuracy(120);
		shadowOf(manager).simulateLocation(rough);
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		Location fine = new Location(rough);
		fine.setLatitude(37.7700);
		fine.setAccuracy(12);
		shadowOf(manager).simulateLocation(fine);
		assertTrue(lookupDoneAfter());
		assertTrue(lookupDoneAfter());
		assertEquals(-122430000, map.getMapCenter().getLongitudeE6());
	}

	@Test
	public void tapPressAndDragLookUpStreetCleaningAndATapHidesTheWindow() throws Exception {
		touch(map, 160, 140, 160, 140, 100);
		assertTrue(lookupDoneAfter());
		Object window = infoWindow();
		String address = (String) field(window, "address");
		assertTrue(address, address.endsWith(" , San Francisco , California , United States"));
		assertEquals(StreetCleaningServer.getInstance().strippedAnswer(address), field(window, "cleaningTimes"));
		assertTrue(screen.get().findViewById(R.id.SendFeedbackButton).isEnabled());

		touch(map, 160, 140, 160, 140, 100);
		assertEquals(null, infoWindow());

		// a long press on a block the server knows no cleaning for
		map.getController().animateTo(new GeoPoint(37780600, -122412700));
		touch(map, 150, 130, 152, 132, 1000);
		assertTrue(lookupDoneAfter());
		assertEquals("No known street cleaning on this block", field(infoWindow(), "cleaningTimes"));

		// drag the marker 100 px right and 60 px down: the lookup is at the drop point
		android.graphics.Point at = map.getProjection().toPixels(new GeoPoint((int) ((double) field(screen.get(), "m_latitude") * 1e6),
				(int) ((double) field(screen.get(), "m_longitude") * 1e6)), null);
		touch(map, at.x, at.y - 10, at.x + 100, at.y + 50, 600);
		assertTrue(lookupDoneAfter());
		assertEquals(map.getProjection().fromPixels(at.x + 100, at.y + 50).getLatitudeE6(), (int) Math.round((double) field(screen.get(), "m_latitude") * 1e6));
		assertTrue(infoWindow() != null);

		// in the park no address is known: the sorry dialog, not the last block's window
		map.getController().animateTo(new GeoPoint(37770000, -122480000));
		touch(map, 150, 130, 152, 132, 1000);
		assertTrue(lookupDoneAfter());
		assertEquals("I am sorry...", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertEquals(null, infoWindow());
	}

	@Test
	public void feedbackPostsACorrectionThatTheNextLookupShows() throws Exception {
		search("1510 Market Street", false);
		touch(map, 160, 140, 160, 140, 100);
		assertTrue(lookupDoneAfter());
		String address = (String) field(infoWindow(), "address");

		screen.get().findViewById(R.id.SendFeedbackButton).performClick();
		Dialog feedback = ShadowDialog.getLatestDialog();
		assertEquals(address, ((TextView) feedback.findViewById(R.id.FeedbackAddressTextView)).getText().toString());
		assertEquals(StreetCleaningServer.getInstance().strippedAnswer(address),
				((TextView) feedback.findViewById(R.id.FeedbackCleaningTimesTextView)).getText().toString());
		((EditText) feedback.findViewById(R.id.FeedbackEditText)).setText("Sat 6am-8am both sides");
		feedback.findViewById(R.id.SendFeedbackButton).performClick();
		assertEquals("Thank you!", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(waitFor(() -> StreetCleaningServer.getInstance().strippedAnswer(address).equals("Sat 6am-8am both sides")));
	}

	@Test
	public void parkingUpdateShowsTheCarAndIgnoresUnknownSpots() throws Exception {
		// the screen stopped and started again (the user came back to it): each update still arrives once
		screen.pause().stop().restart().resume();
		Intent update = new Intent("fenronor.pd.service.intent.PARKING_UPDATE").setPackage(screen.get().getPackageName());
		screen.get().sendBroadcast(new Intent(update).putExtra("Lat", -1000d).putExtra("Long", -1000d).putExtra("Duration", 0L));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, map.getOverlays().size());
		assertEquals(1, ShadowLog.getLogsForTag("SF").size());

		screen.get().sendBroadcast(update.putExtra("Lat", 37.7705).putExtra("Long", -122.4196).putExtra("Duration", 600L));
		assertTrue(waitFor(() -> map.getOverlays().size() == 4));
		assertEquals(new GeoPoint(37770500, -122419600), map.getMapCenter());
		assertTrue(((String) field(infoWindow(), "address")).contains("Mission Street"));
	}

}
