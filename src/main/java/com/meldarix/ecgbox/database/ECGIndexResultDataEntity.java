/*
 * Carries one ECG index result row between the ECGIndexResult table and other code. It implements
 * Parcelable so instances can be placed in Android Intents and Bundles. writeToParcel and
 * readFromParcel move the nine fields in one fixed order, and CREATOR rebuilds instances through
 * the Parcel constructor. A static helper reformats server timestamps into the dotted pattern.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class ECGIndexResultDataEntity implements Parcelable{
	
	/**
	 * FORMAT is the dotted output pattern for convertDateFromServer, and FORMAT_SERVER is the
	 * hyphenated pattern that server text is parsed with.
	 */
	public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");
	
	int id;
	String recordTime;
	int indexResultId;
	int indexId;
	int indexParamTypeId;
	String indexTypeName;
	String indexName;
	int indexValue;
	String indexUnit;
	
	public ECGIndexResultDataEntity(){}
	
	/**
	 * Used by CREATOR; fills the fields in the order writeToParcel wrote them.
	 */
	public ECGIndexResultDataEntity(Parcel parcel){
		readFromParcel(parcel);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}

	public int getIndexResultId() {
		return indexResultId;
	}

	public void setIndexResultId(int indexResultId) {
		this.indexResultId = indexResultId;
	}

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public int getIndexParamTypeId() {
		return indexParamTypeId;
	}

	public void setIndexParamTypeId(int indexParamTypeId) {
		this.indexParamTypeId = indexParamTypeId;
	}

	public String getIndexTypeName() {
		return indexTypeName;
	}

	public void setIndexTypeName(String indexTypeName) {
		this.indexTypeName = indexTypeName;
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	public int getIndexValue() {
		return indexValue;
	}

	public void setIndexValue(int indexValue) {
		this.indexValue = indexValue;
	}

	public String getIndexUnit() {
		return indexUnit;
	}

	public void setIndexUnit(String indexUnit) {
		this.indexUnit = indexUnit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order and types of the writes must match readFromParcel exactly. Swapping two writes
	 * would shift every later read onto the wrong field.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(recordTime);
		parcel.writeInt(indexResultId);
		parcel.writeInt(indexId);
		parcel.writeInt(indexParamTypeId);
		parcel.writeString(indexTypeName);
		parcel.writeString(indexName);
		parcel.writeInt(indexValue);
		parcel.writeString(indexUnit);
	}
	
	public void readFromParcel(Parcel parcel){
		id = parcel.readInt();
		recordTime = parcel.readString();
		indexResultId = parcel.readInt();
		indexId = parcel.readInt();
		indexParamTypeId = parcel.readInt();
		indexTypeName = parcel.readString();
		indexName = parcel.readString();
		indexValue = parcel.readInt();
		indexUnit = parcel.readString();
	}
	
	public static final Parcelable.Creator<ECGIndexResultDataEntity> CREATOR = new Parcelable.Creator<ECGIndexResultDataEntity>()
	{

		@Override
		public ECGIndexResultDataEntity createFromParcel(Parcel parcel) {
			return new ECGIndexResultDataEntity(parcel);
		}

		@Override
		public ECGIndexResultDataEntity[] newArray(int size) {
			return new ECGIndexResultDataEntity[size];
		}
	
	};
	
	/**
	 * Parses with the hyphenated server pattern and formats with the dotted one, so the date
	 * separators change from hyphens to dots and the time part is kept. A null or unparseable
	 * string makes parse throw, and null is returned.
	 */
	public static String convertDateFromServer(String date)
	{
		try{
			return FORMAT.format(FORMAT_SERVER.parse(date));
		}catch (Exception ex){
			ex.printStackTrace();
		}
		
		return null;
	}
}
