/*
 * Declares the lookup that the user-state logic uses to decide whether each activity or location
 * type is enabled and which confidence thresholds apply to it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

public interface ConfidenceThresholdProvider {
	boolean isActivityEnabled(UserStateActivityType activityType);

	boolean isLocationEnabled(UserStateLocationType locationType);

	/**
	 * The thresholds returned here supply the enter and exit confidences that status changes are
	 * measured against.
	 */
	ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activityType);

	ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType locationType);
}
