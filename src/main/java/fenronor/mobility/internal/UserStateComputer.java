package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.userstate.UserStateItem;

/**
 * Turns a decided user state (model and status) into the data that is stored and broadcast
 */
public final class UserStateComputer {

	private MobilityServiceCallback callback;

	public UserStateComputer(MobilityServiceCallback callback) {
		this.callback = callback;
	}

	public final UserStateData computeUserStateData(UserStateItem userStateItem, Object... eventParams) {
		return new UserStateData(userStateItem.status, userStateItem.stateModel.confidence);
	}
}
