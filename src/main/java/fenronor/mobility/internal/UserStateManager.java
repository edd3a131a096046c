/*
 * Ties together the mobility layer's user-state components and keeps state current as events
 * arrive. Events go into EventRouter, which hands them to UserStateUpdater. The updater applies
 * the confidence thresholds and calls back onUserStateChange. That method stores the new data,
 * writes the whole current state to a file, and on a status change counts analytics, broadcasts if
 * the type is enabled and logs. One ConfidenceThresholdConfig instance is shared by the store, the
 * broadcaster and the updater, so applyConfig reaches all of them at once.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.MobilityServiceCallback;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.analytics.FenronorServiceAnalyticsParams;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.userstate.ActivityStateModel;
import fenronor.pd.service.userstate.EventSource;
import fenronor.pd.service.userstate.LocationStateModel;
import fenronor.pd.service.userstate.StateModel;
import fenronor.pd.service.userstate.UserStateItem;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * main class of mobility layer business logic that holds other componenets and provides interface to core layer
 */
public final class UserStateManager implements UserStateChangeListener {

	public StateStore stateStore;
	public EventRouter eventProcessor;

	private MobilityService service;
	private UserStateBroadcaster broadcaster;
	private UserStateComputer userStateComputer;
	private StateStorage storage;
	private ConfidenceThresholdConfig thresholds;

	private UserStateUpdater updater;

	/**
	 * The order follows the dependencies. Storage feeds the thresholds, both feed StateStore, the
	 * broadcaster and updater need the store, and the router needs the updater. The updater
	 * receives this manager as its callback target.
	 */
	public UserStateManager(MobilityService service, MobilityServiceCallback callback) {
		this.service = service;
		userStateComputer = new UserStateComputer(callback);

		storage = new StateStorage(this.service);
		thresholds = new ConfidenceThresholdConfig(storage);
		stateStore = new StateStore(storage, thresholds, userStateComputer);

		broadcaster = new UserStateBroadcaster(this.service, thresholds, stateStore);

		updater = new UserStateUpdater(stateStore, thresholds, this);

		eventProcessor = new EventRouter(updater, callback);
	}

	/**
	 * Persists both configs first, then swaps the in-memory threshold maps on the shared config
	 * object, so later threshold checks use the new values without rebuilding any component.
	 */
	public final void applyConfig(@NonNull UserStateConfig config) {
		this.storage.saveActivityConfig(config);
		this.storage.saveLocationConfig(config);

		this.thresholds.activityThresholds = config.getActivityConfig();
		this.thresholds.locationThresholds = config.getLocationConfig();
	}

	public final void onEvent(EventSource source, Object... eventData) {
		eventProcessor.dispatch(source, eventData);
	}

