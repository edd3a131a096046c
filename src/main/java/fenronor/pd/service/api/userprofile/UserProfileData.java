package fenronor.pd.service.api.userprofile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The user properties sent to other apps in the profile update and sync broadcasts.
 */
public class UserProfileData implements Parcelable {

	private ArrayList<UserProperty> mUserProperties;

	public UserProfileData(ArrayList<UserProperty> userProperties) {
		this.mUserProperties = userProperties;
	}

	public UserProfileData(Parcel source) {
		mUserProperties = source.createTypedArrayList(UserProperty.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mUserProperties);
	}

	public static final Creator<UserProfileData> CREATOR = new Creator<UserProfileData>() {

		@Override
		public UserProfileData[] newArray(int size) {
			return new UserProfileData[size];
		}

		@Override
		public UserProfileData createFromParcel(Parcel source) {
			return new UserProfileData(source);
		}
	};
}
