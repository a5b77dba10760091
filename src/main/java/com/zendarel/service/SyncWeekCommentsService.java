/*
 * Syncs weekly comment records from a SOAP web service into the local database and reports the
 * outcome by broadcast. onHandleIntent passes the localVersion extra to syncWeekComments, which
 * calls SyncWCRecord with the stored user name and password. On result code "0", it hands the
 * comments XML to saveWeekCommentsInfoToLocalDB before reading maxversion into latestVersion. The
 * save turns each GetWeekComments element into a WeekCommentEntity, writes it through dbHelper,
 * and then downloads one avatar per display name. The broadcast goes to the caller-named action
 * with the result text and latestVersion.
 */
package com.zendarel.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.zendarel.utility.MainService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.WeekCommentEntity;

public class SyncWeekCommentsService extends MainService {

    private static final String TAG = "SyncWCService";
    /**
     * Updated only when a sync returns "0" and its comments are saved. Otherwise it keeps the
     * value from an earlier call on this instance, or null.
     */
    private String latestVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra("localVersion");
        String action = intent.getStringExtra("action");
        String result = syncWeekComments(id);
        // The reply is sent whenever an action was given, so a failed sync still reaches the
        // receiver with result "" and the previous latestVersion.
        if (action != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(action);
            broadcast.addCategory("android.intent.category.DEFAULT");
            broadcast.putExtra("result", result);
            broadcast.putExtra("latestVersion", latestVersion);
            sendBroadcast(broadcast);
        }
    }

    /**
     * Returns the server's result code as text, "0" meaning success, or "" when the call fails
     * before a code is read or the comments cannot be saved.
     */
    public String syncWeekComments(String id) {
        String str = "";

        try {
            String SOAP_ACTION = "http://tempuri.org/SyncWCRecord";
            SoapObject soapRequest = new SoapObject("http://tempuri.org/",
                    "SyncWCRecord");
            // Carries the same three parameters as the Q&A sync: the user name as id, the
            // password, and the caller's version.
            PropertyInfo User = new PropertyInfo();
            User.setName("id");
            User.setValue(userinfo.getUserName());

            soapRequest.addProperty(User);

            PropertyInfo Pass = new PropertyInfo();
            Pass.setName("password");
            Pass.setValue(userinfo.getUserPwd());

            soapRequest.addProperty(Pass);

            PropertyInfo Version = new PropertyInfo();
            Version.setName("version");
            Version.setValue(id);
            soapRequest.addProperty(Version);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = soapRequest;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapRequest);
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
                    "https://soap.service.example/WebService/WeekComment.asmx");

            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapObject resultString = (SoapObject) envelope.bodyIn;
            str = resultString.getProperty("SyncWCRecordResult").toString();
            if (str.equals("0")) {

                String wcStr = resultString.getProperty("comments")
                        .toString();
                // The comments are saved before maxversion is read, so a parse or save failure
                // skips the version update and the catch turns the result into "".
                saveWeekCommentsInfoToLocalDB(wcStr);

                latestVersion = resultString.getProperty("maxversion").toString();

                // Logs the XML in 4000-character pieces. With 4001 characters, chunkCount is 1:
                // piece 0 is [0,4000) and piece 1 is the single last character.
                if (wcStr.length() > 4000) {
                    int chunkCount = wcStr.length() / 4000;     // integer division

                    for (int i = 0; i <= chunkCount; i++) {
                        int max = 4000 * (i + 1);
                        if (max >= wcStr.length()) {
                            Log.d(TAG, "chunk "
                                    + i
                                    + " of "
                                    + chunkCount
                                    + ": "
                                    + wcStr.substring(4000 * i));

                        } else {
                            Log.d(TAG, "chunk "
                                    + i
                                    + " of "
                                    + chunkCount
                                    + ": "
                                    + wcStr.substring(4000 * i, max));
                        }
                    }
                } else {
                    Log.d(TAG, "result = " + str + ": " + wcStr);
                }
            }

        } catch (Exception ex) {
            str = "";
            Log.d(TAG, "syncWeekComments error: " + ex.toString());
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * Throws on malformed XML or on a non-numeric CommentId. Comments written before the failure
     * stay stored, and no avatars are fetched.
     */
    private void saveWeekCommentsInfoToLocalDB(String wcXml) throws Exception {
        // An empty payload or the literal anyType{} means there is nothing to store.
        if (!wcXml.equals("")&&!wcXml.equals("anyType{}")) {
            Document doc1 = DocumentHelper.parseText(wcXml);
            Element root = doc1.getRootElement();
            // Only direct GetWeekComments children of the root are read.
            List<Element> ls_element1 = root.elements("GetWeekComments");

            List<String> displayNameList = new ArrayList<String>();
            HashMap<String, String> displayUrlMap = new HashMap<String, String>();

            for (Element e : ls_element1) {
                WeekCommentEntity weekCommentEntity = new WeekCommentEntity();

                // A comment without a CommentId is skipped, while a non-numeric one throws out of
                // the whole save.
                if (e.element("CommentId") != null)
                    weekCommentEntity.setCommentId(Integer.valueOf(e.element(
                            "CommentId").getText()));
                else
                    continue;

                if (e.element("Comment") != null)
                    weekCommentEntity.setComment(e.element("Comment").getText());
                else
                    weekCommentEntity.setComment("");

                if (e.element("Abstract") != null)
                    weekCommentEntity.setAbstract(e.element("Abstract").getText());
                else
                    weekCommentEntity.setAbstract("");

                if (e.element("QuickSearchId") != null)
                    weekCommentEntity.setQuickSearchId(e.element(
                            "QuickSearchId").getText());
                else
                    weekCommentEntity.setQuickSearchId("");

                // Unlike the Q&A sync, CommentDate and TxDate are stored exactly as the server
                // sent them.
                if (e.element("CommentDate") != null)
                    weekCommentEntity.setCommentDate(e.element("CommentDate")
                            .getText());
                else
                    weekCommentEntity.setCommentDate("");

                if (e.element("TxDate") != null)
                    weekCommentEntity.setTxDate(e.element("TxDate").getText());
                else
                    weekCommentEntity.setTxDate("");

                if (e.element("SPUserId") != null)
                    weekCommentEntity.setSpUserId(e.element("SPUserId")
                            .getText());
                else
                    weekCommentEntity.setSpUserId("");

                if (e.element("DisplayName") != null)
                    weekCommentEntity.setDisplayName(e.element("DisplayName")
                            .getText());
                else
                    weekCommentEntity.setDisplayName("");

                if (e.element("ProfileImgUrl") != null)
                    weekCommentEntity.setProfileImgUrl(e.element("ProfileImgUrl")
                            .getText());
                else
                    weekCommentEntity.setProfileImgUrl("");

                if (e.element("StarRanking") != null)
                    weekCommentEntity.setStarRanking(e.element("StarRanking")
                            .getText());
                else
                    weekCommentEntity.setStarRanking("");

                // Written before the avatar map is touched, so every comment with an id is stored
                // whether or not it has a display name or an image.
                dbHelper.addOrUpdateWeekComment(weekCommentEntity);

                // There is no emptiness check here: the first comment for each display name, even
                // an empty name, fixes that name's URL. A first empty URL therefore blocks later
                // URLs for the same name.
                if (displayUrlMap.get(weekCommentEntity.getDisplayName()) == null) {
                    displayNameList.add(weekCommentEntity.getDisplayName());
                    displayUrlMap.put(weekCommentEntity.getDisplayName(), weekCommentEntity.getProfileImgUrl());
                }
            }

            for (String displayName : displayNameList) {
                String avatarImgUrl = displayUrlMap.get(displayName);
                // The empty URLs kept above fail this test. The file name is the text after the
                // last /, as in the Q&A sync.
                if (avatarImgUrl != null && avatarImgUrl.contains("/") && avatarImgUrl.contains("http")) {
                    String fileName = avatarImgUrl.substring(avatarImgUrl.lastIndexOf("/") + 1);
                    Log.d(TAG, "fileName: " + fileName + ", avatarImgUrl: " + avatarImgUrl);
                    Bitmap bitmap = commfunc.getBitmapFromURL(avatarImgUrl);
                    commfunc.saveBitmap(getApplicationContext(), fileName, bitmap);
                }
            }
        }
    }

}
