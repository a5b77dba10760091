/*
 * Holds one set of heart-rate-variability figures tied to a measurement and an index, and carries
 * it between Android components as a Parcelable. writeToParcel and readFromParcel write and read
 * the twenty fields in one fixed order, and the Parcel constructor and CREATOR rebuild objects
 * through readFromParcel. ECGMeasCompositeIndexDataSource fills these objects from the
 * ECGMeasCompositeIndex table and writes them back. A static helper also rewrites timestamps from
 * the dash-separated server pattern into the dot-separated FORMAT pattern.
 */
package com.meldarix.ecgbox.database;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;

public class ECGMeasCompositeIndexDataEntity implements Parcelable {

    /**
     * Output pattern of convertDateFromServer; these formatters are static, so every caller in the
     * process shares the same instances.
     */
    public static SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    /**
     * Pattern that convertDateFromServer expects its input text to follow.
     */
    public static SimpleDateFormat FORMAT_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat FORMAT_DATE = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Local row key, filled from the ID column on reads; insertECGMeasCompositeIndex never writes
     * it, so the table supplies it.
     */
    int id;
    String recordTime;
    /**
     * Key that the data source matches when it updates rows and when checkServerExists looks for
     * an existing row.
     */
    int measurementCompositeIndexId;
    /**
     * Lookup key for getMeasCompositeIndexDataByIndexID, which returns only the newest row for it.
     */
    int indexId;
    String type;
    float sdnn;
    float sdnnRatio;
    float LF;
    float LFRatio;
    float LFPercent;
    float LFPercentRatio;
    float HF;
    float HFRatio;
    float LFHF;
    float LFHFRatio;
    float heartRate;
    float HRVAge;
    float RRSpread;
    String analysisStatus;
    String ansType;

