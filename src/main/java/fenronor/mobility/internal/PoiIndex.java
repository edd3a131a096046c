/*
 * Loads point records from one or more files into an in-memory list, keeps a copy sorted by
 * latitude, and answers proximity queries against it. The constructor clears the list and calls
 * loadFiles. loadFiles reads each file's bytes through readFile and hands the text to
 * parseRecords, which appends to points and rebuilds sortedPoints from the whole list. isNear and
 * SpeedAlert read sortedPoints, which stays null until a file has been parsed. distanceMeters is a
 * static great-circle helper shared with SpeedAlert.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public final class PoiIndex {
	/**
	 * Radius in metres within which SpeedAlert considers a record; it is public, static and
	 * mutable, so a change affects every instance.
	 */
	public static double minDistance = 500.0D;
	/**
	 * Margin in metres used by isNear: a point counts as near when its distance minus the caller's
	 * radius is below this value.
	 */
	private static double alertDistance = 4000.0D;

	ArrayList<PoiRecord> points = new ArrayList<>();
	PoiRecord[] sortedPoints = null;
	private boolean ready = false;
	private boolean busy = false;
	private int[] cachedIndices = null;
	private boolean dirty = false;
	private Context context;
	String[] sourceFiles;

	public PoiIndex(MobilityService service, String... files) {
		this.context = service;
		this.sourceFiles = files;
		if (this.points != null) {
			this.points.clear();
		}
		loadFiles(this.sourceFiles);
	}

	/**
	 * Appends to points rather than replacing them, so calling it again without clearing first
	 * duplicates records; SpeedAlert.reload clears first. A file that readFile returns as null is
	 * skipped.
	 */
	public final ArrayList<PoiRecord> loadFiles(String... paths) {
		for (String path : paths) {
			byte[] data = readFile(path);

			if (data != null
					&& (MobilityService.featureFlags & MobilityService.speedAlertFlag) > 0) {
				parseRecords(new String(data));
			}
		}
		return this.points;
	}

	private void parseRecords(String raw) {
		String[] lines = raw.split(new String(
				new char[] {(char) ("".toCharArray()[0] - 107)}).intern());
		for (int i = 0; i < lines.length; ++i) {
			// Lines under 10 characters, such as blank trailing lines, are ignored before any
			// field parsing.
			if (lines[i].length() < 10) {
				continue;
			}

			PoiRecord record = new PoiRecord(lines[i]);

			// Records lying at the origin are skipped.
			boolean withinBounds = Math.abs(0.0 - record.latitude) <= PoiRecord.tolerance;
			// Both coordinates must be within tolerance (0.0225 degrees) of zero to drop a record:
			// (0.01, -0.02) is skipped, (0.01, 0.03) is kept. Records whose first fields failed to
			// parse keep 0, 0 and are dropped here too.
			if (withinBounds) {
				withinBounds = Math.abs(0.0 - record.longitude) <= PoiRecord.tolerance;
			}

			if (withinBounds) {
				continue;
			}

			this.points.add(record);
		}

		// Rebuilt from the full list after every parse, so sortedPoints covers the records of all
		// files loaded so far.
		this.sortedPoints = new PoiRecord[this.points.size()];
		this.points.toArray(this.sortedPoints);

		// Orders by ascending latitude; equal latitudes keep list order because Arrays.sort on
		// objects is stable.
		Arrays.sort(this.sortedPoints, new Comparator() {
			@Override
			public final int compare(Object a, Object b) {
				PoiRecord pointA = (PoiRecord) a;
				PoiRecord pointB = (PoiRecord) b;
				if (pointA.latitude < pointB.latitude) {
					return -1;
				}
				if (pointB.latitude < pointA.latitude) {
					return 1;
				}
				return 0;
			}
		});
	}

	private byte[] readFile(String filename) {
		byte[] bytes = null;
		// Any exception, such as a missing file or an unknown host package, is swallowed, so the
		// caller just gets no data for that file.
		try {
			FileInputStream input;
			// The host app reads its own private files; otherwise the file comes from the host
			// package's private storage through a package context.
			if (MobilityService.isHostApp) {
				input = this.context.openFileInput(filename);
			} else {
				input = this.context
						.createPackageContext(MobilityService.hostPackageName, 0)
						.openFileInput(filename);
			}
			try {
				bytes = new byte[input.available()];
				input.read(bytes);
			} finally {
				input.close();
			}
		} catch (Exception ignored) {
		}
		return bytes;
	}

	/**
	 * Spherical law of cosines on a sphere of radius 6371000 m, with degrees converted to radians.
	 * Example: two points one degree apart on the same meridian give acos(cos 1°) = 0.017453 rad,
	 * about 111195 m.
	 */
	public static double distanceMeters(Coordinates a, Coordinates b) {
		double latA = a.latitude / 180.0 * Math.PI;
		double latB = b.latitude / 180.0 * Math.PI;
		double lonA = a.longitude / 180.0 * Math.PI;
		double lonB = b.longitude / 180.0 * Math.PI;

		double earthRadius = 6371000.0;

		double distance = Math.acos(Math.cos(latA) * Math.cos(latB) * Math.cos(lonB - lonA)
				+ Math.sin(latA) * Math.sin(latB))
				* earthRadius;
		return StrictMath.abs(distance);
	}

	/**
	 * Scans sortedPoints in order and returns true at the first point whose distance minus radius
	 * is under alertDistance; with radius 500 and distance 4300, 3800 < 4000 gives true. Returns
	 * false when nothing was loaded or no point qualifies.
	 */
	public final boolean isNear(double lat, double lon, double radius) {
		Coordinates userLocation = new Coordinates(lon, lat);
		Coordinates currentPoint = new Coordinates(0.0, 0.0);

		if (this.sortedPoints != null) {
			boolean near = false;

			for (int i = 0; i < this.sortedPoints.length; ++i) {
				currentPoint.latitude = this.sortedPoints[i].longitude;

				currentPoint.longitude = this.sortedPoints[i].latitude;
				near = distanceMeters(userLocation, currentPoint) - radius < alertDistance;

				if (near) {
					return near;
				}
			}

			return near;
		}

		return false;
	}

	/**
	 * Inner, non-static class, so code outside needs an enclosing instance, as in database.new
	 * Coordinates(...).
	 */
	public final class Coordinates {
		public double latitude;
		public double longitude;

		public Coordinates(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	/**
	 * Result of a camera scan in SpeedAlert: whether to alert, the matched record's speed limit,
	 * and its index in sortedPoints.
	 */
	public final class CameraMatch {
		boolean alert;
		double speedLimit;
		int index;

		public CameraMatch(boolean alert, double speedLimit, int index) {
			this.alert = alert;
			this.speedLimit = speedLimit;
			this.index = index;
		}
	}
}
