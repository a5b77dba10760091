/*
 * Holds one sync response block, a version string plus heart-rate records, and turns JSON text
 * into these objects with Gson, which fills the public fields by matching their names.
 */
package com.meldarix.ecgbox.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class SyncECGHRRecord
{
    public String Maxversion = "";
    public List<JsonECGHR> jsonECGHR = new ArrayList<JsonECGHR>();
    public String getVersion()
    {
    	// A version containing "0x" anywhere is read as base 16 and returned in decimal, for
    	// example "0x1A" becomes "1A" and then "26"; other strings come back unchanged, and hex
    	// beyond Long.MAX_VALUE throws NumberFormatException.
    	if(Maxversion.indexOf("0x") >= 0) 
    		return String.valueOf(Long.parseLong(Maxversion.replace("0x",""),16));
    	return Maxversion;
    }
    public List<JsonECGHR> getJsonECGHR()
    {
    	return jsonECGHR;
    }
    
	public class JsonECGHR
	{
		public String ECGHRId;
	    public int Heartbeat ;
	    public int Pressure ;
	    public int VitalityAge;
	    public int EmoIndex;
	    public String MacAddress ;
	    public String Memo;
	    public String Status ;
	    public String LastUpdate;
	    public String RecordTime ;
	    public String AppInfo;
	}
    /**
     * The anonymous TypeToken subclass keeps the generic List type at runtime, so Gson builds
     * typed elements for the list.
     */
    public static List<SyncECGHRRecord> fromJsonToList(String json) {  
        return new Gson().fromJson(json, new TypeToken<List<SyncECGHRRecord>>() {}.getType());  
    }
    
    public static List<JsonECGHR> fromJsonToECGList(String json) {  
        return new Gson().fromJson(json, new TypeToken<List<JsonECGHR>>() {}.getType());  
    }
    
    public static SyncECGHRRecord fromJson(String json) {  
        return new Gson().fromJson(json, SyncECGHRRecord.class);  
    }
}
