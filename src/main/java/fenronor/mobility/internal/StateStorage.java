package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Private files of the user state: the enter/exit thresholds per activity and per location type
 * (one file each) and the current user state (written by {@link UserStateManager})
 */
public final class StateStorage {

	Context context;

	public StateStorage(MobilityService service) {
		this.context = service;
	}

	// the name of the user state file is a hidden string
	static String decode(int length, int shift, String text, int offset, boolean reverse) {
		return Broadcaster.decodeString(length, shift, text, offset, reverse);
	}

	public final UserStateConfig getUserStateConfig() {
		HashMap<UserStateActivityType, ConfidenceLevelThresholds> activityConfig =
				(HashMap<UserStateActivityType, ConfidenceLevelThresholds>) read(UserStateActivityType.class.getName());
		HashMap<UserStateLocationType, ConfidenceLevelThresholds> locationConfig =
				(HashMap<UserStateLocationType, ConfidenceLevelThresholds>) read(UserStateLocationType.class.getName());
		if (activityConfig == null) {
			activityConfig = new HashMap<UserStateActivityType, ConfidenceLevelThresholds>();
		}
		if (locationConfig == null) {
			locationConfig = new HashMap<UserStateLocationType, ConfidenceLevelThresholds>();
		}
		return new UserStateConfig(activityConfig, locationConfig);
	}

	public final void saveActivityConfig(UserStateConfig config) {
		write(UserStateActivityType.class.getName(),
				new HashMap<UserStateActivityType, ConfidenceLevelThresholds>(config.getActivityConfig()));
	}

	public final void saveLocationConfig(UserStateConfig config) {
		write(UserStateLocationType.class.getName(),
				new HashMap<UserStateLocationType, ConfidenceLevelThresholds>(config.getLocationConfig()));
	}

	private Object read(String fileName) {
		ObjectInputStream objectStream = null;
		try {
			objectStream = new ObjectInputStream(context.openFileInput(fileName));
			return objectStream.readObject();
		} catch (FileNotFoundException e) {
			// nothing saved yet
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (objectStream != null) {
					objectStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void write(String fileName, Serializable value) {
		ObjectOutputStream objectStream = null;
		try {
			objectStream = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			objectStream.writeObject(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (objectStream != null) {
					objectStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
