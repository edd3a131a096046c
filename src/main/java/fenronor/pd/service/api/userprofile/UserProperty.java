/*
 * Holds a named property with a confidence score, plus lists of typed entries and providers. It
 * can cross Android process boundaries as a Parcelable or go to streams as a Serializable. Both
 * formats write the name, confidence, type list and provider list in that order, and the matching
 * readers must take them back in the same order. The update methods merge incoming entries into
 * the held lists by case-insensitive name, keeping whichever entry has the higher confidence.
 */
package fenronor.pd.service.api.userprofile;

import fenronor.mobility.internal.UserPropertyCopier;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class UserProperty implements Parcelable,Serializable{


	private ArrayList<PropertyType> mPropertyTypes=new ArrayList<PropertyType>();
	private ArrayList<PropertyProvider> mPropertyProviders=new ArrayList<PropertyProvider>();


	private String mName;
	private float mConfidence;

	private static final long serialVersionUID=1L;
	
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so changing one side requires
	 * changing the other; CREATOR rebuilds instances through this constructor.
	 */
	public UserProperty(Parcel source) {
		mName=source.readString();
		mConfidence=source.readFloat();
		mPropertyTypes=source.createTypedArrayList(PropertyType.CREATOR);
		mPropertyProviders=source.createTypedArrayList(PropertyProvider.CREATOR);
	}


	/**
	 * The stream form writes fields in a fixed order that readObject must mirror.
	 */
	private  void writeObject(ObjectOutputStream out) throws IOException{
		out.writeObject(mName);
		out.writeFloat(mConfidence);
		out.writeObject(mPropertyTypes);
		out.writeObject(mPropertyProviders);				

	}

	private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException{
		mName=(String)in.readObject();
		mConfidence=in.readFloat();
		mPropertyTypes=(ArrayList<PropertyType>)in.readObject();
		mPropertyProviders=(ArrayList<PropertyProvider>)in.readObject();		

	}


	public UserProperty deepCopy(){
		return (UserProperty)UserPropertyCopier.deepCopy(this);
	}


	/**
	 * The lists are kept by reference, not copied, so later changes the caller makes to them show
	 * up here, and the update methods change the caller's lists too.
	 */
	public UserProperty(String name, float confidence,ArrayList<PropertyType> propertyTypes,ArrayList<PropertyProvider> propertyProviders) {
		super();
		this.mName=name;
		this.mConfidence=confidence;
		this.mPropertyTypes=propertyTypes;
		this.mPropertyProviders=propertyProviders;
	}
	

	/**
	 * For each incoming provider, scans the held ones for a name match. A strictly higher incoming
	 * confidence replaces that match and puts the new provider at the end of the list. Incoming
	 * providers with no match, or with equal or lower confidence, are not added. Example: held
	 * "gps" at 0.4 and incoming "GPS" at 0.7 leaves the 0.7 entry in place of the old one.
	 */
	public void updateProviders(ArrayList<PropertyProvider> providers){

		if(providers!=null){
			for(PropertyProvider provider:providers){
				for(PropertyProvider existingProvider:mPropertyProviders){
					//same name
					if(existingProvider.getName().equalsIgnoreCase(provider.getName())){
						if(existingProvider.getConfidence()<provider.getConfidence()){
							//replace it
							mPropertyProviders.remove(existingProvider);
							mPropertyProviders.add(provider);
							// the list was modified, so its iterator must not be used again
							break;
						}
					}
				}
			}
		}


	}

	/**
	 * Same merge rule as updateProviders, applied to property types.
	 */
	public void updateTypes(ArrayList<PropertyType> types){
		if(types!=null){
			for(PropertyType type:types){
				for(PropertyType existingType:mPropertyTypes){
					if(existingType.getName().equalsIgnoreCase(type.getName())){
						if(existingType.getConfidence()<type.getConfidence()){

							mPropertyTypes.remove(existingType);
							mPropertyTypes.add(type);
							// the list was modified, so its iterator must not be used again
							break;
						}
					}
				}
			}
		}
	}


	public String getName() {
		return mName;
	}


	public float getConfidence() {
		return mConfidence;
	}


	/**
	 * Returns the live list, so callers that change it change this object.
	 */
	public ArrayList<PropertyType> getPropertyTypes() {
		return mPropertyTypes;
	}


	public ArrayList<PropertyProvider> getPropertyProviders() {
		return mPropertyProviders;
	}

	/**
	 * Only types are listed in the text; providers are left out.
	 */
	public String toString(){
		StringBuilder sb=new StringBuilder();
		sb.append("[Name: ").append(mName).append(";Confidence: ").append(mConfidence).append(";");
		for(PropertyType type:mPropertyTypes){
			sb.append("Type: ").append(type.getName()).append(";Confidence: ").append(type.getConfidence()).append(";");
		}
		sb.append("]");
		return sb.toString();
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeFloat(mConfidence);
		dest.writeTypedList(mPropertyTypes);
		dest.writeTypedList(mPropertyProviders);			
	}


	public static final Creator<UserProperty> CREATOR=new Creator<UserProperty>() {

		@Override
		public UserProperty[] newArray(int size) {
			return new UserProperty[size];
		}

		@Override
		public UserProperty createFromParcel(Parcel source) {
			return new UserProperty(source);
		}
	};







}
