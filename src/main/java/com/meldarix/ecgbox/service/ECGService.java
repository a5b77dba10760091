/*
 * Base IntentService for the ECG web-service workers, holding the action strings that subclasses
 * set on the result broadcasts they send. It also holds a shared date formatter for request dates
 * and one ECGServiceParamete per instance for endpoint and SOAP names. Subclasses override
 * onHandleIntent, which does nothing here, and call super.onCreate before their own setup.
 */
package com.meldarix.ecgbox.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;

import java.text.SimpleDateFormat;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit Locale, so
 * FORMAT_ISO8601 formats with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class ECGService extends IntentService {

	public static final String AddECGHRRecordServiceFromNew = "ADD_ECG_HR_RECORD_SERVICE_FROM_NEW";
	public static final String AddECGHRRecordServiceFromMemo = "ADD_ECG_HR_RECORD_SERVICE_FROM_MEMO";
	public static final String AddECGHRRecordServiceFromHistory = "ADD_ECG_HR_RECORD_SERVICE_FROM_HISTORY";
	public static final String UpdateECGHRRecordService = "UPDATE_ECG_HR_RECORD_SERVICE";
	public static final String SyncECGHRRecordServiceFromHistory = "SYNC_ECG_HR_RECORD_SERVICE_FROM_HISTORY";
	public static final String SyncECGHRRecordServiceFromNew = "SYNC_ECG_HR_RECORD_SERVICE_FROM_NEW";
	public static final String GetECGHRRecordVersionService = "GET_ECG_HR_RECORD_VERSION_SERVICE";
	public static final String GetECGHRRecordCountByVersionService = "GET_ECG_HR_RECORD_COUNT_BY_VERSION_SERVICE";
	public static final String GetECGHRRecordCountByDateService = "GET_ECG_HR_RECORD_COUNT_BY_DATE_SERVICE";
	public static final String GetECGHRRecordByDateServiceFromHistory = "GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_HISTORY";
	public static final String GetECGHRRecordByDateServiceFromChart = "GET_ECG_HR_RECORD_BY_DATE_SERVICE_FROM_CHART";
	public static final String AddECGBreathRecordServiceFromBreathNew = "AddECGBreathRecordServiceFromBreathNew";
	public static final String AddECGBreathRecordServiceFromHeartNew = "AddECGBreathRecordServiceFromHeartNew";
	public static final String GetECGBreathRecordCountByDateService = "GetECGBreathRecordCountByDateService";
	public static final String GetECGBreathRecordService = "GetECGBreathRecordService";
	public static final String AddECGIndexRecordServiceFromNew = "AddECGIndexRecordServiceFromNew";
	public static final String GetECGIndexRecordVersionService = "GetECGIndexRecordVersionService";
	public static final String GetECGIndexRecordByDateServiceFromNew = "GetECGIndexRecordByDateServiceFromNew";
	public static final String GetECGIndexRecordByDateServiceFromHistory = "GetECGIndexRecordByDateServiceFromHistory";
	public static final String SyncECGIndexResultServiceFromNew = "SyncECGIndexResultServiceFromNew";
	public static final String SyncECGIndexResultServiceFromHistory = "SyncECGIndexResultServiceFromHistory";
	public static final String SyncECGMeasCompositeIndexServiceFromNew = "SyncECGMeasCompositeIndexServiceFromNew";
	public static final String SyncECGMeasCompositeIndexServiceFromHistory = "SyncECGMeasCompositeIndexServiceFromHistory";
	public static final String GetECGMeasCompositeIndexByDateServiceFromNew = "GetECGMeasCompositeIndexByDateServiceFromNew";
	public static final String GetECGMeasCompositeIndexByDateServiceFromHistory = "GetECGMeasCompositeIndexByDateServiceFromHistory";
	public static final String GetECGIndexResultByDateServiceFromNew = "GetECGIndexResultByDateServiceFromNew";
	public static final String GetECGIndexResultByDateServiceFromHistory = "GetECGIndexResultByDateServiceFromHistory";
	public static final String GetECGIndexResultVersionServiceFromNew = "GetECGIndexResultVersionServiceFromNew";
	public static final String GetECGIndexResultVersionServiceFromHistory = "GetECGIndexResultVersionServiceFromHistory";
	public static final String SyncECGIndexRecordService = "SyncECGIndexRecordService";

	/**
	 * Pattern has no zone or milliseconds, so formatted times use the device default zone and drop
	 * sub-second parts; the field is static and not final, so reassigning it changes the format
	 * for every subclass.
	 */
	public static SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Built once per service instance, so its URL fields take WSServerURL as it stands when the
	 * service object is created.
	 */
	protected ECGServiceParamete pars = new ECGServiceParamete();

	public ECGService() {
		// IntentService uses this name for its worker thread; subclass no-argument constructors
		// reach it implicitly.
		super("ECGService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the worker thread, one queued intent at a time; empty here, so each concrete service
	 * supplies its own handling.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

	}
}