	@Override
	public final void onUserStateChange(UserStateItem userStateItem, Object... eventParams) {

		// The previous data has to be read before the put below replaces it, because the status
		// comparison further down depends on it.
		UserStateData prevUserStateData = stateStore.currentUserState.userStates.get(userStateItem.stateModel);
		UserStateData currentUserStateData = userStateComputer.computeUserStateData(userStateItem, eventParams);

		stateStore.currentUserState.userStates.put(userStateItem.stateModel, currentUserStateData);

		// The full current state is serialized to a file on every call, including calls where the
		// status does not change. A failed write leaves the in-memory map updated regardless.
		FileOutputStream fileStream = null;
		ObjectOutputStream objectStream = null;
		try {
			fileStream = storage.context.openFileOutput(StateStorage.decode(11, 1, "", 168, false).intern(), 0);
			objectStream = new ObjectOutputStream(fileStream);
			objectStream.writeObject(stateStore.currentUserState);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// ignored
		} finally {
			try {
				if (objectStream != null) {
					objectStream.close();
				}
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (IOException e) {
				ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE,
						StateStorage.decode(28, 22, "", 164, false).intern());
			}
		}

		// A model with no earlier entry counts as Exit. An Exit item for a new model therefore
		// stores data but triggers no broadcast and no log.
		UserStateStatus prevUserStateStatus = prevUserStateData != null ? prevUserStateData.getUserStateStatus() : UserStateStatus.Exit;
		if (!userStateItem.status.equals(prevUserStateStatus)) {

			// Only entries into the five listed activity types raise an analytics count. Other
			// activity types, and all exits, leave the counts unchanged.
			if ((userStateItem.getCategory() == UserStateCategory.Activity) && (userStateItem.status == UserStateStatus.Enter)) {
				switch (((ActivityStateModel) userStateItem.stateModel).activityType) {
					case ASLEEP:
						AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.ASLEEP_COUNT);
						break;
					case DRIVING:
						AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.DRIVING_COUNT);
						break;
					case WALKING:
						AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.WALKING_COUNT);
						break;
					case RUNNING:
						AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.RUNNING_COUNT);
						break;
					case CYCLING:
						AnalyticsParamsCodec.incrementCount(FenronorServiceAnalyticsParams.CYCLING_COUNT);
						break;
				}
			}

			StateModel stateModel = userStateItem.stateModel;
			// A model that is not an ActivityStateModel is cast to LocationStateModel. A broadcast
			// is sent only when that type is enabled in the shared threshold config.
			if (stateModel instanceof ActivityStateModel
					? broadcaster.thresholds.isActivityEnabled(((ActivityStateModel) stateModel).activityType)
					: broadcaster.thresholds.isLocationEnabled(((LocationStateModel) stateModel).locationType)) {
				Intent intent = new Intent();
				if (stateModel instanceof ActivityStateModel) {
					intent.setAction(UserStateBroadcaster.decrypt("", '\u8c37', "", "", 0).intern());
					intent.putExtra(UserStateBroadcaster.decrypt("", '\ud0ff', "", "", 0).intern(),
							((ActivityStateModel) stateModel).activityType);
				} else {
					intent.setAction(UserStateBroadcaster.decrypt("", '\0', "", "", -1366004727).intern());
					intent.putExtra(UserStateBroadcaster.decrypt("", '\ud0ff', "", "", 0).intern(),
							((LocationStateModel) stateModel).locationType);
				}
				// Attaches the newly computed data, not the previous entry, as a Parcelable extra.
				intent.putExtra(UserStateBroadcaster.decrypt("", '\u7fa5', "", "", 324869039).intern(),
						(Parcelable) currentUserStateData);
				broadcaster.service.sendBroadcast(intent);
			}

			// Logs the type's enum name, the new status and the raw event parameters, and does so
			// whether or not a broadcast was sent.
			ServiceLogger.getInstance().log(ServiceLoggingSettings.LogType.USER_STATE, decrypt("").intern(),
					(((userStateItem.getCategory() != UserStateCategory.Activity) ?
							((LocationStateModel) userStateItem.stateModel).locationType.name() :
							((ActivityStateModel) userStateItem.stateModel).activityType.name())),
					userStateItem.status, eventParams);
		}

	}

	/**
	 * Re-sends the full list of stored user states, without checking any enable flags.
	 */
	public final void refresh() {
		broadcaster.broadcastAll();
	}

	/**
	 * Builds a fresh model from the type alone, with zero numeric arguments, and broadcasts
	 * whatever data StateStore returns for that model.
	 */
	public final void reportLocation(UserStateLocationType locationType) {
		broadcaster.broadcastState(new LocationStateModel(0, 0F, locationType));
	}

	public final void reportActivity(UserStateActivityType activityType) {
		broadcaster.broadcastState(new ActivityStateModel(0, 0F, activityType));

	}

	static private long key = -5284024922697244374L;

	/**
	 * The chars are permuted through CharPermuter with key. Then each char from index 4 onward is
	 * XORed with one of the first four chars and with (i - 4) * key truncated to a char. The first
	 * four chars are dropped from the result.
	 */
	private static String decrypt(String ciphertext) {
		char[] input = ciphertext.toCharArray();
		char[] text = CharPermuter.permute(key, input);

		for (int i = 4; i < text.length; i++) {
			text[i] = (char) (text[i] ^ (text[i % 4]) ^ ((i - 4) * key));
		}

		return new String(text, 4, text.length - 4);
	}

}
