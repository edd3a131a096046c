// The host's geocoder: under Robolectric, Android's Geocoder answers from this stand-in for the
// device's geocoding service, which is not rebuilt. It knows the San Francisco street blocks of
// stubs/data/sf_blocks.csv (the file the stand-in lookup server reads): a point gives the nearest
// block's address, "<number> <street>" or "<street>" gives its point.
package com.calraria.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class HostGeocoder {

	private static List<String[]> blocks;

	static List<String[]> blocks() throws IOException {
		if (blocks == null) {
			List<String[]> rows = new ArrayList<>();
			for (String line : Files.readAllLines(Paths.get(System.getProperty("calraria.data", "stubs/data/sf_blocks.csv"))))
				rows.add(line.split(",", 8));
			blocks = rows.subList(1, rows.size());
		}
		return blocks;
	}

	private static double d(String[] block, int k) {
		return Double.parseDouble(block[k]);
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		String[] best = null;
		double bestDistance = Double.MAX_VALUE, bestF = 0;
		double scale = Math.cos(Math.toRadians(latitude));
		for (String[] block : blocks()) {
			double ax = d(block, 4) * scale, ay = d(block, 3), bx = d(block, 6) * scale, by = d(block, 5);
			double px = longitude * scale, py = latitude;
			double len = (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
			double f = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * (bx - ax) + (py - ay) * (by - ay)) / len));
			double distance = Math.hypot(ax + f * (bx - ax) - px, ay + f * (by - ay) - py);
			if (distance < bestDistance) {
				best = block;
				bestDistance = distance;
				bestF = f;
			}
		}
		List<Address> result = new ArrayList<>();
		// farther than about 500 m from every known block: nothing is known there
		if (best == null || bestDistance > 0.0045)
			return result;
		int number = (int) Math.round(d(best, 1) + bestF * (d(best, 2) - d(best, 1)));
		Address address = sanFrancisco(latitude, longitude);
		address.setAddressLine(0, number + " " + best[0]);
		result.add(address);
		return result;
	}

	@Implementation
	protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
			double upperRightLatitude, double upperRightLongitude) throws IOException {
		List<Address> result = new ArrayList<>();
		String text = name.trim().split(",")[0].trim();
		int number = -1;
		String[] words = text.split("\\s+", 2);
		if (words.length == 2 && words[0].matches("\\d+")) {
			number = Integer.parseInt(words[0]);
			text = words[1];
		}
		for (String[] block : blocks()) {
			if (!block[0].equalsIgnoreCase(text) || (number >= 0 && (number < d(block, 1) || number > d(block, 2))))
				continue;
			double f = number < 0 ? 0 : (number - d(block, 1)) / Math.max(1, d(block, 2) - d(block, 1));
			double latitude = d(block, 3) + f * (d(block, 5) - d(block, 3));
			double longitude = d(block, 4) + f * (d(block, 6) - d(block, 4));
			if (latitude < lowerLeftLatitude || latitude > upperRightLatitude || longitude < lowerLeftLongitude || longitude > upperRightLongitude)
				continue;
			Address address = sanFrancisco(latitude, longitude);
			address.setAddressLine(0, (number < 0 ? (int) d(block, 1) : number) + " " + block[0]);
			result.add(address);
			break;
		}
		return result;
	}

	private static Address sanFrancisco(double latitude, double longitude) {
		Address address = new Address(Locale.US);
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		address.setLocality("San Francisco");
		address.setAdminArea("California");
		address.setCountryName("United States");
		return address;
	}
}
