/*
 * Holds one body measurement record and passes it between Android components as a Parcel. Besides
 * an int user id, a user name, an int update flag and a server id, it keeps weight, body fat,
 * waist, buttock, bone, muscle, water, impedance, basal metabolism, visceral fat level and protein
 * values, plus status, auto-measure, MAC address and last-update strings. Every measurement is
 * kept as a String, and this class does no parsing or unit handling. The three field-filling
 * constructors differ in whether they set the user id or the user name and whether they set
 * protein. writeToParcel and the Parcel constructor share one field sequence that differs from the
 * declaration order, so they must be edited together.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class WeightRecord implements Parcelable{

    /**
     * Leaves _userId and _iUpdateFlag at 0 and every String field null, so callers fill the rest
     * with setters.
     */
    public WeightRecord(){}
    /**
     * _userId and _strUserName are two separate identifiers. Each of the three field-filling
     * constructors sets exactly one of them, and only the Parcel constructor or the setters fill
     * both.
     */
    int _userId = 0 ;
    String _strUserName;
    /**日期**/
    String _strDate;
    /**體重**/
    String _strWeight;
    /**體脂**/
    String _strBodyFat;
    /**腰圍**/
    String _strWaistLine;
    /**臀圍**/
    String _strButtock;
    /**骨骼**/
    String _strBone;
    /**肌肉**/
    String _strMuscle;
    /**水分**/
    String _strWater;
    /**0：無，1新增，2修改，3刪除**/
    int _iUpdateFlag = 0;
    /**ServerID**/
    String _strServerID;
    String _strImpedance;

    String _strbasalmetabolism;

    String _strvisceralFatLevel;

    String _strStatus;
    /**
     * Although declared before _strAutoMeasure, protein is taken last by the constructors and
     * written last to the parcel, so declaration order is no guide to the parcel layout.
     */
    String _strProtein;

    /**autoMeasure**/
    String _strAutoMeasure;
    /**macAddress**/
    String _strMacAddress;

    String _strLastUpdate;




    /**Constructor**/
    public WeightRecord(int userId, String strDate, String strWeight,
                        String strBodyFat, String strWaistLine, String strButtock, String strBone,
                        String strMuscle, String strWater, int iUpdateFlag, String strServerID, String strImpedance,
                        String strbasalmetabolism, String strvisceralFatLevel, String strStatus,
                        String strAutoMeasure, String strMacAddress, String strLastUpdate, String strProtein) {
        // This constructor sets _userId but not _strUserName, which stays null. Its strProtein
        // parameter comes last, after strLastUpdate.
        this._userId = userId;
        this._strDate = strDate;
        this._strWeight = strWeight;
        this._strBodyFat = strBodyFat;
        this._strWaistLine = strWaistLine;
        this._strButtock = strButtock;
        this._strBone = strBone;
        this._strMuscle = strMuscle;
        this._strWater = strWater;
        this._iUpdateFlag = iUpdateFlag;
        this._strServerID = strServerID;
        this._strImpedance = strImpedance;
        this._strbasalmetabolism = strbasalmetabolism;
        this._strvisceralFatLevel = strvisceralFatLevel;
        this._strStatus = strStatus;
        this._strAutoMeasure = strAutoMeasure;
        this._strMacAddress = strMacAddress;
        this._strLastUpdate = strLastUpdate;
        this._strProtein = strProtein;
    }

    /**
     * Matches the int-id constructor except that it takes a user name and leaves _userId at 0.
     * Parameters share the field names, so each assignment needs this; without it, the parameter
     * would be assigned to itself and the field would stay unset.
     */
    public WeightRecord(String _strUserName, String _strDate, String _strWeight, String _strBodyFat, String _strWaistLine, String _strButtock, String _strBone, String _strMuscle, String _strWater, int _iUpdateFlag, String _strServerID, String _strImpedance, String _strbasalmetabolism, String _strvisceralFatLevel, String _strStatus, String _strAutoMeasure, String _strMacAddress, String _strLastUpdate, String _strProtein) {
        this._strUserName = _strUserName;
        this._strDate = _strDate;
        this._strWeight = _strWeight;
        this._strBodyFat = _strBodyFat;
        this._strWaistLine = _strWaistLine;
        this._strButtock = _strButtock;
        this._strBone = _strBone;
        this._strMuscle = _strMuscle;
        this._strWater = _strWater;
        this._iUpdateFlag = _iUpdateFlag;
        this._strServerID = _strServerID;
        this._strImpedance = _strImpedance;
        this._strbasalmetabolism = _strbasalmetabolism;
        this._strvisceralFatLevel = _strvisceralFatLevel;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strLastUpdate = _strLastUpdate;
        this._strProtein = _strProtein;
    }

    /**
     * Same as the previous constructor but without the protein argument, so _strProtein stays
     * null. With eighteen against nineteen parameters, the compiler chooses between the two by
     * argument count.
     */
    public WeightRecord(String _strUserName, String _strDate, String _strWeight,
                        String _strBodyFat, String _strWaistLine, String _strButtock, String _strBone, String _strMuscle,
                        String _strWater, int _iUpdateFlag, String _strServerID, String _strImpedance, String _strbasalmetabolism,
                        String _strvisceralFatLevel, String _strStatus, String _strAutoMeasure, String _strMacAddress, String _strLastUpdate) {
        this._strUserName = _strUserName;
        this._strDate = _strDate;
        this._strWeight = _strWeight;
        this._strBodyFat = _strBodyFat;
        this._strWaistLine = _strWaistLine;
        this._strButtock = _strButtock;
        this._strBone = _strBone;
        this._strMuscle = _strMuscle;
        this._strWater = _strWater;
        this._iUpdateFlag = _iUpdateFlag;
        this._strServerID = _strServerID;
        this._strImpedance = _strImpedance;
        this._strbasalmetabolism = _strbasalmetabolism;
        this._strvisceralFatLevel = _strvisceralFatLevel;
        this._strStatus = _strStatus;
        this._strAutoMeasure = _strAutoMeasure;
        this._strMacAddress = _strMacAddress;
        this._strLastUpdate = _strLastUpdate;
    }


    /**
     * Reads in writeToParcel's order: the int user id, nine strings, the int update flag as the
     * eleventh value, then nine more strings ending with protein. Swapping two string reads would
     * still compile and silently exchange their values.
     */
    public WeightRecord(Parcel in)
    {
        _userId = in.readInt();
        _strUserName =  in.readString() ;
        _strDate = in.readString();
        _strWeight = in.readString();
        _strBodyFat = in.readString();
        _strWaistLine = in.readString();
        _strButtock = in.readString();
        _strBone = in.readString();
        _strMuscle = in.readString();
        _strWater = in.readString();
        _iUpdateFlag = in.readInt();
        _strServerID = in.readString();
        _strImpedance = in.readString();
        _strbasalmetabolism = in.readString();
        _strvisceralFatLevel = in.readString();
        _strStatus = in.readString();
        _strAutoMeasure = in.readString();
        _strMacAddress = in.readString();
        _strLastUpdate = in.readString();
        _strProtein = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire layout. A new field needs a write here and a read in the
        // Parcel constructor at the same position.
        dest.writeInt(_userId);
        dest.writeString(_strUserName);
        dest.writeString(_strDate);
        dest.writeString(_strWeight);
        dest.writeString(_strBodyFat);
        dest.writeString(_strWaistLine);
        dest.writeString(_strButtock);
        dest.writeString(_strBone);
        dest.writeString(_strMuscle);
        dest.writeString(_strWater);
        // The update flag is written as an int between water and server id, so the reader must
        // call readInt at that same point or every later string shifts by one.
        dest.writeInt(_iUpdateFlag);
        dest.writeString(_strServerID);
        dest.writeString(_strImpedance);
        dest.writeString(_strbasalmetabolism);
        dest.writeString(_strvisceralFatLevel);
        dest.writeString(_strStatus);
        dest.writeString(_strAutoMeasure);
        dest.writeString(_strMacAddress);
        dest.writeString(_strLastUpdate);
        dest.writeString(_strProtein);
    }

    /**Get set Function**/
    public int getUserId() {return _userId;}
    /**
     * These accessors read or replace a single field with no validation, so a null or non-numeric
     * measurement string is accepted as is.
     */
    public void setUserId(int userId) {this._userId = userId;}

    public String getUserName() { return _strUserName; }
    public void setUserName(String strUserName) { _strUserName = strUserName; }

    public String getDate() {return _strDate;}
    public void setDate(String strDate) {this._strDate = strDate;}

    public String getWeight() {return _strWeight;}
    public void setWeight(String strWeight) {this._strWeight = strWeight;}

    public String getBodyFat() {return _strBodyFat;}
    public void setBodyFat(String strBodyFat) {this._strBodyFat = strBodyFat;}

    public String getWaistLine() {return _strWaistLine;}
    public void setWaistLine(String strWaistLine) {this._strWaistLine = strWaistLine;}

    public String getButtock() {return _strButtock;}
    public void setButtock(String strButtock) {this._strButtock = strButtock;}

    public String getBone() {return _strBone;}
    public void setBone(String strBone) {this._strBone = strBone;}

    public String getMuscle() {return _strMuscle;}
    public void setMuscle(String strMuscle) {this._strMuscle = strMuscle;}

    public String getWater() {return _strWater;}
    public void setWater(String strWater) {this._strWater = strWater;}

    /**
     * Returns the raw int flag, and nothing in this class keeps it within the 0 to 3 values
     * described on the field.
     */
    public int getUpdateFlag() {return _iUpdateFlag;}
    public void setUpdateFlag(int iUpdateFlag) {this._iUpdateFlag = iUpdateFlag;}

    public String getServerID() {return _strServerID;}
    public void setServerID(String strServerID) {this._strServerID = strServerID;}

    public String getImpedance() {
        return _strImpedance;
    }
    public void setImpedance(String _strImpedance) {
        this._strImpedance = _strImpedance;
    }

    public String getBasalMetabolism() {
        return _strbasalmetabolism;
    }
    public void setBasalMetabolism(String _strbasalmetabolism) {
        this._strbasalmetabolism = _strbasalmetabolism;
    }

    public String getVisceralFatLevel() {
        return _strvisceralFatLevel;
    }
    public void setVisceralFatLevel(String strvisceralFatLevel) {
        this._strvisceralFatLevel = strvisceralFatLevel;
    }

    public String getAutoMeasure() {
        return _strAutoMeasure;
    }
    public void setAutoMeasure(String strAutoMeasure) {
        this._strAutoMeasure = strAutoMeasure;
    }

    public String getMacAddress() {
        return _strMacAddress;
    }
    public void setMacAddress(String strMacAddress) {
        this._strMacAddress = strMacAddress;
    }

    public String getLastUpdate() {
        return _strLastUpdate;
    }
    public void setLastUpdate(String strLastUpdate) {
        this._strLastUpdate = strLastUpdate;
    }

    public String getStatus() {
        return _strStatus;
    }
    public void setStatus(String strStatus) {
        this._strStatus = strStatus;
    }

    public String getProtein() {
        return _strProtein;
    }
    public void setProtein(String strProtein) {
        this._strProtein = strProtein;
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild records. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<WeightRecord> CREATOR = new Parcelable.Creator<WeightRecord>() {
        @Override
        public WeightRecord createFromParcel(Parcel in) {
            return new WeightRecord(in);
        }
        @Override
        public WeightRecord[] newArray(int size) {
            return new WeightRecord[size];
        }
    };

    @Override
    public String toString() {
        // Lists every field except _userId, in an order of its own that matches neither the
        // declarations nor the parcel. Each String is wrapped in single quotes, so a weight of
        // "70.5" shows as _strWeight='70.5' and a null field shows as 'null'.
        return "WeightRecord{" +
                "_strUserName='" + _strUserName + '\'' +
                ", _strDate='" + _strDate + '\'' +
                ", _strWeight='" + _strWeight + '\'' +
                ", _strBodyFat='" + _strBodyFat + '\'' +
                ", _strWaistLine='" + _strWaistLine + '\'' +
                ", _strButtock='" + _strButtock + '\'' +
                ", _strBone='" + _strBone + '\'' +
                ", _strMuscle='" + _strMuscle + '\'' +
                ", _strWater='" + _strWater + '\'' +
                ", _iUpdateFlag=" + _iUpdateFlag +
                ", _strImpedance='" + _strImpedance + '\'' +
                ", _strServerID='" + _strServerID + '\'' +
                ", _strvisceralFatLevel='" + _strvisceralFatLevel + '\'' +
                ", _strbasalmetabolism='" + _strbasalmetabolism + '\'' +
                ", _strAutoMeasure='" + _strAutoMeasure + '\'' +
                ", _strMacAddress='" + _strMacAddress + '\'' +
                ", _strLastUpdate='" + _strLastUpdate + '\'' +
                ", _strStatus='" + _strStatus + '\'' +
                ", _strProtein='" + _strProtein + '\'' +
                '}';
    }
}
