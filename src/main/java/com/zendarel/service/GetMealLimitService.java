/*
 * Runs one fetch-and-store pass per handled intent: onHandleIntent passes the text from
 * getMealLimitInfo straight into updateMealLimit, then broadcasts. getMealLimitInfo reports every
 * network or server failure as an empty string, which updateMealLimit treats as nothing to do, so
 * those errors stay silent. updateMealLimit reads the text as XML and joins each row's three
 * columns into comma lists. It splits these back into three parallel arrays held in fields and
 * writes to dbHelper only when each array has exactly five entries. Parse and storage errors
 * surface as a toast posted through mHandler.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.dom4j.io.SAXReader;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;
import org.xml.sax.InputSource;

import tw.com.lanritro.MealMainPage;
import tw.com.meldarix.wghserieslibrary.entity.MealLimit;

/**
 * Fetches the current user's meal limits from the GetMealLimit call, parses and stores them, then
 * broadcasts MealMainPage.GetMealLimitService. The broadcast carries no extras and is sent whether
 * or not the fetch or parse worked.
 */
public class GetMealLimitService extends MainService {
	/**
	 * Parallel arrays filled by updateMealLimit, where index i of each holds one row's Column1,
	 * Column2 and Column3. As instance fields, they keep the previous call's values when a call
	 * parses no rows, or stay null before any row has been parsed.
	 */
	private String[] arr_meal_limit_type;
	private String[] arr_meal_limit_begintime;
	private String[] arr_meal_limit_endtime;
	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		// Android calls onCreate on the main thread, so toasts posted through this handler from
		// updateMealLimit run on that thread.
		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		updateMealLimit(getMealLimitInfo());

		Intent local = new Intent();
		local.setAction(MealMainPage.GetMealLimitService);
		local.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(local);
	}

	/*
	 * method: 連線取得飲食紀錄的上下限
	 */
	public String getMealLimitInfo() {
		String mealLimReslutStr = "";

		try {
			SoapObject request = new SoapObject(
					"http://tempuri.org/",
					"GetMealLimit");
			PropertyInfo userIdPI = new PropertyInfo();
			userIdPI.setName("id");
			userIdPI.setValue(userinfo.getUserName());
			request.addProperty(userIdPI);
			PropertyInfo userPassPI = new PropertyInfo();
			userPassPI.setName("password");
			userPassPI.setValue(userinfo.getUserPwd());
			request.addProperty(userPassPI);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);
			HttpTransportGolden httpTransport = new HttpTransportGolden(
					"https://service.example/WebService/Diet.asmx");
			httpTransport.debug = false;
			// 1.调用WebService
			httpTransport.call("http://tempuri.org/GetMealLimit",
					envelope);
			// 2.获得WebService的返回结果
			SoapObject jsonMealLim = (SoapObject) envelope.bodyIn;
			// A non-numeric result code makes Integer.valueOf throw, and the empty catch turns
			// that into an empty return like any other failure.
			int result = Integer.valueOf(jsonMealLim.getProperty(
					"GetMealLimitResult").toString());

			// Only code 0 yields the mealLimits text; any other code leaves the empty string, so
			// updateMealLimit stores nothing.
			if (result == 0) {
				mealLimReslutStr = jsonMealLim.getProperty("mealLimits")
						.toString();
			}

		} catch (Exception e) {
		}

		return mealLimReslutStr;
	}

	public void updateMealLimit(String paramJsonMealLimitString) {

		try {
			String mealLimReslutStr = paramJsonMealLimitString;
			if (!mealLimReslutStr.equals("")) {
				String mealTypeStr = "";
				String mealBeginTimeStr = "";
				String mealEndTimeStr = "";

				SAXReader reader = new SAXReader();
				// external entities resolve to nothing
				reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
				org.dom4j.Document doc = reader
						.read(new StringReader(paramJsonMealLimitString));
				final org.dom4j.Element rootElt = doc.getRootElement();
				// Only direct children of the root named GetMealLimit count as rows, taken in
				// document order.
				List list = rootElt
						.elements("GetMealLimit");

				int j = 0;
				for (Iterator iter = list.iterator(); iter.hasNext();) {
					org.dom4j.Element element = (org.dom4j.Element) iter.next();
					// Separators go before every row but the first, so rows A, B and C give
					// mealTypeStr "A,B,C"; a comma inside a column value would add an extra entry
					// after splitting.
					if (j > 0) {
						mealTypeStr += ",";
						mealBeginTimeStr += ",";
						mealEndTimeStr += ",";
					}
					mealTypeStr += element
							.element("Column1").getText();
					mealBeginTimeStr += element
							.element("Column2").getText();
					mealEndTimeStr += element
							.element("Column3").getText();

					j++;
				}

				// String.split drops trailing empty entries, so an empty value in the last row
				// leaves that array one short and fails the five-entry check below.
				if (!mealTypeStr.equals("")) {
					arr_meal_limit_type = mealTypeStr.split(",");
					arr_meal_limit_begintime = mealBeginTimeStr.split(",");
					arr_meal_limit_endtime = mealEndTimeStr.split(",");
				}

				// Exactly five rows are required. Ids 1 to 5 map to array index k - 1, and the five
				// limits are stored in rows 1 to 5.
				if (arr_meal_limit_type.length == 5
						&& arr_meal_limit_begintime.length == 5
						&& arr_meal_limit_endtime.length == 5) {
					MealLimit[] mealLimits = new MealLimit[5];
					for (int k = 1; k < 6; k++) {
						MealLimit mealLimit = new MealLimit(
								arr_meal_limit_type[k - 1],
								arr_meal_limit_begintime[k - 1],
								arr_meal_limit_endtime[k - 1]);
						mealLimit.setMealLimitId(k);
						mealLimits[k - 1] = mealLimit;
					}
					dbHelper.updateMealLimit(mealLimits);
				}
			}
		} catch (Exception e) {
			// Any failure here, such as malformed XML or a row missing a Column element (dom4j's
			// element returns null, so getText throws), is shown as a toast with the exception
			// text rather than rethrown.
			mHandler.post(new DisplayToast(e.toString()));
		}
	}

	/*
	 * method: Show toast information by running a thread
	 */
	private class DisplayToast implements Runnable {
		String mText;

		public DisplayToast(String text) {
			mText = text;
		}

		public void run() {
			Toast toast = Toast.makeText(GetMealLimitService.this, mText, 2000);  
            toast.show();
		}
	}

}
