package com.calraria.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// The consent notice and the terms of use, from the manifest's launcher activity.
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

	private static AlertDialog answer(Class<? extends Activity> screen, String title, int button, Activity[] shown) {
		shown[0] = Robolectric.buildActivity(screen).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void consentIsAskedUntilAgreedThenLeadsToTheTerms() {
		Activity[] shown = new Activity[1];
		answer(StreetCleaningMapActivity.class, "Important Notice!", DialogInterface.BUTTON_NEGATIVE, shown);
		assertTrue(shown[0].isFinishing());
		assertNull(shadowOf(shown[0]).getNextStartedActivity());

		answer(StreetCleaningMapActivity.class, "Important Notice!", DialogInterface.BUTTON_POSITIVE, shown);
		Intent next = shadowOf(shown[0]).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(StreetCleaningMapActivity.COLLECT_AGREE, false));

		// agreed: the next launch goes straight on, without the notice
		ShadowDialog.reset();
		Activity again = Robolectric.buildActivity(StreetCleaningMapActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(NoticeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsAreAskedUntilAcceptedThenOpenTheMap() {
		Activity[] shown = new Activity[1];
		answer(NoticeActivity.class, "Terms of use", DialogInterface.BUTTON_NEGATIVE, shown);
		assertTrue(shown[0].isFinishing());
		assertNull(shadowOf(shown[0]).getNextStartedActivity());

		answer(NoticeActivity.class, "Terms of use", DialogInterface.BUTTON_POSITIVE, shown);
		assertEquals(MainActivity.class.getName(), shadowOf(shown[0]).getNextStartedActivity().getComponent().getClassName());

		ShadowDialog.reset();
		Activity again = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean(NoticeActivity.PREF_BOOL_FIRST_RUN, true));
	}

	@Test
	public void firstRunAfterAcceptReportsUsageEventsOnce() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(37.7750);
		fix.setLongitude(-122.4190);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		Activity[] shown = new Activity[1];
		answer(NoticeActivity.class, "Terms of use", DialogInterface.BUTTON_POSITIVE, shown);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(Arrays.asList("tracking com.calraria.free key YOUR_APPSFLYER_KEY", "event InSF ", "event DriverUse "), appsFlyer());

		// a later run: through the terms screen again, without its dialog; tracking only
		Robolectric.buildActivity(NoticeActivity.class).setup();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(4, appsFlyer().size());
		assertEquals("tracking com.calraria.free key YOUR_APPSFLYER_KEY", appsFlyer().get(3));
	}

	private static List<String> appsFlyer() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer"))
			events.add(item.msg);
		return events;
	}
}
