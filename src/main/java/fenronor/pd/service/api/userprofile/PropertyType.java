package fenronor.pd.service.api.userprofile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One value of a user property (e.g. a gender or an interest) with its confidence and the providers behind it.
 */
public class PropertyType implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<PropertyProvider> mPropertyProviders;
	private String mDescription;
	private String mName;
	private float mConfidence;

	public PropertyType(ArrayList<PropertyProvider> providers, String description, String name, float confidence) {
		this.mPropertyProviders = providers;
		this.mDescription = description;
		this.mName = name;
		this.mConfidence = confidence;
	}

	public PropertyType(Parcel source) {
		mPropertyProviders = source.createTypedArrayList(PropertyProvider.CREATOR);
		mDescription = source.readString();
		mName = source.readString();
		mConfidence = source.readFloat();
	}

	public String getName() {
		return mName;
	}

	public float getConfidence() {
		return mConfidence;
	}

	public void setConfidence(float confidence) {
		this.mConfidence = confidence;
	}

	public void addProvider(PropertyProvider provider) {
		if (mPropertyProviders == null) {
			mPropertyProviders = new ArrayList<PropertyProvider>();
		}
		mPropertyProviders.add(provider);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mPropertyProviders);
		dest.writeString(mDescription);
		dest.writeString(mName);
		dest.writeFloat(mConfidence);
	}

	public static final Creator<PropertyType> CREATOR = new Creator<PropertyType>() {

		@Override
		public PropertyType[] newArray(int size) {
			return new PropertyType[size];
		}

		@Override
		public PropertyType createFromParcel(Parcel source) {
			return new PropertyType(source);
		}
	};
}
