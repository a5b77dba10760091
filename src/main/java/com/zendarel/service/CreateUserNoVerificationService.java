/*
 * Registers a new member through a SOAP call built from the first MemberData parcelable in the
 * incoming intent, then broadcasts the outcome. onHandleIntent reads the MemberData array and the
 * verification flag, and createNewUser turns the member's fields plus a small JSON payload into
 * thirteen named request properties. createNewUser posts them to the member registration endpoint
 * and maps the numeric reply to a string code. The reply's Message text is kept in strMessgae so
 * the broadcast can carry it next to the code.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.zendarel.utility.MainService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.MemberRegister;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;

public class CreateUserNoVerificationService extends MainService {
		/**
		 * Message text from the latest reply; left as it was when the call throws before the reply
		 * is read, so it can still be null.
		 */
		public String strMessgae;
		public Handler mHandler;
		/**
		 * Flag from the "VerifiCation" extra, 0 when the extra is absent; sent to the server as
		 * the MobileIsVerified value.
		 */
		public int Verification;
		 
		@Override
		public void onCreate() {
			super.onCreate();
			mHandler = new Handler();
		}

		
		@Override
		protected void onHandleIntent(Intent work) {
			Log.d("CreaUserNoVerifiserice", "onHandleIntent start");
			Parcelable[] args = work.getParcelableArrayExtra("MemberData");
			// Must be stored before createNewUser runs, because that method reads the field when
			// it builds JsonData.
			Verification=work.getIntExtra("VerifiCation", 0);
			Intent i = new Intent();
			i.setAction(MemberRegister.CreateNewUserService);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// Returns "" when anything in the call throws, so receivers then get an empty result
			// instead of a code.
			String strResult = createNewUser(args);
			i.putExtra("result", strResult);
			i.putExtra("Message", strMessgae);
			sendBroadcast(i);		
		}



		/**
		 * Only args[0] is read; a null or empty array, or an element that is not MemberData,
		 * throws inside the try and the method returns "".
		 */
		private String createNewUser(Parcelable[] args) {
			String AddUser_Result="";
	
			try {
				MemberData temp_data = (MemberData) args[0];
	
				String SOAP_ACTION = "http://tempuri.org/CreateUserNoVerificationEncryptedV2";
				SoapObject request = new SoapObject("http://tempuri.org/",
						"CreateUserNoVerificationEncryptedV2");
	
				PropertyInfo member1 = new PropertyInfo();
				member1.setName("Username");
				member1.setValue(temp_data.getAccount());
				request.addProperty(member1);
	
				PropertyInfo member2 = new PropertyInfo();
				member2.setName("FirstName");
				member2.setValue(temp_data.getName());
				request.addProperty(member2);
	
				PropertyInfo member3 = new PropertyInfo();
				member3.setName("DisplayName");
				member3.setValue(temp_data.getNickname());
				request.addProperty(member3);
	
				PropertyInfo member4 = new PropertyInfo();
				member4.setName("isMale");
				// Wrapped in Boolean objects so the serializer writes these two values as booleans
				// rather than as text.
				member4.setValue(Boolean.valueOf(temp_data.getGender()));
				request.addProperty(member4);
	
				PropertyInfo member5 = new PropertyInfo();
				member5.setName("isAgreement");
				member5.setValue(Boolean.valueOf(temp_data.getAggrement()));
				request.addProperty(member5);
	
				PropertyInfo member6 = new PropertyInfo();
				member6.setName("Cell");
				member6.setValue(temp_data.getPhone());
				request.addProperty(member6);
	
				PropertyInfo member7 = new PropertyInfo();
				member7.setName("Mail");
				member7.setValue(temp_data.getEmail());
				request.addProperty(member7);
	
				PropertyInfo member8 = new PropertyInfo();
				member8.setName("Password");
				member8.setValue(temp_data.getPassword());
				request.addProperty(member8);
	
				PropertyInfo member9 = new PropertyInfo();
				member9.setName("TempPhoto");
				member9.setValue(temp_data.getProfileImg());
				request.addProperty(member9);
	
				PropertyInfo member10 = new PropertyInfo();
				member10.setName("Birthday");
				member10.setValue(temp_data.getBirDayforWS());
				request.addProperty(member10);
	
				PropertyInfo member11 = new PropertyInfo();
				member11.setName("Add_secCode");
				member11.setValue(temp_data.getAreaID());
				request.addProperty(member11);
	
				PropertyInfo member12 = new PropertyInfo();
				member12.setName("code");
				member12.setValue(temp_data.getSearialNumber());
				request.addProperty(member12);
				
				
	            // JsonData is a one-element JSON array with the flag as a string, e.g.
	            // Verification 1 gives [{"MobileIsVerified":"1"}].
	            JSONObject jsonMobile = new JSONObject();
	            jsonMobile.put("MobileIsVerified", ""+Verification);
	            Log.d("Verification",""+Verification);
	            JSONArray jsonArray = new JSONArray();		         
				jsonArray.put(jsonMobile);
				String jsonData = jsonArray.toString();
				
				PropertyInfo member13 = new PropertyInfo(); 
				member13.setName("JsonData");
				member13.setValue(jsonData);
				request.addProperty(member13);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = request;
				// dotNet makes ksoap2 write the body in the form ASP.NET .asmx services expect.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				// Registering MarshalDate lets the envelope serialize java.util.Date values.
				new MarshalDate().register(envelope);



				HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
						"https://ws.sample-service.example/WebService/MemberRegister.asmx");
				androidHttpTransport.debug = false;
				androidHttpTransport.call(SOAP_ACTION, envelope);

				SoapObject response = (SoapObject) envelope.bodyIn;

				// The result property is the method name plus "Result"; text that is not a number
				// throws, and the method then returns "".
				int resultCode = Integer.valueOf(response.getProperty(
						"CreateUserNoVerificationEncryptedV2" + "Result")
						.toString());
				// Read after the code is parsed, so a missing Message property still discards that
				// code and returns "".
				strMessgae = response.getProperty("Message").toString();
				Log.i("test", "CreateUserNoVerificationResult result="+resultCode);
				// known result codes are passed on, anything else counts as failure
				if (resultCode == 0) {
					AddUser_Result = "0";
				} else if (resultCode == 50) {
					AddUser_Result = "50";
				} else if (resultCode == 51) {
					AddUser_Result = "51";
				} else if (resultCode == 60) {
					AddUser_Result = "60";
				} else {
					// Any unlisted code, such as 7, is reported as "1".
					AddUser_Result = "1";
				}
	 
			} catch (Exception e) {
				Log.i("CreateUserNoVerifi", e.getMessage() + ":::::");
				e.printStackTrace();
			}
					
			Log.d("CreaUserNoVerifiserice", "onHandleIntent finish");
			return AddUser_Result;
		}
		
		/**
		 * Runnable that shows its text as a short Toast, using the service as the context.
		 */
		private class DisplayToast implements Runnable{
            String mText;

             public DisplayToast(String text){
            mText = text;
            }

            public void run(){
            Toast.makeText(CreateUserNoVerificationService.this, mText, Toast.LENGTH_SHORT).show();
            }
         }


}
