/*
 * Wraps a single version string, defaulting to "0", so it can be passed between Android components
 * as a Parcelable.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

public class ECGHRVersionDataEntity implements Parcelable
{
	String HRVersion;
	
	public ECGHRVersionDataEntity(){
		setHRVersion("0");
	}

	public String getHRVersion() {
		return HRVersion;
	}

	public void setHRVersion(String hRVersion) {
		HRVersion = hRVersion;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getHRVersion());
	}
	
	public static final Creator<ECGHRVersionDataEntity> CREATOR = new Creator<ECGHRVersionDataEntity>() {  
        
        @Override  
        public ECGHRVersionDataEntity[] newArray(int size) {  
            return new ECGHRVersionDataEntity[size];  
        }  
          
        @Override  
        public ECGHRVersionDataEntity createFromParcel(Parcel source) {  
        	// Starts from the default "0" and then replaces it with the one string writeToParcel
        	// wrote.
        	ECGHRVersionDataEntity entity = new ECGHRVersionDataEntity();
        	entity.readFromParcel(source);
        	return entity;  
        }  
    };  
  
    public void readFromParcel(Parcel source) {  
        setHRVersion(source.readString());        
    }  
}
