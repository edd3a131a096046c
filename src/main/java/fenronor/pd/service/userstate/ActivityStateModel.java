/*
 * Activity-kind state model that adds an activity type to the base timestamp and accuracy. Its
 * equality and hashing depend only on that type, not on timestamp or accuracy.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Internal class representing an activity user state model
 */
public class ActivityStateModel extends StateModel {

	private static final long serialVersionUID = 1L;

	public UserStateActivityType activityType;

	/**
	 * Writes only activityType, and readObject must read that single object back in the same
	 * order.
	 */
	private void writeObject(ObjectOutputStream out) // custom serialization
			throws IOException {
		out.writeObject(activityType);
	}

	private void readObject(ObjectInputStream in) // custom de-serialization
			throws IOException, ClassNotFoundException {
		activityType = (UserStateActivityType) in.readObject();
	}

	public ActivityStateModel(long timeStamp, float accuracy,
			@NonNull UserStateActivityType type) {
		super(timeStamp, accuracy);
		activityType = type;
	}

	@Override
	public boolean equals(Object o) {
		// Requires the exact same class, so a subclass instance never equals this one. It then
		// compares activityType by reference.
		return o != null && o.getClass() == getClass()
				&& ((ActivityStateModel) o).activityType == activityType;
	}

	@Override
	public int hashCode() {
		// Uses only activityType, matching equals, so equal models hash alike.
		return activityType.hashCode();
	}
}
