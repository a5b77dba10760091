/*
 * Holds the SOAP endpoint URLs, the namespace and, for every web method, a SOAPAction string
 * (namespace plus method) paired with the bare method name. A worker builds its SoapObject from
 * NAMESPACE and the method name, passes the action string to the transport call, and reads the
 * reply property named method name plus "Result". HR and breath methods live on ECG.asmx;
 * index-record methods live on HRV.asmx.
 */
package com.meldarix.ecgbox.service;

public class ECGServiceParamete {
	/**
	 * Static and not final, so a new value only reaches ECG_HR_URL and ECG_HRV_URL of instances
	 * created afterwards; existing instances keep the URL built at their construction.
	 */
	public static String WSServerURL = "http://203.0.113.7";
	public final String WSServername = "WebService";
	/**
	 * Must match the server's namespace exactly, since every action constant below is this string
	 * with the method name appended.
	 */
	public final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Built as WSServerURL + "/" + "WebService" + "/ECG.asmx"; initialisers run in order, so
	 * WSServername is already set here.
	 */
	public final String ECG_HR_URL = WSServerURL + "/" + WSServername
			+ "/ECG.asmx";
	/**
	 * Each action constant and its method constant must keep the same method name; changing one
	 * without the other makes the action header and the request element disagree.
	 */
	public final String ECG_ADD_ECG_HR_RECORE = NAMESPACE + "AddECGHRRecord";
	public final String ECG_ADD_ECG_HR_RECORE_METHOD = "AddECGHRRecord";
	public final String UPDATE_ECG_HR_RECORD = NAMESPACE + "UpdateECGHRRecord";
	public final String UPDATE_ECG_HR_RECORD_METHOD = "UpdateECGHRRecord";
	public final String GET_ECG_HR_RECORD_VERSION = NAMESPACE
			+ "GetECGHRRecordVersion";
	public final String GET_ECG_HR_RECORD_VERSION_MOTHOD = "GetECGHRRecordVersion";
	public final String GET_ECG_HR_RECORD_COUNT_BY_VERSION = NAMESPACE
			+ "GetECGHRRecordCountByVersion";
	public final String GET_ECG_HR_RECORD_COUNT_BY_VERSION_MOTHOD = "GetECGHRRecordCountByVersion";
	public final String SYNC_ECG_HR_RECORD = NAMESPACE + "SyncECGHRRecord";
	public final String SYNC_ECG_HR_RECORD_MOTHOD = "SyncECGHRRecord";
	public final String GET_ECG_HR_RECORD_COUNT_BY_DATE = NAMESPACE
			+ "GetECGHRRecordCountByDate";
	public final String GET_ECG_HR_RECORD_COUNT_BY_DATE_MOTHOD = "GetECGHRRecordCountByDate";
	public final String GET_ECG_HR_RECORD_BY_DATE = NAMESPACE
			+ "GetECGHRRecordByDate";
	public final String GET_ECG_HR_RECORD_BY_DATE_MOTHOD = "GetECGHRRecordByDate";

	/**
	 * Breath-record methods share the ECG.asmx endpoint, so workers pair these names with
	 * ECG_HR_URL.
	 */
	public final String ECG_ADD_ECG_BREATH_RECORE = NAMESPACE
			+ "AddECGBreathRecord";
	public final String ECG_ADD_ECG_BREATH_RECORE_METHOD = "AddECGBreathRecord";
	public final String GET_ECG_BREATH_RECORD_COUNT_BY_DATE = NAMESPACE
			+ "GetECGBreathRecordCountByDate";
	public final String GET_ECG_BREATH_RECORD_COUNT_BY_DATE_MOTHOD = "GetECGBreathRecordCountByDate";
	public final String GET_ECG_BREATH_RECORD = NAMESPACE
			+ "GetECGBreathRecord";
	public final String GET_ECG_BREATH_RECORD_MOTHOD = "GetECGBreathRecord";

	/**
	 * Second endpoint, HRV.asmx, used for the index-record, index-result and composite-index
	 * methods below.
	 */
	public final String ECG_HRV_URL = WSServerURL + "/" + WSServername
			+ "/HRV.asmx";
	/**
	 * Both strings of the pair carry the "V2" suffix, so the request element and action header
	 * name the same method.
	 */
	public final String ECG_ADD_INDEX_RECORD = NAMESPACE + "AddIndexRecordV2";
	public final String ECG_ADD_INDEX_RECORD_METHOD = "AddIndexRecordV2";
	public final String ECG_UPDATE_INDEX_RECORD = NAMESPACE
			+ "UpdateIndexRecordV2";
	public final String ECG_UPDATE_INDEX_RECORD_METHOD = "UpdateIndexRecordV2";
	public final String ECG_GET_INDEX_RECORD_VERSION = NAMESPACE
			+ "GetIndexRecordVersion";
	public final String ECG_GET_INDEX_RECORD_VERSION_METHOD = "GetIndexRecordVersion";
	public final String ECG_GET_INDEX_RECORD_BY_DATE = NAMESPACE
			+ "GetIndexRecordByDate";
	public final String ECG_GET_INDEX_RECORD_BY_DATE_METHOD = "GetIndexRecordByDate";
	public final String ECG_SYNC_INDEX_RECORD_RESULT = NAMESPACE
			+ "SyncIndexResult";
	public final String ECG_SYNC_INDEX_RECORD_RESULT_METHOD = "SyncIndexResult";
	public final String ECG_SYNC_MEASCOMPOSITE_INDEX = NAMESPACE
			+ "SyncMeasCompositeIndex";
	public final String ECG_SYNC_MEASCOMPOSITE_INDEX_METHOD = "SyncMeasCompositeIndex";
	public final String ECG_GET_MEASCOMPOSITE_INDEX_BY_DATE = NAMESPACE
			+ "GetMeasCompositeIndexByDate";
	public final String ECG_GET_MEASCOMPOSITE_INDEX_BY_DATE_METHOD = "GetMeasCompositeIndexByDate";
	public final String ECG_GET_INDEX_RESULT_BY_DATE = NAMESPACE
			+ "GetIndexResultByDate";
	public final String ECG_GET_INDEX_RESULT_BY_DATE_METHOD = "GetIndexResultByDate";
	public final String ECG_GET_INDEX_RESULT_VERSION = NAMESPACE
			+ "GetIndexResultVersion";
	public final String ECG_GET_INDEX_RESULT_VERSION_METHOD = "GetIndexResultVersion";
	/**
	 * Last action and method pair; it goes to the same HRV.asmx endpoint as the other index
	 * methods.
	 */
	public final String ECG_SYNC_INDEX_RECORD = NAMESPACE + "SyncIndexRecord";
	public final String ECG_SYNC_INDEX_RECORD_METHOD = "SyncIndexRecord";
	
	

}
