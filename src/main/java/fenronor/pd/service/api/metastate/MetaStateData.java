package fenronor.pd.service.api.metastate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Start or end of a mobility state, as broadcast to other apps
 */
public class MetaStateData implements Parcelable {

	private MetaState metaState;
	private long duration;
	private long time;
	private boolean started;

	public MetaStateData(MetaState metaState, long duration, long time, boolean started) {
		this.metaState = metaState;
		this.duration = duration;
		this.time = time;
		this.started = started;
	}

	public MetaStateData(Parcel source) {
		metaState = MetaState.reverseOrdinal(source.readInt());
		duration = source.readLong();
		time = source.readLong();
		started = source.readInt() != 0;
	}

	public MetaState getMetaState() {
		return metaState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(metaState.ordinal());
		dest.writeLong(duration);
		dest.writeLong(time);
		dest.writeInt(started ? 1 : 0);
	}

	public static final Parcelable.Creator<MetaStateData> CREATOR = new Parcelable.Creator<MetaStateData>() {
		@Override
		public MetaStateData createFromParcel(Parcel source) {
			return new MetaStateData(source);
		}

		@Override
		public MetaStateData[] newArray(int size) {
			return new MetaStateData[size];
		}
	};
}
