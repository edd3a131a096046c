package com.calraria.free;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The device's position as the app's location listener keeps it.
@RunWith(RobolectricTestRunner.class)
public class LocationServicesTest {

	private static Location fix(String provider, double latitude, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(-122.4200);
		location.setAccuracy(accuracy);
		return location;
	}

	@Test
	public void aLaterFixOfTheSameProviderReplacesABetterOneAndACoarserOtherDoesNot() {
		LocationServices services = LocationServices.getInstance();
		services.startListening(RuntimeEnvironment.getApplication());
		services.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 37.7700, 10));
		// the user moved on: the next GPS fix is a little less accurate
		services.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 37.7600, 12));
		assertEquals(37.7600, services.getLatitude(), 1e-9);
		services.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 37.7500, 300));
		assertEquals(37.7600, services.getLatitude(), 1e-9);
		services.stopListening();
	}
}
