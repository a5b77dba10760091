/*
 * Uploads a nurse question through SendQuestionV2, mirrors the outcome in the local database, and
 * broadcasts the result under SPQuestion.SendQuestionService. onHandleIntent uses the header type
 * and the last question id to decide whether the question is new and which server id it attaches
 * to, then SendQuestion sends it. On success, saveDataToDB replaces the temporary local row with
 * one carrying the server-assigned nurseQAId. On failure, the temporary row is marked status "0"
 * when a header exists. The fields serverId and questionDate carry values from SendQuestion back
 * into the broadcast.
 */
package com.zendarel.service;

import android.content.Intent;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.lanritro.SPQuestion;
import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;

public class SendQuestionService extends MainService {
	private static final String TAG = "SendQuestionService";

	/**
	 * Set only by a successful upload; the broadcast sends whatever it holds.
	 */
	private int serverId = 0;
	/**
	 * Starts as the creation date of the temporary row passed in; after a success it is replaced
	 * by the new save time, which the broadcast then reports.
	 */
	private String questionDate = "";

	public void onCreate() {
		super.onCreate();
	}

	protected void onHandleIntent(Intent intent) {
		// -1 when missing; it is only echoed back so the receiver can find the item it uploaded.
		int uploadPosition = intent.getIntExtra("uploadPosition", -1);
		questionDate = intent.getStringExtra("questionDate");
		String question = intent.getStringExtra("question");
		String headerIsWeekComment = intent.getStringExtra("headerIsWeekComment");
		String headerServerId = intent.getStringExtra("headerServerId");
		int lastNurseQAId = intent.getIntExtra("lastNurseQAId", 0);
		String isNewQuestion = "0"; // 是否為新問題
		String mServerId = ""; // serverId

		// headerIsWeekComment must be non-null. Only a week-comment header with no earlier
		// question is new. Example: header "1", lastNurseQAId 0 and headerServerId "15" give
		// isNewQuestion "1" and mServerId "15"; lastNurseQAId 42 gives "0" and "42" for either
		// header type.
		if (headerIsWeekComment.equals("1")) {// 是週評論問題
			if (lastNurseQAId != 0) { // 最後一筆問題編號不為0(最後一筆為ancestor)
				isNewQuestion = "0";
				mServerId = String.valueOf(lastNurseQAId);
			} else {
				isNewQuestion = "1";
				mServerId = headerServerId;
			}
		} else { // 是一般問題
			if (lastNurseQAId != 0) { // 最後一筆問題編號不為0
				isNewQuestion = "0";
				mServerId = String.valueOf(lastNurseQAId);
			} else {
				// For a normal header with no earlier question, the question attaches to the
				// header id but is still not marked new.
				isNewQuestion = "0";
				mServerId = headerServerId;
			}
		}

		Intent resultIntent = new Intent();
		resultIntent.setAction(SPQuestion.SendQuestionService);
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		String result = SendQuestion(question, headerIsWeekComment, isNewQuestion, mServerId, headerServerId, lastNurseQAId);
		resultIntent.putExtra("result", result);
		resultIntent.putExtra("uploadPosition", uploadPosition);
		resultIntent.putExtra("serverId", this.serverId);
		resultIntent.putExtra("questionDate", questionDate);

		sendBroadcast(resultIntent);
	}

