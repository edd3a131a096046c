package fenronor.pd.service;

import fenronor.mobility.internal.MobilityStateTracker;
import fenronor.pd.service.api.common.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public final class LocationAlert {

	// Private reference to MobilityService.
	private static MobilityService service;

	// Encoded string data
	private static char[] key = {};
	private static long seed = -334173250776414140L;
	private static int stateIndex = 0;
	private static int stateCounter = 1;

	// Save data object
	private SaveData saveData;

	// Set while processing a location when one of the alert timing checks fires
	private boolean locationChanged = false;

	private boolean insideState = false;

	private Location lastLocation = null;

	public LocationAlert(MobilityService mobilityService) {
		service = mobilityService;
		saveData = SaveData.loadAlerts(this);
		if (saveData == null) {
			saveData = SaveData.getInstance();
		}
	}

	public final void addAlert(double lat, double lon, long rad, long to, long id, boolean onExit, boolean onEnter, boolean rep) {
		if (SaveData.alerts.containsKey(id)) {
			Toast.makeText(service, decryptString(0, 55, 0).intern(), Toast.LENGTH_SHORT).show();
		} else {
			Alert alert = new Alert();

			alert.latitude = lat;
			alert.longitude = lon;
			alert.radius = rad;
			alert.to = to;
			alert.id = id;
			alert.onEnter = onEnter;
			alert.onExit = onExit;
			alert.repeat = rep;
			alert.firstUpdate = true;

			SaveData.alerts.put(alert.id, alert);
			SaveData.saveAlerts();

			MobilityService.log(decryptString(55, 25, 0).intern() + lat + decryptString(80, 5, 0x5e19).intern() + lon
				+ decryptString(85, 8, 0).intern() + rad + decryptString(93, 5, 0x684c).intern() + to
				+ decryptString(98, 4, 0x0609).intern() + id + decryptString(102, 6, 0x78e1).intern() + onExit
				+ decryptString(108, 7, 0xc69e).intern() + onEnter + decryptString(115, 10, 0).intern() + rep);
		}
	}

	public static void removeAlert(long id) {
		if (!SaveData.alerts.containsKey(id)) {
			Toast.makeText(service, decryptString(125, 23, 0).intern(), Toast.LENGTH_SHORT).show();
		}
		SaveData.alerts.remove(id);
		SaveData.saveAlerts();

		MobilityService.log(decryptString(148, 28, 0).intern() + id);
	}

	public static void clearAlerts() {
		SaveData.alerts.clear();
		SaveData.saveAlerts();
		MobilityService.log(decryptString(176, 28, 0).intern());
	}

	public static boolean isEmpty() {
		return SaveData.alerts.size() == 0;
	}

	private static String decryptString(int start, int length, int shift) {

		char[] result = new char[length];

		int key2 = 0;

		for (int letter = 0; letter < length; letter++) {

			key2 = letter;
			key2 *= seed;
			key2 ^= shift;

			result[letter] = (char) (key[start + letter] ^ key2);

		}
		String res = new String(result);

		return res;
	}

	/**
	 * This function handles a location update: it checks every alert for
	 * entering and leaving and broadcasts the matching events.
	 * 
	 * @param location
	 *            current location
	 */
	public final void onLocationChanged(int inVehicle, boolean walking, boolean stationary, Location location) {

		locationChanged = false;

		if (lastLocation == null) {
			lastLocation = location;
		}

		// Check for null location
		if (location == null)
			return;

		// Once an alert changed its inside/outside state, the alerts are stored
		// after every following alert of this update
		boolean alertsChanged = false;

		// Iterate over every alert
		for (Alert alert : SaveData.alerts.values()) {
			stateIndex = (stateCounter + 97) % 128;

			Point alertCenterPoint = new Point(alert.latitude, alert.longitude);
			Point alertRadiusPoint = new Point(alert.lastInsideLatitude, alert.lastInsideLongitude);
			double distanceFromAlertCenterMeters = MobilityStateTracker.distanceBetween(location, alertCenterPoint);
			double distanceFromAlertCenterMetersWithoutRadius = distanceFromAlertCenterMeters - (double) location.getAccuracy() - (double) alert.radius;
			double distanceFromLargestCircleMetersWithoutRadius = MobilityStateTracker.distanceBetween(location, alertRadiusPoint) - (double) location.getAccuracy() - (double) alert.lastInsideAccuracy;

			/** Alert-Exit **/
			if (alert.onExit) // If we need to perform a check for leaving
			{
				stateCounter = (stateIndex + 1) % 128;
				if (// If we were inside and moved away from the last inside location,
					// or this is the first update of the alert
					((alert.inside && distanceFromLargestCircleMetersWithoutRadius >= 0) || alert.firstUpdate)
					// and we are outside the alert now
					&& distanceFromAlertCenterMetersWithoutRadius >= 0) {
					stateIndex = (stateCounter + 93) % 128;
					Intent intent = new Intent(decryptString(204, 39, 0).intern());

					intent.putExtra(decryptString(243, 8, 0).intern(), location.getLatitude());
					intent.putExtra(decryptString(251, 9, 0).intern(), location.getLongitude());
					intent.putExtra(decryptString(260, 8, 0).intern(), location.getAccuracy());
					intent.putExtra(decryptString(268, 13, 0x8381).intern(), alert.latitude);
					intent.putExtra(decryptString(281, 14, 0).intern(), alert.longitude);
					intent.putExtra(decryptString(295, 11, 0xd3f6).intern(), alert.radius);
					intent.putExtra(decryptString(306, 2, 0xf0f6).intern(), alert.id);
					intent.putExtra(decryptString(308, 4, 0).intern(), true);
					intent.putExtra(decryptString(312, 5, 0).intern(), false);

					service.sendBroadcast(intent);

					MobilityService.log(decryptString(317, 21, 0xd8bc).intern() + alert.id + decryptString(338, 5, 0x56c1).intern()
						+ alert.latitude + decryptString(80, 5, 0x5e19).intern() + alert.longitude);
				}
			}

			/** Alert-Reach **/
			// Check for alerts that are entered after being outside or on their first update
			if (alert.onEnter && (alert.outside || alert.firstUpdate) && distanceFromAlertCenterMetersWithoutRadius < 0) {
				Intent intent = new Intent(decryptString(204, 39, 0).intern());

				intent.putExtra(decryptString(243, 8, 0).intern(), location.getLatitude());
				intent.putExtra(decryptString(251, 9, 0).intern(), location.getLongitude());
				intent.putExtra(decryptString(260, 8, 0).intern(), location.getAccuracy());
				intent.putExtra(decryptString(268, 13, 0x8381).intern(), alert.latitude);
				intent.putExtra(decryptString(281, 14, 0).intern(), alert.longitude);
				intent.putExtra(decryptString(295, 11, 0xd3f6).intern(), alert.radius);
				intent.putExtra(decryptString(306, 2, 0xf0f6).intern(), alert.id);
				intent.putExtra(decryptString(308, 4, 0).intern(), false);
				intent.putExtra(decryptString(312, 5, 0).intern(), true);

				service.sendBroadcast(intent);

				MobilityService.log(decryptString(343, 22, 0x016c).intern() + alert.id + decryptString(338, 5, 0x56c1).intern()
					+ alert.latitude + decryptString(80, 5, 0x5e19).intern() + alert.longitude);
			}

			/** Alert-Update **/
			if (distanceFromAlertCenterMetersWithoutRadius >= 0) {
				// We are outside the alert
				boolean nearLastInsideLocation = alert.inside && !(distanceFromLargestCircleMetersWithoutRadius >= 0);
				if (nearLastInsideLocation) {
					stateCounter = (stateIndex + 49) % 128;
				}
				if (!nearLastInsideLocation || alert.firstUpdate) {
					if (alert.inside || !alert.outside) {
						alertsChanged = true;
					}
					alert.inside = false;
					alert.outside = true;

					if (alert.onEnter) {
						stateCounter = (stateIndex + 45) % 128;
						if (inVehicle == 1) {
							if ((distanceFromAlertCenterMetersWithoutRadius / 50d) * 1000d - 30000 + location.getTime() < System.currentTimeMillis()) {
								locationChanged = true;
							}
						} else if (walking) {
							stateCounter = (stateIndex + 75) % 128;
							if ((distanceFromAlertCenterMetersWithoutRadius / 2d) * 1000d - 60000 + location.getTime() < System.currentTimeMillis()) {
								locationChanged = true;
							}
						}
					}
				}
			} else {
				// We are inside the alert
				if (!alert.inside || alert.outside) {
					alertsChanged = true;
				}
				alert.inside = true;
				alert.outside = false;

				// Remember where we were inside the alert
				alert.lastInsideLatitude = location.getLatitude();
				alert.lastInsideLongitude = location.getLongitude();
				alert.lastInsideAccuracy = location.getAccuracy();

				if (inVehicle == 1) {
					stateCounter = (stateIndex + 51) % 128;
					if (!stationary
						&& (((double) alert.radius - distanceFromAlertCenterMeters - (double) location.getAccuracy()) / 50d) * 1000d - 30000 + location.getTime() < System.currentTimeMillis()) {
						locationChanged = true;
					}
				} else if (walking && !stationary) {
					stateIndex = (stateCounter + 25) % 128;
					if (((alert.radius - distanceFromAlertCenterMeters - location.getAccuracy()) / 2d) * 1000d - 60000 + location.getTime() < System.currentTimeMillis()) {
						locationChanged = true;
					}
				}
			}

			lastLocation = location;
			// The alert has now been through at least one update
			alert.firstUpdate = false;

			if (alertsChanged) {
				stateIndex = (stateCounter + 81) % 128;
				// Make sure we store the changes
				SaveData.saveAlerts();
			}

		}// Alert For loop

	}

	static class SaveData implements Serializable {

		private static final long serialVersionUID = 1L;

		private static long key = -4271391923551210743L;
		private static int stateCounter = 0;
		private static int stateIndex = 1;

		private static HashMap<Long, Alert> alerts = new HashMap<Long, Alert>();
		private static SaveData instance = null;

		// The first character of the input is the seed for the remaining ones
		private static String decryptString(String str) {

			stateCounter = (stateIndex + 25) % 128;
			char[] source = stateCounter % 2 != 0 ? str.toCharArray() : str.toCharArray();

			char seed = source[0];

			char[] result = new char[source.length - 1];

			for (int index = 1; index < source.length; index++) {

				result[index - 1] = (char) (source[index] ^ index * seed ^ key);

			}
			str = new String(result);

			return str;
		}

		private SaveData() {
		}

		public static SaveData getInstance() {
			if (instance == null)
				instance = new SaveData();
			return instance;
		}

		public static void saveAlerts() {
			try (FileOutputStream file = service.getApplicationContext().openFileOutput(decryptString("").intern(), Context.MODE_PRIVATE);
					ObjectOutput obj = new ObjectOutputStream(file)) {
				obj.writeInt(alerts.size());
				for (Alert alert : alerts.values()) {
					stateIndex = (stateCounter + 41) % 128;
					if (stateIndex % 2 != 0) {
					}
					obj.writeDouble(alert.latitude);
					obj.writeDouble(alert.longitude);
					obj.writeLong(alert.radius);
					obj.writeDouble(alert.lastInsideLatitude);
					obj.writeDouble(alert.lastInsideLongitude);
					obj.writeFloat(alert.lastInsideAccuracy);
					obj.writeLong(alert.to);
					obj.writeLong(alert.id);
					obj.writeBoolean(alert.onEnter);
					obj.writeBoolean(alert.onExit);
					obj.writeBoolean(alert.repeat);
				}
			} catch (Exception e) {
				// Saving is skipped when the file can't be written
			}

		}

		public static SaveData loadAlerts(LocationAlert locationAlert) {

			if (instance == null)
				instance = new SaveData();

			try (FileInputStream file = service.getApplicationContext().openFileInput(decryptString("").intern());
					ObjectInput obj = new ObjectInputStream(file)) {

				for (int i = 0, count = obj.readInt(); i < count; i++) {
					stateCounter = (stateIndex + 111) % 128;
					if (stateCounter % 2 != 0) {
					}
					Alert alert = locationAlert.new Alert();

					alert.latitude = obj.readDouble();
					alert.longitude = obj.readDouble();
					alert.radius = obj.readLong();
					alert.lastInsideLatitude = obj.readDouble();
					alert.lastInsideLongitude = obj.readDouble();
					alert.lastInsideAccuracy = obj.readFloat();
					alert.to = obj.readLong();
					alert.id = obj.readLong();
					alert.onEnter = obj.readBoolean();
					alert.onExit = obj.readBoolean();
					alert.repeat = obj.readBoolean();

					alerts.put(alert.id, alert);
				}
			} catch (Exception e) {
				// A missing or unreadable file keeps the alerts loaded so far
			}
			return instance;
		}
	}

	/**
	 * This class represent the Alert object. It contains details about
	 * latitude, longitude, radius etc.
	 * 
	 */
	class Alert implements Serializable {

		private static final long serialVersionUID = 1L;

		private LocationAlert outer = LocationAlert.this;

		double longitude;
		double lastInsideLongitude; // longitude of the last location inside the alert
		double latitude;
		double lastInsideLatitude; // latitude of the last location inside the alert
		long radius;
		float lastInsideAccuracy; // accuracy of the last location inside the alert
		long to;
		long id; // alert id
		boolean onEnter;
		boolean onExit;
		boolean repeat;

		boolean inside = false; // is inside boolean
		private long lastUpdate = 0;
		boolean outside = false; // is outside boolean

		private long lastCheck = 0;
		boolean firstUpdate = false; // true until the first location update has been processed
	}

}
