/*
 * Counts breath records on the server for a date range and broadcasts the answer. onHandleIntent
 * reads credentials and bounds from the intent and calls uploadData. uploadData collects the
 * server ids of local breath records in that range, sends them with the credentials to
 * GetECGBreathRecordCountByDate on ECG.asmx, and reads the count and cost when the result code is
 * "0". The outcome is always broadcast; any exception becomes result "1" with zero count and cost.
 */
package com.meldarix.ecgbox.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.meldarix.ecgbox.database.ECGBreathRecordDataEntity;
import com.meldarix.ecgbox.database.ECGBreathRecordDataSource;
import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class GetECGBreathRecordCountByDateService extends ECGService {

	private static final String TAG = "GetECGBreathRecordCountByDateService";
	public Handler mHandler;

	public GetECGBreathRecordCountByDateService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// startDate and endDate must parse with ECGHRRecordDataEntity.FORMAT and be at least ten
		// characters long; a missing extra or bad value ends in the catch and result "1".
		String strId = intent.getStringExtra("id");
		String strPassword = intent.getStringExtra("password");
		String strStartDate = intent.getStringExtra("startDate");
		String strEndDate = intent.getStringExtra("endDate");

		Intent _Intent = new Intent();
		// In this expression the name resolves to the inherited constant, so receivers filter on
		// the action "GetECGBreathRecordCountByDateService".
		_Intent.setAction(GetECGBreathRecordCountByDateService);
		_Intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Blocking network call, run on the IntentService worker thread rather than the main
		// thread.
		Result res = uploadData(strId, strPassword, strStartDate, strEndDate);

		// Count and cost keep their defaults of 0 unless the server answered "0", so receivers
		// should check "result" first.
		_Intent.putExtra("jsonECGBreathCount", res.jsonECGCount);
		_Intent.putExtra("jsonECGBreathCost", res.jsonECGCost);
		_Intent.putExtra("result", res.result);

		// Sent on every path, including failures, so a receiver always gets exactly one reply per
		// request intent.
		sendBroadcast(_Intent);

	}

	public Result uploadData(String strId, String strPassword,
			String strStartDate, String strEndDate) {

		Result res = new Result();

		try {

			ECGBreathRecordDataSource _DS = new ECGBreathRecordDataSource(
					getApplicationContext());

			String strRes = "";

			// Only the first ten characters of each bound go to the local query, while the full
			// strings are used for the server request below.
			ArrayList<ECGBreathRecordDataEntity> tempArrayECGBreathRecordData = _DS
					.getECGBreathRecordByDate(strStartDate.substring(0, 10), strEndDate.substring(0, 10));

			// comma-separated server ids of the local records already known to the server
			String tempECards = "";
			String strECards = "";
			// Records still holding the default server id are skipped; for server ids 5, default,
			// 9 the list becomes "5,9", and an empty or all-default result sends an empty string.
			for (int i = 0; i < tempArrayECGBreathRecordData.size(); i++) {

				if (tempArrayECGBreathRecordData.get(i).getServerId() != ECGHRRecordDataEntity.DEFAULT_SERVER_ID) {
					// An empty list means no id has been added yet, so the first id is written
					// without a leading comma.
					if (strECards.equals("")) {
						tempECards = String
								.valueOf(tempArrayECGBreathRecordData.get(i)
										.getServerId());
						strECards = tempECards;

					} else {
						tempECards = strECards;
						strECards = tempECards
								+ ","
								+ String.valueOf(tempArrayECGBreathRecordData
										.get(i).getServerId());
					}
				}

			}

			String _NAMESPACE = pars.NAMESPACE;
			String _SoapAction = pars.GET_ECG_BREATH_RECORD_COUNT_BY_DATE;
			String _METHOD_NAME = pars.GET_ECG_BREATH_RECORD_COUNT_BY_DATE_MOTHOD;
			String _URL = pars.ECG_HR_URL;

			SoapObject request = new SoapObject(_NAMESPACE, _METHOD_NAME);

			PropertyInfo _P0 = new PropertyInfo();
			_P0.setName("id");
			_P0.setValue(strId);
			request.addProperty(_P0);

			PropertyInfo _P1 = new PropertyInfo();
			_P1.setName("password");
			_P1.setValue(strPassword);
			request.addProperty(_P1);

			PropertyInfo _P2 = new PropertyInfo();
			_P2.setName("StartDate");
			// Converts each bound from the local entity format to the ISO-style pattern; a
			// ParseException lands in the catch and yields "1".
			_P2.setValue(FORMAT_ISO8601
					.format(ECGHRRecordDataEntity.FORMAT.parse(strStartDate)));
			request.addProperty(_P2);

			PropertyInfo _P3 = new PropertyInfo();
			_P3.setName("EndDate");
			_P3.setValue(FORMAT_ISO8601
					.format(ECGHRRecordDataEntity.FORMAT.parse(strEndDate)));
			request.addProperty(_P3);

			PropertyInfo _P4 = new PropertyInfo();
			// The id list travels under "strId", separate from the account "id" parameter.
			_P4.setName("strId");
			_P4.setValue(strECards);
			request.addProperty(_P4);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			// dotNet makes ksoap2 write parameters in the form .NET ASMX services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			// Registers Date marshalling on the envelope, though every value set above is a
			// String.
			new MarshalDate().register(envelope);

			ECG_HttpTransportGolden androidHttpTransport1 = new ECG_HttpTransportGolden(
					_URL);

			androidHttpTransport1.debug = false;
			androidHttpTransport1.call(_SoapAction, envelope);
			// A reply body that is not a SoapObject fails this cast, and the exception is reported
			// as result "1".
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.i(TAG, response.toString());

			// The reply's result element is the method name with "Result" appended, giving
			// "GetECGBreathRecordCountByDateResult".
			strRes = response
					.getProperty(
							pars.GET_ECG_BREATH_RECORD_COUNT_BY_DATE_MOTHOD
									+ "Result").toString();
			// Only code "0" reads the count and cost; any other code is passed on unchanged with
			// both left at zero.
			if (strRes.equals("0")) {

				int jsonECGBreathCount = Integer.parseInt(response.getProperty(
						"jsonECGBreathCount").toString());
				double jsonECGBreathCost = Double.parseDouble(response
						.getProperty("jsonECGBreathCost").toString());

				res.jsonECGCount = jsonECGBreathCount;
				res.jsonECGCost = jsonECGBreathCost;

			}

			res.result = strRes;

		} catch (Exception ex) {
			Log.i(TAG, ex.toString());
			// Both numbers are assigned only after both parse, so a partial parse failure still
			// leaves count and cost at zero.
			res.result = "1";
		}

		return res;
	}

	/**
	 * Defaults describe a failure, so a Result that is never filled in reports "1" with zero count
	 * and cost.
	 */
	public class Result {

		public double jsonECGCost = 0;
		public int jsonECGCount = 0;
		public String result = "1";

	}
}
