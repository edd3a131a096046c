/*
 * Decides when a new state model reading should change a user's state, and passes those readings
 * on to UserStateManager. The update method skips small confidence changes unless they would flip
 * the status. The determineStatus method applies enter and exit thresholds with hysteresis, using
 * the stored status as its starting point.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.support.annotation.NonNull;

/**
 * controls when user state is changed - business logic of mobility layer
 */
public final class UserStateUpdater implements StateUpdateListener {

	private StateStore stateStore;
	private ConfidenceThresholdConfig thresholds;
	private UserStateManager dispatcher;

	public UserStateUpdater(@NonNull StateStore stateStore,
	                        @NonNull ConfidenceThresholdConfig thresholds,
	                        @NonNull UserStateManager dispatcher) {
		this.stateStore = stateStore;
		this.thresholds = thresholds;
		this.dispatcher = dispatcher;
	}

	@Override
	public final void update(StateModel stateModel, Object... eventData) {

		boolean updateRequired;

		// Example: stored confidence 0.60 with status Enter and new confidence 0.62 gives a
		// difference of 0.02, so the reading is forwarded only if the status flips. A new
		// confidence of 0.70 is forwarded even when the status stays the same.
		UserStateData currentData = stateStore.getCurrentUserState().userStates.get(stateModel);
		if (currentData == null) {
			updateRequired = true;
		} else {
			// small confidence changes only matter when they flip the status
			if (stateModel.confidence != 0.0F &&
					!(Math.abs(currentData.getConfidenceLevel() - stateModel.confidence) >= 0.05F)) {
				updateRequired = (determineStatus(currentData, stateModel) != currentData.getUserStateStatus());
			} else {
				// A confidence of exactly zero is always forwarded, whatever the stored value.
				updateRequired = true;
			}
		}

		if (updateRequired) {
			// Nothing has changed the store since the lookup above, so the status is again
			// computed relative to the stored entry.
			UserStateStatus userStateStatus = determineStatus(stateStore.getCurrentUserState().userStates.get(stateModel), stateModel);
			UserStateItem userStateItem = new UserStateItem(stateModel, userStateStatus);
			dispatcher.onUserStateChange(userStateItem, eventData);
		}
	}

	/**
	 * Takes the thresholds by model type and throws IllegalStateException for any model that is
	 * neither activity nor location.
	 */
	private UserStateStatus determineStatus(UserStateData userStateData, StateModel stateModel) {
		ConfidenceLevelThresholds thresholds = null;
		if (stateModel instanceof ActivityStateModel) {
			thresholds = this.thresholds.getActivityThresholds(((ActivityStateModel) stateModel).activityType);
		} else if (stateModel instanceof LocationStateModel) {
			thresholds = this.thresholds.getLocationThresholds(((LocationStateModel) stateModel).locationType);
		} else {
			throw new IllegalStateException(decode(new int[] {}).intern());
		}

		UserStateStatus userStateStatus = UserStateStatus.Exit;
		if (userStateData != null) {
			userStateStatus = userStateData.getUserStateStatus();
		}

		float confidence = stateModel.confidence;
		// Hysteresis: with enter 0.7 and exit 0.3, a reading of 0.5 keeps Exit as Exit and Enter
		// as Enter. Only 0.7 or higher enters, and only 0.3 or lower exits.
		if (userStateStatus == UserStateStatus.Exit) {
			if (confidence >= thresholds.getEnterConfidence()) {
				userStateStatus = UserStateStatus.Enter;
			}
		} else if (confidence <= thresholds.getExitConfidence()) {
			userStateStatus = UserStateStatus.Exit;
		}
		return userStateStatus;
	}

	private static int[] decodeTable = {
	};

	/**
	 * Reads the input two ints at a time and splits each int into its high and low chars. Each
	 * four-char block goes through BlockCipher.encryptBlock using a copy of decodeTable, and the
	 * first 26 of the 28 resulting chars are returned.
	 */
	private static String decode(int[] cypherText) {
		int i = 0;
		int[] cypherCode = decodeTable.clone();

		char[] t = new char[4];
		char[] s = new char[28];

		while (i < 14) {

			t[0] = (char) (cypherText[i] >>> 16);
			t[1] = (char) (cypherText[i]);
			t[2] = (char) (cypherText[i + 1] >>> 16);
			t[3] = (char) (cypherText[i + 1]);
			BlockCipher.encryptBlock(t, cypherCode);

			s[i << 1] = t[0];
			s[(i << 1) + 1] = t[1];
			s[(i << 1) + 2] = t[2];
			s[(i << 1) + 3] = t[3];
			i = i + 2;
		}

		return new String(s, 0, 26);
	}

}
