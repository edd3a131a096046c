package fenronor.pd.service.api.userprofile;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A source of evidence (an app, a place) for a user property, with its confidence and the types it supports.
 */
public class PropertyProvider implements Parcelable, Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<PropertyType> mPropertyTypes;
	private String mName;
	private float mConfidence;

	public PropertyProvider(ArrayList<PropertyType> types, String name, float confidence) {
		this.mPropertyTypes = types;
		this.mName = name;
		this.mConfidence = confidence;
	}

	public PropertyProvider(Parcel source) {
		mPropertyTypes = source.createTypedArrayList(PropertyType.CREATOR);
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

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(mPropertyTypes);
		dest.writeString(mName);
		dest.writeFloat(mConfidence);
	}

	public static final Creator<PropertyProvider> CREATOR = new Creator<PropertyProvider>() {

		@Override
		public PropertyProvider[] newArray(int size) {
			return new PropertyProvider[size];
		}

		@Override
		public PropertyProvider createFromParcel(Parcel source) {
			return new PropertyProvider(source);
		}
	};
}
