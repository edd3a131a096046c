package fenronor.pd.service.accelerometerlabeling;

import com.google.android.gms.location.DetectedActivity;

/**
 * Ground truth of a recorded accelerometer trace: the activity Google's activity recognition
 * reported with the highest confidence while the trace was recorded
 */
public enum Label {
	IN_VEHICLE, ON_BICYCLE, ON_FOOT, STILL, UNKNOWN, TILTING, WALKING, RUNNING;

	// The label of an activity index of the activity recognition (DetectedActivity types)
	public static Label fromActivity(int activity) {
		switch (activity) {
			case DetectedActivity.IN_VEHICLE:
				return IN_VEHICLE;
			case DetectedActivity.ON_BICYCLE:
				return ON_BICYCLE;
			case DetectedActivity.ON_FOOT:
				return ON_FOOT;
			case DetectedActivity.STILL:
				return STILL;
			case DetectedActivity.TILTING:
				return TILTING;
			case DetectedActivity.WALKING:
				return WALKING;
			case DetectedActivity.RUNNING:
				return RUNNING;
			default:
				return UNKNOWN;
		}
	}
}