	public String SendQuestion(String question, String headerIsWeekComment, String isNewQuestion, String mServerId,
			String headerServerId, int lastNurseQAId) {
		String rvalue = "";
		String result = "";
        try {
			String METHOD_NAME = "SendQuestionV2";		//指定 WebService的命名空間和呼叫的方法名稱
		    SoapObject rpc = new SoapObject("http://tempuri.org/", METHOD_NAME);
		    
		    //設定需呼叫WebService的屬性(物件)
		    //id
		    PropertyInfo propertyMID =new PropertyInfo();
		    propertyMID.setName("id");
		    propertyMID.setValue(userinfo.getUserName());
		    rpc.addProperty(propertyMID);
		    //password
		    PropertyInfo propertyMPwd =new PropertyInfo();
		    propertyMPwd.setName("password");
		    propertyMPwd.setValue(userinfo.getUserPwd());
		    rpc.addProperty(propertyMPwd);
		    //content
		    PropertyInfo propertyContent =new PropertyInfo();
		    propertyContent.setName("content");
		    propertyContent.setValue(question);
		    rpc.addProperty(propertyContent);
		    //isWeekComment
		    PropertyInfo isWeekCommentProperty =new PropertyInfo();
		    isWeekCommentProperty.setName("isWeekComment");
		    isWeekCommentProperty.setValue(isNewQuestion);
		    rpc.addProperty(isWeekCommentProperty);
		    //serverId
		    PropertyInfo serverIdProperty =new PropertyInfo();
		    serverIdProperty.setName("serverId");
		    serverIdProperty.setValue(mServerId);
		    rpc.addProperty(serverIdProperty);

		    //建立SoapSerializationEnvelope物件
		    SoapSerializationEnvelope envelope =new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.bodyOut=rpc;
		    envelope.dotNet=true;
		    envelope.setOutputSoapObject(rpc);			 //設定之前所建立的 SoapObject

		    //建立HttpTransportGolden 物件
		    HttpTransportGolden httpt_user =new HttpTransportGolden("https://cloud1.service.example/WebService/NurseService.asmx");			//建立HttpTransportGolden物件,指定WSDL文件的URL
		    //呼叫 WebService方法
		    httpt_user.call("http://tempuri.org/" + METHOD_NAME, envelope);			//使用call方法呼叫WebService方法
		    SoapObject response  = (SoapObject) envelope.bodyIn;
		    // Kept as text; only the exact string "0" counts as success below.
		    rvalue = response.getProperty(METHOD_NAME + "Result").toString();
		    Log.i(TAG, "result = " + rvalue);
		    result = rvalue;
		    // On success, the nurseQAId property of the response becomes serverId, the temporary
		    // row keyed by the old questionDate is deleted, and the question is saved again under
		    // the server id. A missing or non-numeric nurseQAId throws and takes the catch path.
		    if (result.equals("0")) {
		    	// 成功回傳serverId(nurseQAId)
		    	serverId = Integer.valueOf(response.getProperty("nurseQAId").toString());
		    	//============================== DB處理 ==================================
		    	dbHelper.deleteNurseQATempByCreateDate(questionDate);// 刪除暫存問題
		    	// Must come after the delete, which needs the old creation date as its key; the
		    	// new local time in yyyy-MM-dd HH:mm:ss is both stored with the row and sent in
		    	// the broadcast.
		    	questionDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		    	saveDataToDB(headerIsWeekComment, isNewQuestion, serverId, questionDate, question, headerServerId, lastNurseQAId);
		    	//============================== DB更新完畢 =================================
			} else {
				// An empty headerServerId marks a first exchange, for which no row status is
				// changed.
				if (!headerServerId.equals("")) {// 如果不是初次問答，更改status為0， 上傳失敗
					dbHelper.updateNurseQAStatusByCreateDate(questionDate, "0");
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "sendQuestion error: " + e.toString());
			// Same handling as a non-zero result, so a thrown exception and a refused upload leave
			// the row in the same state.
			if (!headerServerId.equals("")) {// 如果不是初次問答，更改status為0， 上傳失敗
				dbHelper.updateNurseQAStatusByCreateDate(questionDate, "0");
			}
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 存入資料庫
	 * @param headerIsWeekComment
	 * @param isNewQuestion
	 * @param serverId
	 * @param createDate
	 * @param question
	 * @param headerServerId
	 * @param lastNurseQAId
	 */
	private void saveDataToDB(String headerIsWeekComment, String isNewQuestion, int serverId, String createDate,
			String question, String headerServerId, int lastNurseQAId) {
		// 將問題留言存入nurseQA
		NurseQAEntity entity = new NurseQAEntity();
		// The id is the one assigned by the server, not the temporary row's; the answer fields
		// start blank because only the question exists at this point.
		entity.setNurseQAId(serverId);
		entity.setQuestion(question);
		entity.setQuestionDate(createDate);
		entity.setAnswer("");
		entity.setQuickSearchId("");
		entity.setAnswerDate("");
		entity.setAnswerUserId("");
		entity.setDisplayName("");
		entity.setProfileImgUrl("");
		// For a week-comment header the header link is the comment id. A new question's ancestor
		// is that comment, and a follow-up's ancestor is the last question. Example:
		// headerServerId "15" with isNewQuestion "1" gives ancestorCommentId "15" and an empty
		// ancestorNurseQAId.
		if (headerIsWeekComment.equals("1")) {
			// header是否為週評論問題
			if (isNewQuestion.equals("1")) {
				entity.setAncestorNurseQAId("");
				entity.setAncestorCommentId(headerServerId);
			} else {
				entity.setAncestorNurseQAId(String.valueOf(lastNurseQAId));
				entity.setAncestorCommentId("");
			}
			entity.setHeaderNurseQAId("");
			entity.setHeaderCommentId(headerServerId);
		} else {
			// For a normal header the ancestor question id is always written as text, so no
			// earlier question gives "0"; ancestorCommentId is then "0" as well, and "" otherwise.
			entity.setAncestorNurseQAId(String.valueOf(lastNurseQAId));
			if (lastNurseQAId == 0) {
				entity.setAncestorCommentId("0");
			} else {
				entity.setAncestorCommentId("");
			}
			entity.setHeaderNurseQAId(headerServerId);
			entity.setHeaderCommentId("");
		}
		// Whether this inserts or updates is left to dbHelper.
		dbHelper.addOrUpdateNurseQA(entity);
	}
}
