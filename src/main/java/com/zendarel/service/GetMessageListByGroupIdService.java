/*
 * Fetches a group's message list from a SOAP service and broadcasts it to UrgeMainFragment's
 * GetUrgeMessageService action. onHandleIntent reads the GroupIdF and LastUpdated extras and
 * passes them to getInfo along with the broadcast intent. getInfo sends them with the stored
 * credentials. On result "0" it puts the server's LastUpdate value and a list of parsed
 * UrgeRecentlyMsgInfo items into that same intent before the broadcast goes out.
 */
package com.zendarel.service;

import android.content.Intent;
import android.os.Handler;

import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;
import tw.quarevex.UrgeMainFragment;

public class GetMessageListByGroupIdService extends MainService {

	public Handler mHandler;

	@Override
	public void onCreate() {
		super.onCreate();

		mHandler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Intent bCIntent = new Intent();
		String GroupIdF = intent.getStringExtra("GroupIdF");
		String LastUpdated = intent.getStringExtra("LastUpdated");

		bCIntent.setAction(UrgeMainFragment.GetUrgeMessageService);
		bCIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// getInfo adds extras to bCIntent as a side effect, so it must run before sendBroadcast.
		bCIntent.putExtra("result", getInfo(bCIntent, GroupIdF, LastUpdated));

		sendBroadcast(bCIntent);
	}

	/**
	 * Returns the service's result text, or the empty string if the call fails before that text is
	 * read. The LastUpdate and info extras are added to rIntent only when the result is "0".
	 */
	public String getInfo(Intent rIntent, String GroupIdF, String LastUpdated) {
		String result = ""; // 指出傳回的結果是成功或失敗
		ArrayList<UrgeRecentlyMsgInfo> mlist = new ArrayList<UrgeRecentlyMsgInfo>();

		try {
			SoapObject request = new SoapObject("http://tempuri.org/",
					"GetMessageListByGroupIdV2");
			PropertyInfo pi;

			pi = new PropertyInfo();
			pi.setName("id");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserName());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("password");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(userinfo.getUserPwd());
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("groupIdF");
			pi.setType(PropertyInfo.STRING_CLASS);
			pi.setValue(GroupIdF);
			request.addProperty(pi);

			// messId, topN and pageIndex are always sent as -1, 60 and 1. Only the credentials,
			// the group and LastUpdated vary between calls.
			pi = new PropertyInfo();
			pi.setName("messId");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			pi.setValue(-1);
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("topN");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			pi.setValue(60);			
			request.addProperty(pi);

			pi = new PropertyInfo();
			pi.setName("pageIndex");
			pi.setType(PropertyInfo.INTEGER_CLASS);
			pi.setValue(1);
			request.addProperty(pi);
			
			pi = new PropertyInfo();
			pi.setName("LastUpdated");
			pi.setValue(LastUpdated);
			request.addProperty(pi);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportGolden httpTransportHttps = new HttpTransportGolden(
					"https://cloud.example/WebService/Cheering.asmx");
			httpTransportHttps.debug = false;
			httpTransportHttps.call("http://tempuri.org/"
					+ "GetMessageListByGroupIdV2", envelope);

			SoapObject result_request = (SoapObject) envelope.bodyIn;
			result = result_request.getProperty(
					"GetMessageListByGroupIdV2" + "Result").toString();

			// A "0" result whose messageList is "anyType{}" still adds an empty info list.
			if (result.equals("0")) {
				rIntent.putExtra("LastUpdate", result_request.getProperty(
						"LastUpdate").toString());
				
				// 有留言資料時才解析
				if (!result_request.getProperty("messageList").toString()
						.equals("anyType{}")) {
					Document _doc = DocumentHelper
							.parseText(result_request.getProperty(
									"messageList").toString());
					Element rootNode = _doc.getRootElement();
					List nodes = rootNode.elements("Message");
					Iterator it = nodes.iterator();

					// Each Message element becomes one UrgeRecentlyMsgInfo, in document order. A
					// missing tag or non-numeric count throws and is discarded by the empty catch.
					// In that case no info extra is added, although LastUpdate is already set and
					// "0" is still returned.
					while (it.hasNext()) {
						Element elm = (Element) it.next();

						UrgeRecentlyMsgInfo mData = new UrgeRecentlyMsgInfo();

						mData.setMessId(Integer.valueOf(elm.element("MessId")
								.getText()));
						mData.setSenderName(elm.element("SenderName")
								.getText());
						
						// 伺服器可能不回傳 haveDays
						if((elm.element("haveDays")!=null))
							mData.setHaveDays(Integer.valueOf(elm.element("haveDays").getText()));
						else
							mData.setHaveDays(0);
						
						mData.setMessage(elm.element("Message").getText());
						mData.setCreateDate(elm.element("CreateDate")
								.getText());
						mData.setFlag(Integer.valueOf(elm.element("Flag")
								.getText()));
						// Each HaveMark flag is true only for the value 1; 0 or any other integer
						// gives false.
						if (Integer.valueOf(
								elm.element("HaveMark1").getText()).intValue() == 1)
							mData.setHaveMark1(true);
						else
							mData.setHaveMark1(false);

						if (Integer.valueOf(
								elm.element("HaveMark2").getText()).intValue() == 1)
							mData.setHaveMark2(true);
						else
							mData.setHaveMark2(false);

						if (Integer.valueOf(
								elm.element("HaveMark3").getText()).intValue() == 1)
							mData.setHaveMark3(true);
						else
							mData.setHaveMark3(false);

						mData.setMark1Count(Integer.valueOf(elm.element(
								"Mark1Count").getText()));
						mData.setMark2Count(Integer.valueOf(elm.element(
								"Mark2Count").getText()));
						mData.setMark3Count(Integer.valueOf(elm.element(
								"Mark3Count").getText()));

						mData.setRelayCount(Integer.valueOf(elm.element(
								"ReplayCount").getText()));

						mlist.add(mData);
					}
				}
				// Added only after the loop finishes, so receivers get either the full list or no
				// list at all.
				rIntent.putParcelableArrayListExtra("info", mlist);
			}
		} catch (Exception e) {

		}

		return result;
	}

}