    /**
     * Leaves numbers at 0 and strings null; an insert of an unfilled object stores those values as
     * they are.
     */
    public ECGMeasCompositeIndexDataEntity() {

    }
    /**
     * Called by CREATOR; field order and types come entirely from readFromParcel.
     */
    public ECGMeasCompositeIndexDataEntity(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        // 0 tells the framework the parcel holds no file descriptors.
        return 0;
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
    public int getMeasurementCompositeIndexId() {
        return measurementCompositeIndexId;
    }
    public void setMeasurementCompositeIndexId(int measurementCompositeIndexId) {
        this.measurementCompositeIndexId = measurementCompositeIndexId;
    }
    public int getIndexId() {
        return indexId;
    }
    public void setIndexId(int indexId) {
        this.indexId = indexId;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public float getSdnn() {
        return sdnn;
    }
    public void setSdnn(float sdnn) {
        this.sdnn = sdnn;
    }
    public float getSdnnRatio() {
        return sdnnRatio;
    }
    public void setSdnnRatio(float sdnnRatio) {
        this.sdnnRatio = sdnnRatio;
    }
    public float getLF() {
        return LF;
    }
    public void setLF(float lF) {
        LF = lF;
    }
    public float getLFRatio() {
        return LFRatio;
    }
    public void setLFRatio(float lFRatio) {
        LFRatio = lFRatio;
    }
    public float getLFPercent() {
        return LFPercent;
    }
    public void setLFPercent(float lFPercent) {
        LFPercent = lFPercent;
    }
    public float getLFPercentRatio() {
        return LFPercentRatio;
    }
    public void setLFPercentRatio(float lFPercentRatio) {
        LFPercentRatio = lFPercentRatio;
    }
    public float getHF() {
        return HF;
    }
    public void setHF(float hF) {
        HF = hF;
    }
    public float getHFRatio() {
        return HFRatio;
    }
    public void setHFRatio(float hFRatio) {
        HFRatio = hFRatio;
    }
    public float getLFHF() {
        return LFHF;
    }
    public void setLFHF(float LFHF) {
        this.LFHF = LFHF;
    }
    public float getLFHFRatio() {
        return LFHFRatio;
    }
    public void setLFHFRatio(float LFHFRatio) {
        this.LFHFRatio = LFHFRatio;
    }
    public float getHeartRate() {
        return heartRate;
    }
    public void setHeartRate(float heartRate) {
        this.heartRate = heartRate;
    }
    public float getHRVAge() {
        return HRVAge;
    }
    public void setHRVAge(float hRVAge) {
        HRVAge = hRVAge;
    }
    public float getRRSpread() {
        return RRSpread;
    }
    public void setRRSpread(float rRSpread) {
        RRSpread = rRSpread;
    }

    public String getAnalysisStatus() {
        return analysisStatus;
    }
    public void setAnalysisStatus(String analysisStatus) {
        this.analysisStatus = analysisStatus;
    }
    public String getAnsType() {
        return ansType;
    }
    public void setAnsType(String ansType) {
        this.ansType = ansType;
    }

    /**
     * The Parcelable framework finds this through a public static field that must be named exactly
     * CREATOR; without it the object cannot be unparcelled.
     */
    public static final Creator<ECGMeasCompositeIndexDataEntity> CREATOR = new Creator<ECGMeasCompositeIndexDataEntity>() {
        @Override
        public ECGMeasCompositeIndexDataEntity createFromParcel(Parcel in) {
            return new ECGMeasCompositeIndexDataEntity(in);
        }

        @Override
        public ECGMeasCompositeIndexDataEntity[] newArray(int size) {
            return new ECGMeasCompositeIndexDataEntity[size];
        }
    };


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// Order and types here must match readFromParcel exactly; adding a field means adding it
    	// at the same position in both, or every later value is read into the wrong field.
    	dest.writeInt(id);
    	dest.writeString(recordTime);
    	dest.writeInt(measurementCompositeIndexId);
    	dest.writeInt(indexId);
    	dest.writeString(type);
    	dest.writeFloat(sdnn);
    	dest.writeFloat(sdnnRatio);
    	dest.writeFloat(LF);
    	dest.writeFloat(LFRatio);

    	dest.writeFloat(LFPercent);
    	dest.writeFloat(LFPercentRatio);
    	dest.writeFloat(HF);
    	dest.writeFloat(HFRatio);
    	dest.writeFloat(LFHF);

    	dest.writeFloat(LFHFRatio);
    	dest.writeFloat(heartRate);
    	dest.writeFloat(HRVAge);
    	dest.writeFloat(RRSpread);
    	// writeString accepts null and readString returns it again, so unset strings survive a
    	// round trip as null.
    	dest.writeString(analysisStatus);
    	dest.writeString(ansType);
    }
    /**
     * Public so an existing object can be refilled in place; it has to consume values in the order
     * writeToParcel wrote them.
     */
    public void readFromParcel(Parcel source) {
    	id = source.readInt();
    	recordTime = source.readString();
    	measurementCompositeIndexId = source.readInt();
    	indexId = source.readInt();
    	type = source.readString();
    	sdnn = source.readFloat();
    	sdnnRatio = source.readFloat();
    	LF = source.readFloat();
    	LFRatio = source.readFloat();
        LFPercent = source.readFloat();
    	LFPercentRatio = source.readFloat();
    	HF = source.readFloat();
    	HFRatio = source.readFloat();
    	LFHF = source.readFloat();
        LFHFRatio = source.readFloat();
    	heartRate = source.readFloat();
    	HRVAge = source.readFloat();
    	RRSpread = source.readFloat();
    	analysisStatus = source.readString();
    	ansType = source.readString();
    }

    /**
     * Parses the text with FORMAT_SERVER and prints it with FORMAT, so dashes in the date become
     * dots and the time part stays the same; null or unparseable input prints a stack trace and
     * returns null, and text after the time is ignored by parse.
     */
    public static String convertDateFromServer(String time) {
        try {
            return FORMAT.format(FORMAT_SERVER.parse(time));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
