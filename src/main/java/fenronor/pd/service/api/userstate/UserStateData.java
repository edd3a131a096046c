package fenronor.pd.service.api.userstate;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Status (Enter/Exit) and confidence of one user state, as stored and broadcast
 */
public class UserStateData implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private UserStateStatus userStateStatus;
	private float confidenceLevel;

	public UserStateData(UserStateStatus userStateStatus, float confidenceLevel) {
		this.userStateStatus = userStateStatus;
		this.confidenceLevel = confidenceLevel;
	}

	public UserStateData(Parcel source) {
		userStateStatus = UserStateStatus.values()[source.readInt()];
		confidenceLevel = source.readFloat();
	}

	public UserStateStatus getUserStateStatus() {
		return userStateStatus;
	}

	public float getConfidenceLevel() {
		return confidenceLevel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userStateStatus.ordinal());
		dest.writeFloat(confidenceLevel);
	}

	public static final Parcelable.Creator<UserStateData> CREATOR = new Parcelable.Creator<UserStateData>() {
		@Override
		public UserStateData createFromParcel(Parcel source) {
			return new UserStateData(source);
		}

		@Override
		public UserStateData[] newArray(int size) {
			return new UserStateData[size];
		}
	};
}
