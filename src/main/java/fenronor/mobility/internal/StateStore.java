package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the current data of every user state (kept in memory; {@link UserStateManager} also writes it to a file)
 */
public final class StateStore {

	CurrentUserState currentUserState;
	private ConfidenceThresholdConfig thresholds;
	private UserStateComputer userStateComputer;

	public StateStore(StateStorage storage, ConfidenceThresholdConfig thresholds, UserStateComputer userStateComputer) {
		this.thresholds = thresholds;
		this.userStateComputer = userStateComputer;
		this.currentUserState = new CurrentUserState();
	}

	public final CurrentUserState getCurrentUserState() {
		return currentUserState;
	}

	/**
	 * The data of every user state the configuration enables
	 */
	public final ArrayList<Parcelable> getAllUserStateData() {
		ArrayList<Parcelable> result = new ArrayList<Parcelable>();
		for (Map.Entry<StateModel, UserStateData> entry : currentUserState.userStates.entrySet()) {
			StateModel stateModel = entry.getKey();
			if (stateModel instanceof ActivityStateModel
					? thresholds.isActivityEnabled(((ActivityStateModel) stateModel).activityType)
					: thresholds.isLocationEnabled(((LocationStateModel) stateModel).locationType)) {
				result.add(entry.getValue());
			}
		}
		return result;
	}

	/**
	 * The data of one user state; a state never entered is reported as left
	 */
	public final UserStateData getUserStateData(StateModel stateModel) {
		UserStateData userStateData = currentUserState.userStates.get(stateModel);
		if (userStateData == null) {
			userStateData = userStateComputer.computeUserStateData(new UserStateItem(stateModel, UserStateStatus.Exit));
		}
		return userStateData;
	}

	public static final class CurrentUserState implements Serializable {

		private static final long serialVersionUID = 1L;

		public HashMap<StateModel, UserStateData> userStates = new HashMap<StateModel, UserStateData>();
	}
}
