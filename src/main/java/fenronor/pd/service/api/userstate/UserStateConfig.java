package fenronor.pd.service.api.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.io.Serializable;
import java.util.Map;

/**
 * Enter/exit thresholds per activity and per location type
 */
public class UserStateConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<UserStateActivityType, ConfidenceLevelThresholds> activityConfig;
	private Map<UserStateLocationType, ConfidenceLevelThresholds> locationConfig;

	public UserStateConfig(Map<UserStateActivityType, ConfidenceLevelThresholds> activityConfig,
			Map<UserStateLocationType, ConfidenceLevelThresholds> locationConfig) {
		this.activityConfig = activityConfig;
		this.locationConfig = locationConfig;
	}

	public Map<UserStateActivityType, ConfidenceLevelThresholds> getActivityConfig() {
		return activityConfig;
	}

	public Map<UserStateLocationType, ConfidenceLevelThresholds> getLocationConfig() {
		return locationConfig;
	}
}
