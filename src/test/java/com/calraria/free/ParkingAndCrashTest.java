package com.calraria.free;

import static com.calraria.free.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.calraria.host.HostGeocoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

// Parking notifications through the manifest's receiver, crash reports.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
public class ParkingAndCrashTest {

	private Application app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void park(double lat, double lon) {
		app.sendBroadcast(new Intent("fenronor.pd.service.intent.PARKING_EVENT").setPackage(app.getPackageName()).putExtra("Lat", lat).putExtra("Long", lon));
	}

	@Test
	public void parkingPostsOneNotificationWhenTimesAreKnownAndDepartureRemovesIt() throws Exception {
		// the 1000 block of Market Street has no known cleaning: no notification
		park(37.78061, -122.41271);
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());

		park(37.77050, -122.41960);
		assertTrue(waitFor(() -> notifications.size() == 1));
		Notification posted = notifications.getNotification(4932);
		assertEquals(app.getString(R.string.park_event_title), shadowOf(posted).getContentTitle().toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getStringExtra("Address").contains("Mission Street"));
		assertEquals(StreetCleaningServer.getInstance().strippedAnswer(open.getStringExtra("Address")), open.getStringExtra("Clean Times"));

		app.sendBroadcast(new Intent("fenronor.pd.service.intent.DEPART_EVENT").setPackage(app.getPackageName()));
		assertTrue(waitFor(() -> notifications.size() == 0));

		// in the park no address is known: no notification, and the location updates stop
		park(37.77000, -122.48000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void anUncaughtExceptionReachesTheCrashReportServer() throws Exception {
		File reports = new File(AppTestSupport.DATA, "crash_reports.jsonl");
		// the platform's handler, which ends the process: it gets the exception after the report is sent
		boolean[] passedOnAfterTheReport = { false };
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOnAfterTheReport[0] = read(reports).contains(e.getMessage()));
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("map screen test crash");
		});
		thread.start();
		thread.join();
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertTrue(passedOnAfterTheReport[0]);
		assertTrue(waitFor(() -> reports.exists() && read(reports).contains("map screen test crash")));
		String report = read(reports);
		for (String field : new String[] { "\"userID\"", "\"version\": \"1.0\"", "\"date\"", "\"package\": \"com.calraria.free\"", "\"phone\"", "\"android\"" })
			assertTrue(field, report.contains(field));
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void secondsAreShownAsHoursAndMinutes() {
		assertEquals("01:02", ParkingEventReceiver.seconds2HoursMinutes(3725));
		assertEquals("00:00", ParkingEventReceiver.seconds2HoursMinutes(59));
		assertEquals("10:10", ParkingEventReceiver.seconds2HoursMinutes(36600));
		assertEquals("100:00", ParkingEventReceiver.seconds2HoursMinutes(360000));
	}
}
