/*
 * Syncs nurse Q&A records from a SOAP web service into the local database and reports the outcome
 * by broadcast. onHandleIntent reads the localVersion and action extras, and syncNurseQA sends the
 * SyncQARecord request with the stored user name, password and that version. On result code "0",
 * syncNurseQA hands the returned XML to saveNurseQAInfoToLocalDB before it reads maxversion. That
 * method turns each NurseQA element into a NurseQAEntity, writes it through dbHelper, clears the
 * matching temp row, and then downloads one avatar per display name. The latestVersion field
 * carries the server's maxversion from the sync to the broadcast.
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

import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;

public class SyncNurseQAService extends MainService {

    private static final String TAG = "SyncNurseQAService";
    /**
     * Set only after a sync with code "0" has stored its records, and never cleared, so a failed
     * sync leaves the value from an earlier call on this instance, or null if there was none.
     */
    private String latestVersion;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Sent to the server unchanged as the version parameter; a missing extra gives null.
        String id = intent.getStringExtra("localVersion");
        // The caller names the action the reply is broadcast under, so each caller can listen for
        // its own result.
        String action = intent.getStringExtra("action");
        String result = syncNurseQA(id);
        // syncNurseQA returns "" rather than null on failure, so receivers tell failure from
        // success by the result text; latestVersion is only fresh when that text is "0".
        if (result != null) {
            Intent broadcast = new Intent();
            broadcast.setAction(action);
            broadcast.addCategory("android.intent.category.DEFAULT");
            broadcast.putExtra("result", result);
            broadcast.putExtra("latestVersion", latestVersion);
            sendBroadcast(broadcast);
        }
    }

    /**
     * Returns the server's result code as text, "0" meaning success, or "" when the call or
     * storing the records fails. Credentials come from userinfo, and id is sent as the "version"
     * parameter.
     */
    private String syncNurseQA(String id) {
        String str = "";

        try {
            String SOAP_ACTION = "http://tempuri.org/SyncQARecord";
            SoapObject soapRequest = new SoapObject("http://tempuri.org/",
                    "SyncQARecord");
            // The stored user name goes out under the parameter name id, while this method's own
            // id argument is sent as version below.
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

            // A SOAP 1.1 envelope with dotNet set, to suit the .asmx endpoint the transport
            // targets.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.bodyOut = soapRequest;
            envelope.dotNet = true;
            envelope.setOutputSoapObject(soapRequest);
            HttpTransportGolden androidHttpTransport = new HttpTransportGolden(
                    "https://soap.service.example/WebService/NurseService.asmx");

            androidHttpTransport.call(SOAP_ACTION, envelope);

            // If bodyIn is not a SoapObject, the cast throws and the catch turns the result into
            // "".
            SoapObject resultString = (SoapObject) envelope.bodyIn;
            str = resultString.getProperty("SyncQARecordResult").toString();
            if (str.equals("0")) {
                String qaStr = resultString.getProperty("qaString")
                        .toString();
                // The records are stored before maxversion is read, so if parsing or saving
                // throws, latestVersion keeps its old value and the result becomes "" instead of
                // advancing the caller's version.
                saveNurseQAInfoToLocalDB(qaStr);
                latestVersion = resultString.getProperty("maxversion").toString();

                // Logs the payload in 4000-character pieces. With 9000 characters chunkCount is 2:
                // piece 0 is [0,4000), piece 1 is [4000,8000), and piece 2, whose bound of 12000
                // passes the length, takes the rest from 8000.
                if (qaStr.length() > 4000) {
                    int chunkCount = qaStr.length() / 4000;     // integer division

                    for (int i = 0; i <= chunkCount; i++) {
                        int max = 4000 * (i + 1);
                        // This branch handles the final piece, where the end bound would run past
                        // the string, so substring takes everything that is left.
                        if (max >= qaStr.length()) {
                            Log.d(TAG, "chunk "
                                    + i
                                    + " of "
                                    + chunkCount
                                    + ": "
                                    + qaStr.substring(4000 * i));

                        } else {
                            Log.d(TAG, "chunk "
                                    + i
                                    + " of "
                                    + chunkCount
                                    + ": "
                                    + qaStr.substring(4000 * i, max));
                        }
                    }
                } else {
                    Log.d(TAG, "result = " + str + ": " + qaStr);
                }
            }

        } catch (Exception ex) {
            // Network, cast, parse and database failures all end here alike and report "" to the
            // caller.
            str = "";
            Log.d(TAG, "syncNurseQA error: " + ex.toString());
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * Throws on malformed XML or on a non-numeric NurseQAId. Records written before the failure
     * stay stored, and no avatars are fetched because downloads run only after the loop.
     */
    private void saveNurseQAInfoToLocalDB(String qaXml) throws Exception {
        // An empty payload and the literal anyType{} both mean there is nothing to store, so the
        // database is left untouched.
        if (!qaXml.equals("")&&!qaXml.equals("anyType{}")) {
            Document doc1 = DocumentHelper.parseText(qaXml);
            Element root = doc1.getRootElement();
            // Only direct NurseQA children of the root are read.
            List<Element> ls_element1 = root.elements("NurseQA");

            // Together with the map below, this keeps one avatar URL per display name in
            // first-seen order: the list fixes the download order and the map rejects repeated
            // names.
            List<String> displayNameList = new ArrayList<String>();
            HashMap<String, String> displayUrlMap = new HashMap<String, String>();

            for (Element e : ls_element1) {
                NurseQAEntity nurseQAEntity = new NurseQAEntity();

                // A record without NurseQAId is skipped entirely. A non-numeric id makes
                // Integer.valueOf throw, which aborts the rest of the save.
                if (e.element("NurseQAId") != null)
                    nurseQAEntity.setNurseQAId(Integer.valueOf(e
                            .element("NurseQAId").getText()));
                else
                    continue;

                if (e.element("Question") != null)
                    nurseQAEntity.setQuestion(e.element("Question").getText());
                else
                    nurseQAEntity.setQuestion("");

                // Normalizes the timestamp: the T separator becomes a space, then everything from
                // the last + and then from the last . is cut, so dateT10:20:30.123+08:00 becomes
                // date 10:20:30.
                if (e.element("QuestionDate") != null) {
                    try {
                        String questionDateStr = e.element("QuestionDate")
                                .getText().replace("T", " ");
                        if (questionDateStr.contains("+"))
                            questionDateStr = questionDateStr.substring(0,
                                    questionDateStr.lastIndexOf("+"));
                        if (questionDateStr.contains("."))
                            questionDateStr = questionDateStr.substring(0,
                                    questionDateStr.lastIndexOf("."));
                        nurseQAEntity.setQuestionDate(questionDateStr);
                    } catch (Exception ex) {
                        nurseQAEntity.setQuestionDate(e.element("QuestionDate")
                                .getText());
                    }
                } else
                    nurseQAEntity.setQuestionDate("");

                if (e.element("Answer") != null)
                    nurseQAEntity.setAnswer(e.element("Answer").getText());
                else
                    nurseQAEntity.setAnswer("");

                if (e.element("QuickSearchId") != null)
                    nurseQAEntity.setQuickSearchId(e.element("QuickSearchId")
                            .getText());
                else
                    nurseQAEntity.setQuickSearchId("");

                // Normalized the same way as QuestionDate.
                if (e.element("AnswerDate") != null) {
                    try {
                        String answerDateStr = e.element("AnswerDate")
                                .getText().replace("T", " ");
                        if (answerDateStr.contains("+"))
                            answerDateStr = answerDateStr.substring(0,
                                    answerDateStr.lastIndexOf("+"));
                        if (answerDateStr.contains("."))
                            answerDateStr = answerDateStr.substring(0,
                                    answerDateStr.lastIndexOf("."));
                        nurseQAEntity.setAnswerDate(answerDateStr);
                    } catch (Exception ex) {
                        nurseQAEntity.setAnswerDate(e.element("AnswerDate")
                                .getText());
                    }
                } else
                    nurseQAEntity.setAnswerDate("");

                if (e.element("AnswerUserId") != null)
                    nurseQAEntity.setAnswerUserId(e.element("AnswerUserId")
                            .getText());
                else
                    nurseQAEntity.setAnswerUserId("");

                if (e.element("DisplayName") != null)
                    nurseQAEntity.setDisplayName(e.element("DisplayName")
                            .getText());
                else
                    nurseQAEntity.setDisplayName("");

                if (e.element("ProfileImgUrl") != null)
                    nurseQAEntity.setProfileImgUrl(e.element("ProfileImgUrl")
                            .getText());
                else
                    nurseQAEntity.setProfileImgUrl("");

                if (e.element("AncestorNurseQAId") != null)
                    nurseQAEntity.setAncestorNurseQAId(e.element(
                            "AncestorNurseQAId").getText());
                else
                    nurseQAEntity.setAncestorNurseQAId("");

                if (e.element("AncestorCommentId") != null)
                    nurseQAEntity.setAncestorCommentId(e.element(
                            "AncestorCommentId").getText());
                else
                    nurseQAEntity.setAncestorCommentId("");

                if (e.element("HeaderNurseQAId") != null)
                    nurseQAEntity.setHeaderNurseQAId(e.element(
                            "HeaderNurseQAId").getText());
                else
                    nurseQAEntity.setHeaderNurseQAId("");

                if (e.element("HeaderCommentId") != null)
                    nurseQAEntity.setHeaderCommentId(e.element(
                            "HeaderCommentId").getText());
                else
                    nurseQAEntity.setHeaderCommentId("");

                // Chooses the head id and type passed to deleteNurseQATempByData. A header NurseQA
                // id gives type "0" and wins if both header ids are set, and a header comment id
                // gives type "1". A record whose two ancestor ids are both "0" is its own head,
                // with type "0". Anything else passes empty strings.
                String getHeaderId;
                String commentType;
                if (!nurseQAEntity.getHeaderNurseQAId().equals(""))  {
                    getHeaderId = nurseQAEntity.getHeaderNurseQAId();
                    commentType = "0";
                } else if (!nurseQAEntity.getHeaderCommentId().equals("")) {
                    getHeaderId = nurseQAEntity.getHeaderCommentId();
                    commentType = "1";
                } else if (nurseQAEntity.getAncestorNurseQAId().equals("0") && nurseQAEntity.getAncestorCommentId().equals("0")) {
                    getHeaderId = String.valueOf(nurseQAEntity.getNurseQAId());
                    commentType = "0";
                } else {
                    getHeaderId = "";
                    commentType = "";
                }

                // The record is written first, then deleteNurseQATempByData receives the
                // normalized question date, the question text, the type and the head id.
                dbHelper.addOrUpdateNurseQA(nurseQAEntity);

                dbHelper.deleteNurseQATempByData(nurseQAEntity.getQuestionDate(), nurseQAEntity.getQuestion(), commentType, getHeaderId);

                // An avatar is registered only for a record that has both a display name and an
                // image URL, and the first URL seen for a name wins over later ones.
                if (!nurseQAEntity.getDisplayName().equals("")
                        && !nurseQAEntity.getProfileImgUrl().equals("")
                        && displayUrlMap.get(nurseQAEntity.getDisplayName()) == null) {
                    displayNameList.add(nurseQAEntity.getDisplayName());
                    displayUrlMap.put(nurseQAEntity.getDisplayName(), nurseQAEntity.getProfileImgUrl());
                }
            }

            // Downloads start only after every record has been written, so the database work is
            // finished before any image is fetched.
            for (String displayName : displayNameList) {
                String avatarImgUrl = displayUrlMap.get(displayName);
                // Only URLs containing both / and http are fetched. The text after the last /
                // becomes the local file name, so .../img/p1.png is saved as p1.png, and two URLs
                // ending in the same name write the same file name.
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
