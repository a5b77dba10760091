/*
 * Fetches the user's point history for a date range from the loyalty SOAP service. It stores the
 * returned reward, redeem and expiry records in the local database and broadcasts the totals back.
 * onHandleIntent reads the range, row version and type from the intent, seeds the reward and
 * redeem cursor dates, then calls getPointInfo. That call fills the total, earned, used and
 * more-flag fields as a side effect and returns the service's result code. Those fields and both
 * cursor dates are instance state, so getPointInfo must run before they are put into the
 * broadcast, and on a failed call they keep whatever values they held before.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.PointDetailActivity;
import tw.com.meldarix.wghserieslibrary.entity.PointInfo;

public class GetPointInfoService extends MainService {

	public Handler mHandler;
	private String TAG = "GetPointInfoService";
	/**
	 * Date cursors sent back to the caller. Each starts from the intent, is reset to startDate for
	 * the selected type, and may then move to the date of the last record parsed.
	 */
	String currentRewardDate = "";
	String currentRedeemDate = "";

	/**
	 * Which list the caller asked for, compared against PointDetailActivity's REWARD_TYPE,
	 * REDEEM_TYPE and ALL. It is 0 when the extra is absent.
	 */
	int type;


	/**
	 * Set only when the call returns code "0"; otherwise they keep their previous values, which
	 * are null on a fresh instance.
	 */
	private String total, earned, used;
	/**
	 * Parsed with Integer.parseInt from the rewardMore and redeemMore properties. A non-numeric
	 * value throws into getPointInfo's catch, and the result code already read is still returned.
	 */
	private int rewardMore, redeemMore;


	public void onCreate() {
		super.onCreate();
		mHandler = new Handler();

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String startDate = intent.getStringExtra("startDate");
		String endDate = intent.getStringExtra("endDate");
		String rowVersion = intent.getStringExtra("version");
		type = intent.getIntExtra("type", 0);
		currentRewardDate = intent.getStringExtra("currentRewardDate");
		currentRedeemDate = intent.getStringExtra("currentRedeemDate");

		// The requested type's cursor is reset to startDate, so if no records come back the
		// broadcast echoes the range start. ALL resets both cursors, and any other type leaves
		// both as the intent gave them.
		if (type == PointDetailActivity.REWARD_TYPE) currentRewardDate = startDate;
		if (type == PointDetailActivity.REDEEM_TYPE) currentRedeemDate = startDate;
		if (type == PointDetailActivity.ALL) {
			currentRewardDate = startDate;
			currentRedeemDate = startDate;
		}

		Intent mIntent = new Intent();
		mIntent.setAction(PointDetailActivity.GetPointInfoService);
		mIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Must run before the extras below are added, because it sets total, earned, used,
		// rewardMore and redeemMore and may move the cursor dates.
		String strResult = getPointInfo(startDate, endDate, rowVersion);
		mIntent.putExtra("result", strResult);
		mIntent.putExtra("total", total);
		mIntent.putExtra("earned", earned);
		mIntent.putExtra("used", used);
		mIntent.putExtra("rewardMore", rewardMore);
		mIntent.putExtra("redeemMore", redeemMore);
		mIntent.putExtra("currentRewardDate", currentRewardDate);
		mIntent.putExtra("currentRedeemDate", currentRedeemDate);
		Log.d(TAG, "currentRewardDate = " + currentRewardDate + "currentRedeemDate = " + currentRedeemDate);
		sendBroadcast(mIntent);
	}

	/**
	 * Returns the service's result code as text, or "404" if the call throws before a code is
	 * read. Only code "0" leads to parsing and storing records. An exception after that point is
	 * logged and the code already read is still returned, so "0" does not mean every record was
	 * stored.
	 */
	public String getPointInfo(String startDate, String endDate, String rowVersion) {

		SoapObject request = null;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetPointInfo";
		SoapSerializationEnvelope envelope = null;

		Object resultString;
		String URL = null;
		String result = "404";

		try {
			request = new SoapObject(NAMESPACE, METHOD_NAME);

			PropertyInfo mPropertyID = new PropertyInfo();
			mPropertyID.setName("id");
			// Credentials come from the inherited userinfo and are sent as plain SOAP parameters.
			mPropertyID.setValue(userinfo.getUserName());
			request.addProperty(mPropertyID);

			PropertyInfo mPropertyPassword = new PropertyInfo();
			mPropertyPassword.setName("password");
			mPropertyPassword.setValue(userinfo.getUserPwd());
			request.addProperty(mPropertyPassword);

			PropertyInfo mPropertyStartDate = new PropertyInfo();
			mPropertyStartDate.setName("startDate");
			mPropertyStartDate.setValue(startDate);
			request.addProperty(mPropertyStartDate);

			PropertyInfo mPropertyEndDate = new PropertyInfo();
			mPropertyEndDate.setName("endDate");
			mPropertyEndDate.setValue(endDate);
			request.addProperty(mPropertyEndDate);

			PropertyInfo mPropertyRowVersion = new PropertyInfo();
			mPropertyRowVersion.setName("rowVersion");
			mPropertyRowVersion.setValue(rowVersion);
			request.addProperty(mPropertyRowVersion);



			Log.d(TAG, "id = " + userinfo.getUserName()
			+ " startDate = " + startDate + " endDate = " + endDate + " rowVersion = " + rowVersion);


			// SOAP 1.1 envelope with dotNet set, and MarshalDate registered so Date values can be
			// serialized.
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			new MarshalDate().register(envelope);

			URL = "https://webservice.example/WebService/Loyalty.asmx";

			HttpTransportGolden androidHttpTransport = new HttpTransportGolden(URL);
			androidHttpTransport.debug = true;

			// The SOAP action is the namespace followed by the method name.
			androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject mSoapObject = (SoapObject) envelope.bodyIn;

			// The result code is read from the GetPointInfoResult property, and the totals, flags
			// and JSON lists are read from the same response object.
			resultString = mSoapObject.getProperty(METHOD_NAME + "Result");	
			result = resultString.toString();
			Log.d(TAG, "result = " + result);

			if (result.equals("0")) {

				resultString = mSoapObject.getProperty("pointTotal");
				total = resultString.toString();

				resultString = mSoapObject.getProperty("rewardTotal");
				earned = resultString.toString();

				resultString = mSoapObject.getProperty("redeemTotal");
				used = resultString.toString();

				Log.d(TAG, "總共 = " + total + "獲得：" + earned + "使用：" + used);

				resultString = mSoapObject.getProperty("rewardMore");
				rewardMore = Integer.parseInt(resultString.toString());

				resultString = mSoapObject.getProperty("redeemMore");
				redeemMore = Integer.parseInt(resultString.toString());

				resultString = mSoapObject.getProperty("jsonRewards");
				String jsonRewardsResult = resultString.toString();

				resultString = mSoapObject.getProperty("jsonRedeems");
				String jsonRedeemsResult = resultString.toString();

				resultString = mSoapObject.getProperty("jsonEXPPoints");
				String jsonEXPResult = resultString.toString();

				Log.d(TAG, "jsonRewards = " + jsonRewardsResult);
				Log.d(TAG, "jsonRedeems = " + jsonRedeemsResult);
				Log.d(TAG, "jsonEXPResult = " + jsonEXPResult);

				Log.d(TAG, "rewardMore = " + rewardMore + "redeemMore = " + redeemMore );

				String recordTime = null;

				// An empty element prints as anyType{}. That case is treated as no rewards and
				// leaves currentRewardDate untouched.
				if (!jsonRewardsResult.equals("anyType{}")) {
					JSONArray jsonArrayRewards = null;
					Log.d(TAG, "jsonRewards = " + jsonRewardsResult);
					jsonArrayRewards = new JSONArray(jsonRewardsResult);
					// Each entry is upserted through dbHelper. recordTime is overwritten on every
					// pass, so after the loop it holds the last entry's RecordTime.
					for (int i = 0; i < jsonArrayRewards.length(); i++) {
						if (jsonArrayRewards.getJSONObject(i) != null) {
							int seq = jsonArrayRewards.getJSONObject(i).getInt("Seq");
							String typeID = jsonArrayRewards.getJSONObject(i).getString("TypeID");
							String ruleID = jsonArrayRewards.getJSONObject(i).getString("RuleID");
							recordTime = jsonArrayRewards.getJSONObject(i).getString("RecordTime");
							String point = jsonArrayRewards.getJSONObject(i).getString("Point");
							String expDate = jsonArrayRewards.getJSONObject(i).getString("EXPDate");
							String poNumber = jsonArrayRewards.getJSONObject(i).getString("PurchaseOrderNumber");
							String versionCol = jsonArrayRewards.getJSONObject(i).getString("VersionCol");
							PointInfo localPoint = new PointInfo(typeID, ruleID, recordTime, point, expDate, poNumber, versionCol, seq);
							dbHelper.insertOrUpdatePointInfo(localPoint);
						}
					}
					// The cursor becomes the first ten characters of the last reward's RecordTime;
					// for example, a 19-character timestamp keeps characters 0 through 9. It moves
					// only for REWARD_TYPE or ALL.
					if (type == PointDetailActivity.REWARD_TYPE || type == PointDetailActivity.ALL) currentRewardDate = recordTime.substring(0, 10);
					Log.d(TAG, "recordTime = " + recordTime);
					Log.d(TAG, "currentRewardDate" + currentRewardDate);
				}

				// Redeem records are parsed and stored exactly like rewards, and the anyType{}
				// case is again treated as an empty list.
				if (!jsonRedeemsResult.equals("anyType{}")) {
					JSONArray jsonArrayRedeems = null;
					Log.d(TAG, "jsonRedeems = " + jsonRedeemsResult);
					jsonArrayRedeems = new JSONArray(jsonRedeemsResult);
					for (int i = 0; i < jsonArrayRedeems.length(); i++) {
						if (jsonArrayRedeems.getJSONObject(i) != null) {
							int seq = jsonArrayRedeems.getJSONObject(i).getInt("Seq");
							String typeID = jsonArrayRedeems.getJSONObject(i).getString("TypeID");
							String ruleID = jsonArrayRedeems.getJSONObject(i).getString("RuleID");
							recordTime = jsonArrayRedeems.getJSONObject(i).getString("RecordTime");
							String point = jsonArrayRedeems.getJSONObject(i).getString("Point");
							String expDate = jsonArrayRedeems.getJSONObject(i).getString("EXPDate");
							String poNumber = jsonArrayRedeems.getJSONObject(i).getString("PurchaseOrderNumber");
							String versionCol = jsonArrayRedeems.getJSONObject(i).getString("VersionCol");
							PointInfo localPoint = new PointInfo(typeID, ruleID, recordTime, point, expDate, poNumber, versionCol, seq);
							dbHelper.insertOrUpdatePointInfo(localPoint);
						}
					}
					// Moves the redeem cursor only for REDEEM_TYPE or ALL, using the first ten
					// characters of the last redeem entry's RecordTime.
					if (type == PointDetailActivity.REDEEM_TYPE || type == PointDetailActivity.ALL) currentRedeemDate = recordTime.substring(0, 10);
					Log.d(TAG, "currentRedeemDate" + currentRedeemDate);
				}

				// Expiry entries go into two parallel lists, where index i of expDates pairs with
				// index i of pointsExp, and both lists are handed to dbHelper in one call.
				if(!jsonEXPResult.equals("anyType{}")){
					JSONArray jsonArrayEXP= new JSONArray(jsonEXPResult);
					ArrayList<String> expDates = new ArrayList<String>();
					ArrayList<String> pointsExp = new ArrayList<String>();

					for (int i = 0; i < jsonArrayEXP.length(); i++) {
						expDates.add(jsonArrayEXP.getJSONObject(i).getString("EXPDate"));
						pointsExp.add(jsonArrayEXP.getJSONObject(i).getString("Points"));
					}
					dbHelper.addPointEXPInfo(expDates, pointsExp);
				}
			}

		} catch (Exception e) {
			// Any failure ends here, whether a network error, a missing property or bad JSON.
			// Records stored before the failure stay stored.
			Log.e(TAG, e.toString());
			e.printStackTrace();
		}
		return result;
	}
}
