/*
 * Pairs a state model with a status, serializes both, and derives a category and a readable form
 * from the model's concrete class. Activity models are checked before location models. Any other
 * StateModel subclass makes getCategory and toString throw IllegalStateException. The text pieces
 * in toString come from decodeString, which also advances the shared step counters.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Internal model class pairing a user state model with its status
 */
public class UserStateItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public StateModel stateModel;
	public UserStateStatus status;

	/**
	 * The field order here must match readObject: model first, then status.
	 */
	private void writeObject(ObjectOutputStream out) // custom serialization
			throws IOException {
		out.writeObject(stateModel);
		out.writeObject(status);
	}

	private void readObject(ObjectInputStream in) // custom de-serialization
			throws IOException, ClassNotFoundException {
		stateModel = (StateModel) in.readObject();
		status = (UserStateStatus) in.readObject();
	}

	public UserStateItem(
			@NonNull StateModel stateModel,
			UserStateStatus status) {
		this.stateModel = stateModel;
		this.status = status;
	}

	public final UserStateCategory getCategory(){
		switch (stateModel instanceof ActivityStateModel ? 10 : 89){
			case 10:
				return UserStateCategory.Activity;
			default:
				switch (stateModel instanceof LocationStateModel ? 0 : 1){
					case 0:
						return UserStateCategory.Location;
					default:
						throw new IllegalStateException(decodeString("").intern());
				}
		}
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if ((o != null) && (o.getClass() == getClass())){
			UserStateItem other = (UserStateItem)o;
			// stateModel is compared through its own equals, so for activity models timestamp and
			// accuracy are ignored; status is compared by reference.
			result = other.stateModel.equals(stateModel) && (other.status == status);
		}
		return result;
	}

	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();

		String typeAsString = "";
		switch (stateModel instanceof ActivityStateModel ? 0 : 1){
			case 1:
				switch (stateModel instanceof LocationStateModel ? 1 : 0){
					case 1: {
						// Advances the shared stepCounter from lastStep, wrapping it into 0..127.
						// Both arms of the conditional below give the same locationType name.
						int step = lastStep + 1;
						stepCounter = step % 128;
						typeAsString = (step % 2 == 0) ? ((LocationStateModel)stateModel).locationType.name() : ((LocationStateModel)stateModel).locationType.name();
						break;
					}
					default:
						throw new IllegalStateException(decodeString("").intern());
				}
				break;
			default:
				typeAsString = ((ActivityStateModel)stateModel).activityType.name();
				break;
		}

		// The result is decoded text, then the type name, then decoded text, then the status name,
		// then decoded text, in that order.
		sb.append(decodeString("").intern()).append(typeAsString).append(decodeString("").intern()).append(status.name()).append(decodeString("").intern());

		return sb.toString();
	}

	//
	// encoded strings
	//
	private static long xorKey = -7609579298644359290L;
	// counters advanced while decoding strings
	private static int stepCounter = 0;
	private static int lastStep = 1;

	/**
	 * Treats the first char as a key: each later char at index i is XORed with key*(i-1) and with
	 * xorKey, truncated to 16 bits, so the output is one char shorter than the input. It also sets
	 * lastStep to (stepCounter+105) modulo 128.
	 */
	private static String decodeString(String encoded){
		int step = stepCounter + 105;
		lastStep = step % 128;
		char[] data = (step % 2 == 0) ? encoded.toCharArray() : encoded.toCharArray();
		char startKey = data[0];
		char[] decoded = new char[data.length - 1];

		for (int i = 1; i < data.length; decoded[i - 1] = (char) (data[i++] ^ (startKey * (i - 1)) ^ xorKey));
		return new String(decoded);
	}
}
