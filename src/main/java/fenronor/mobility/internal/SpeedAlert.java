/*
 * Decides, on each position update, whether the driver is over the limit near a camera record from
 * a PoiIndex, and if so shows a speed-limit toast and plays a sound. checkAndAlert scans the
 * index's sorted records and picks the first one that is close, facing, ahead and exceeded. It
 * then applies per-camera and toast throttles kept in instance fields. The MediaPlayer and its
 * playing flag are static, so all instances share one player and only one sound plays at a time.
 * Resource names come from decode over a shared table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class SpeedAlert {
	private static char[] decodeTable = {};
	private static long decodeKey = 8083894639470944702L;
	/**
	 * Shared by every instance; playing is cleared when playback completes or releasePlayer runs.
	 */
	private static MediaPlayer player = null;
	private static boolean playing = false;
	public int counter = 0;
	/**
	 * Elapsed-realtime stamp of the last toast, used to allow at most one toast per 4000 ms.
	 */
	private long lastToastTime = 0;
	/**
	 * Index in sortedPoints of the last camera alerted on; -1 means none, and it is reset 60 s
	 * after the last alert.
	 */
	private int lastCameraIndex = -1;
	private long lastAlertTime = 0;
	public String soundName = decode(6, 0, '\0').intern();
	private MobilityService service;
	private PoiIndex database;

	public SpeedAlert(MobilityService service, String databasePath) {
		this.service = service;
		this.database = new PoiIndex(this.service, databasePath);
	}

	public final void setSoundName(String value) {
		this.soundName = value;
	}

	/**
	 * Clears before reloading because parseRecords appends to points; without the clear every
	 * record would appear twice.
	 */
	public final void reload() {
		if (database.points != null) {
			database.points.clear();
		}
		database.loadFiles(database.sourceFiles);
	}

	/**
	 * The radius is subtracted from each distance before it is compared with the 4000 m margin
	 * inside PoiIndex.isNear.
	 */
	public final boolean isNearCamera(double lat, double lon, double defaultRadius) {
		return this.database.isNear(lat, lon, defaultRadius);
	}

	// Decodes an encoded string constant from the shared table.
	private static String decode(int length, int offset, char key) {
		// Character i is table[offset + i] XOR (i * decodeKey) XOR key, cut to 16 bits by the char
		// cast; offset and length pick a slice of the table, so each call's slice has to fit
		// inside it.
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) (int) (decodeTable[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(result);
	}

	public final boolean checkAndAlert(MobilityService service, double lat, double lon,
			int speedMs, int bearingDeg, boolean withTolerance) {
		// Converts metres per second to km/h: 25 m/s gives 90 km/h.
		double speedKmh = 3.6 * speedMs;

		PoiIndex.CameraMatch match = null;
		// Records are visited in latitude order and the loop breaks at the first qualifying one,
		// so only that camera is reported.
		if (database.sortedPoints != null) {
			for (int index = 0; index < database.sortedPoints.length; index++) {
				PoiRecord point = database.sortedPoints[index];
				boolean facing;
				if (PoiIndex.distanceMeters(database.new Coordinates(lon, lat),
						database.new Coordinates(point.longitude, point.latitude)) < PoiIndex.minDistance) {
					// Facing when headings differ by at most 45 or at least 315 degrees: bearing
					// 350 with heading 10 gives 340, which counts as facing; bearing 90 with
					// heading 200 gives 110, which does not.
					int headingDiff = Math.abs(bearingDeg - point.heading);
					facing = !(headingDiff > 45 && headingDiff < 315);
					// The check below takes the unit vector (cos bearing, sin bearing) against the
					// (deltaLon, deltaLat) offset and needs a normalised dot product of at least
					// 0.8, about 36.9 degrees either side. A camera at exactly the same point
					// gives 0/0, NaN compares false, and the heading result stands.
					double deltaLon = point.longitude - lon;
					double deltaLat = point.latitude - lat;
					// The camera has to lie roughly ahead in the direction of travel.
					if ((Math.cos(bearingDeg * Math.PI / 180.0) * deltaLon
							+ Math.sin(bearingDeg * Math.PI / 180.0) * deltaLat)
							/ Math.sqrt(deltaLon * deltaLon + deltaLat * deltaLat) < 0.8) {
						facing = false;
					}
				} else {
					facing = false;
				}
				// With tolerance the threshold is 10% higher: a limit of 50 allows up to 55 km/h,
				// so 54 km/h alerts only without tolerance.
				if (facing && speedKmh > (withTolerance ? point.speedLimit * 1.1 : point.speedLimit)) {
					double speedLimit = point.speedLimit;
					match = database.new CameraMatch(true, speedLimit, index);
					break;
				}
			}
		}
		// Placeholder for the no-camera case; only its false alert flag is read afterwards.
		if (match == null) {
			match = database.new CameraMatch(false, 90.0, 0);
		}

		// After 60 s with no new alert the last camera is forgotten, so the same camera can alert
		// again.
		if (this.lastAlertTime + 60000L < SystemClock.elapsedRealtime()) {
			this.lastCameraIndex = -1;
		}

		if (match.alert) {
			// A repeat for the same camera returns true with no toast, sound or timestamp update,
			// so the 60 s reset counts from the first alert.
			if (match.index == this.lastCameraIndex) {
				return match.alert;
			}

			double alertSpeedLimit = match.speedLimit;

			// The toast is throttled to one per 4000 ms, but the sound, lastCameraIndex,
			// lastAlertTime and the log below still run when it is skipped.
			if (this.lastToastTime + 4000L <= SystemClock.elapsedRealtime()) {
				this.lastToastTime = SystemClock.elapsedRealtime();

				Toast toast = new Toast(service);
				LinearLayout container = new LinearLayout(service);
				container.setOrientation(LinearLayout.VERTICAL);

				ImageView speedLimitView = new ImageView(service);
				String packageName = service.getApplicationContext().getPackageName();
				// Limits are parsed integers, so exact comparison against 50 to 110 in steps of 10
				// works; any other limit uses the fallback image.
				if (alertSpeedLimit == 50.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(26, 40, '\ubb0b').intern()));
				} else if (alertSpeedLimit == 60.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(26, 66, '\0').intern()));
				} else if (alertSpeedLimit == 70.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(26, 92, '\u4218').intern()));
				} else if (alertSpeedLimit == 80.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(26, 118, '\0').intern()));
				} else if (alertSpeedLimit == 90.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(26, 144, '\0').intern()));
				} else if (alertSpeedLimit == 100.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(27, 170, '\ud334').intern()));
				} else if (alertSpeedLimit == 110.0) {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(27, 197, '\ue797').intern()));
				} else {
					speedLimitView.setImageResource(MobilityService.getResourceId(packageName,
							decode(8, 32, '\u52c0').intern(), decode(18, 224, '\u631c').intern()));
				}
				speedLimitView.setAnimation(AnimationUtils.loadAnimation(
						service,
						MobilityService.getResourceId(service.getApplicationContext()
								.getPackageName(), decode(4, 242, '\0').intern(),
								decode(6, 246, '\uaf65').intern())));
				container.addView(speedLimitView);

				toast.setView(container);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
			// Plays nothing if a sound is already playing.
			this.playAlertSound(service);

			this.lastCameraIndex = match.index;
			this.lastAlertTime = SystemClock.elapsedRealtime();

			// Logs longitude, latitude and the raw speed in m/s.
			MobilityService.log(decode(14, 6, '\u15b5').intern() + lon + decode(5, 20, '\0').intern() + lat
					+ decode(7, 25, '\0').intern() + speedMs);
		}

		return match.alert;
	}

	/**
	 * Starts a new sound only when none is playing. If MediaPlayer.create returns null, nothing
	 * plays and playing stays false. On completion the listener clears the flag and releases the
	 * player.
	 */
	private void playAlertSound(MobilityService service) {
		if (player == null || !playing) {
			try {
				player = MediaPlayer.create(service,
						MobilityService.getResourceId(service.getApplicationContext()
								.getPackageName(), decode(3, 252, '\u0275').intern(),
								decode(3, 255, '\0').intern() + this.soundName));
				if (player != null) {
					player.setScreenOnWhilePlaying(true);

					SpeedAlert.playing = true;
					player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public final void onCompletion(MediaPlayer mediaPlayer) {
							SpeedAlert.playing = false;
							SpeedAlert.player.release();
						}
					});
					player.start();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same playback path as playAlertSound, but it uses the caller's sound name and leaves
	 * soundName unchanged.
	 */
	public final void playSound(MobilityService service, String soundName) {
		if (player != null && playing) {
			return;
		}

		try {
			player = MediaPlayer.create(service,
					MobilityService.getResourceId(service.getApplicationContext()
							.getPackageName(), decode(3, 252, '\u0275').intern(),
							decode(3, 255, '\0').intern() + soundName));
			if (player != null) {
				player.setScreenOnWhilePlaying(true);
				SpeedAlert.playing = true;
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public final void onCompletion(MediaPlayer mediaPlayer) {
						SpeedAlert.playing = false;
						SpeedAlert.player.release();
					}
				});
				player.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Releases only while a sound is playing; after completion the listener has already released
	 * the player.
	 */
	public static void releasePlayer() {
		if (player != null && playing) {
			playing = false;
			player.release();
		}
	}
}
