/*
 * Holds the web service endpoint and the SOAP action and method names used to call it. The three
 * static fields are mutable defaults. The constructor reads WSServerURL and WSServername once to
 * build TEMPERATURE_URL, so changing them only affects instances created afterwards. Each
 * operation comes as a pair: the full action, which is NAMESPACE followed by the method name, and
 * the bare method name, which is used as the request element and to find the reply's result
 * property.
 */
package com.meldarix.temperature.service;

public class TemperatureServiceParamete
{	
	/**
	 * Static and assignable, so it can be changed at run time, but each instance copies its value
	 * into TEMPERATURE_URL when constructed.
	 */
	public static String WSServerURL = "https://203.0.113.10";
	public static String WSServername = "WebService";
	public static String CertificatePinningPath = "wowgohealth.cer";
	
	public final String NAMESPACE;
	public final String TEMPERATURE_URL;
	public final String ADD_TEMPERATURE_RECORE_V2;
	public final String ADD_TEMPERATURE_RECORE_V2_METHOD;
	public final String UPDATE_TEMPERATURE_RECORE_V2;
	public final String UPDATE_TEMPERATURE_RECORE_V2_METHOD;
	public final String GET_TR_RECORD_BY_DATE;
	public final String GET_TR_RECORD_BY_DATE_METHOD;
	public final String SYNC_TR_RECORD;
	public final String SYNC_TR_RECORD_METHOD;
	public final String GET_TR_RECORD_COUNT_BY_VERSION;
	public final String GET_TR_RECORD_COUNT_BY_VERSION_METHOD;
	public final String GET_TR_RECORD_COUNT_BY_DATE;
	public final String GET_TR_RECORD_COUNT_BY_DATE_METHOD;
	public final String GET_TR_RECORD_VERSION;
	public final String GET_TR_RECORD_VERSION_METHOD;
	public final String DELETE_TEMPERATURE_RECORD_V2;
	public final String DELETE_TEMPERATURE_RECORD_V2_METHOD;
		
	public TemperatureServiceParamete()
	{
		NAMESPACE = "http://tempuri.org/";
		// With the defaults this joins the server URL, then /WebService, then /Temperature.asmx;
		// the final field keeps that value for the life of the instance.
		TEMPERATURE_URL = WSServerURL + "/" + WSServername + "/Temperature.asmx";
		
		// The full form is passed as the SOAP action to the transport call, while the _METHOD form
		// names the request element and, with "Result" appended, the reply property.
		ADD_TEMPERATURE_RECORE_V2 = "http://tempuri.org/AddRecordV2";
		ADD_TEMPERATURE_RECORE_V2_METHOD = "AddRecordV2";
		
		UPDATE_TEMPERATURE_RECORE_V2 = "http://tempuri.org/UpdateRecordV2";
		UPDATE_TEMPERATURE_RECORE_V2_METHOD = "UpdateRecordV2";
		
		GET_TR_RECORD_BY_DATE = "http://tempuri.org/GetTRRecordByDate";
		GET_TR_RECORD_BY_DATE_METHOD = "GetTRRecordByDate";
		
		SYNC_TR_RECORD = "http://tempuri.org/SyncTRRecord";
		SYNC_TR_RECORD_METHOD = "SyncTRRecord";
		
		GET_TR_RECORD_COUNT_BY_VERSION = "http://tempuri.org/GetTRecordCountByVersion";
		GET_TR_RECORD_COUNT_BY_VERSION_METHOD = "GetTRecordCountByVersion";
		
		GET_TR_RECORD_COUNT_BY_DATE = "http://tempuri.org/GetTRecordCountByDate";
		GET_TR_RECORD_COUNT_BY_DATE_METHOD = "GetTRecordCountByDate";
		
		GET_TR_RECORD_VERSION = "http://tempuri.org/GetTRecordVersion";
		GET_TR_RECORD_VERSION_METHOD = "GetTRecordVersion";
		
		DELETE_TEMPERATURE_RECORD_V2 = "http://tempuri.org/DeleteRecordV2";
		DELETE_TEMPERATURE_RECORD_V2_METHOD = "DeleteRecordV2";
	}	
}
