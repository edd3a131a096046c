package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Internal class representing a location user state model
 */
public class LocationStateModel extends StateModel {

	private static final long serialVersionUID = 1L;

	public UserStateLocationType locationType;

	private void writeObject(ObjectOutputStream out) // custom serialization
			throws IOException {
		out.writeObject(locationType);
	}

	private void readObject(ObjectInputStream in) // custom de-serialization
			throws IOException, ClassNotFoundException {
		locationType = (UserStateLocationType) in.readObject();
	}

	public LocationStateModel(long timeStamp, float accuracy,
			@NonNull UserStateLocationType type) {
		super(timeStamp, accuracy);
		locationType = type;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass()
				&& ((LocationStateModel) o).locationType == locationType;
	}

	@Override
	public int hashCode() {
		return locationType.hashCode();
	}
}
