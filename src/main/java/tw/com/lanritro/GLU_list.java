/*
 * Shows the signed-in user's stored blood glucose records in a list, and keeps them in step with a
 * SOAP web service. onCreate builds the title bar and a progress dialog that cannot be cancelled.
 * It fills the list from the local database and then, unless the starting intent sets NewOrEdit to
 * false, runs recordUploadAndDownload. That method sends unsent records one at a time, then either
 * downloads the last 90 days in full or asks for changes since the stored server version; each
 * callback writes into the database and rebuilds the list. Tapping a row or pressing back opens
 * NewOrEditBloodglucose2 and closes this screen.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.GluListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.BloodSugarAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.HistoryRecordAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodGlucoseData;

public class GLU_list extends ActivityNoMenu {
    /**
     * Both API handles are taken from the shared SoapProvider instance when the activity object is
     * built; the subclass reuses them for deletes.
     */
    protected final BloodSugarAPI bloodSugarAPI = SoapProvider.getInstance().getBloodSugarAPI();
    protected final HistoryRecordAPI historyRecordAPI = SoapProvider.getInstance().getHistoryRecordAPI();
    /**
     * Created in onCreate. downloadBGRecordService dismisses it if it is showing, and the subclass
     * shows it while a delete request is running.
     */
    protected ProgressDialog progressDialog;
    /**
     * The subclass declares its own private TAG, so only log lines written by methods in this
     * class use this tag.
     */
    private static final String TAG = "getBGRecordSyncService";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; its result tells initTitleBar
        // whether the custom title layout may be applied.
        boolean featurebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.glu_allview_new);
        try {
            initTitleBar(featurebar);
            // 初始化加載對話框
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.processing));
            progressDialog.setCancelable(false);//點擊返回鍵不會關閉加載對話框
            progressDialog.setCanceledOnTouchOutside(false);//點擊空白處不會關閉加載對話框
            // The list is filled from local data first, so records appear before any network reply
            // arrives.
            setListView(getDataList());
            // Without a NewOrEdit extra the default true still starts syncing; only an explicit
            // false skips it.
            if (getIntent() != null && getIntent().getBooleanExtra("NewOrEdit", true)) {
                recordUploadAndDownload();
            }
        } catch (Exception ex) {
            // Any exception during setup is passed to the inherited error reporter instead of
            // ending the activity.
            commonfun.sendErrLog(ex, GLU_list.this,
                    "GLU_list onCreate Exception");
        }
    }

    //記錄上傳下載
    protected void recordUploadAndDownload() {
        // With no connection nothing runs, and the list keeps showing local data.
        if (commonfun.haveInternet(this, false)) {
            // isRecordUploading is static, so it is shared by every instance; while one upload
            // chain is running, no second chain starts.
            if (dbHelper.getNotUploadGLURecordCountByUserName(userinfo.getUserName()) != 0 && !BloodSugarAPI.isRecordUploading) {
                BloodGlucoseData[] dataArray = dbHelper.getNotUploadGLURecordByUserName(userinfo.getUserName(), null);
                uploadData(dataArray);
            }
            // An empty stored version means no sync has been saved yet, so the full 90-day
            // download runs. This runs right after the upload starts, without waiting for it, and
            // the upload chain makes the same choice again after its last record.
            if (dbHelper.getGLULastServerVersion().equals("")) {
                downloadBGRecordService();
            } else {
                getBGRecordSyncService();
            }
        }
    }

    private void initTitleBar(boolean featurebar) {
        // Each view lookup is null-checked, so the method copes with layouts that lack these
        // views; the save button and title image are hidden and only the 90-day title remains.
        if (featurebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar);
        }
        TextView tv_title = (TextView) findViewById(R.id.textView1);
        if (tv_title != null) {
            tv_title.setText(R.string.str90DaysGLURecord);
        }
        Button btn_title = (Button) findViewById(R.id.btnTitle);
        if (btn_title != null) {
            btn_title.setText(R.string.strSave);
            btn_title.setVisibility(View.INVISIBLE);
        }
        ImageView it_img = (ImageView) findViewById(R.id.imgView_title);
        if (it_img != null) {
            it_img.setVisibility(View.INVISIBLE);
        }
    }

    //listView設置
    public void setListView(BloodGlucoseData[] dataArray) {
        // Called again after every sync and delete, and each call replaces the adapter with one
        // built from fresh data.
        final ListView listView = (ListView) findViewById(R.id.llallGroupItems);
        listView.setDividerHeight(0);//設置列表分割線像素
        if (dataArray != null) {
            // With records, rows come from GluListAdapter and a tap opens the editor. With null, a
            // single blank row is shown, with no highlight and no tap handling.
            listView.setAdapter(new GluListAdapter(this, userinfo.getUserName(), dataArray));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast expects the adapter to return BloodGlucoseData items.
                    BloodGlucoseData data = (BloodGlucoseData) listView.getItemAtPosition(position);
                    Log.i(TAG, String.valueOf(data.getServerId()));
                    Intent it = new Intent();
                    // The record travels under the key "date", with NewOrEdit set to false and its
                    // autoMeasure value also copied out as a separate extra.
                    it.putExtra("NewOrEdit", false);
                    it.putExtra("date", data);
                    it.putExtra("autoMeasure", data.getAutoMeasure());
                    it.setClass(GLU_list.this, NewOrEditBloodglucose2.class);//跳轉到編輯界面
                    startActivity(it);
                    // The list closes once the editor opens, so the next time it is started it is
                    // rebuilt from the database.
                    finish();
                }
            });
        } else {
            List<String> listData = new ArrayList<String>();
            // A one-item list holding an empty string gives a single blank row instead of an empty
            // view.
            listData.add("");
            ArrayAdapter adapter = new ArrayAdapter(
                    this,
                    android.R.layout.simple_list_item_1,
                    listData);
            listView.setAdapter(adapter);
            // A transparent selector keeps the blank row from showing a press highlight.
            listView.setSelector(android.R.color.transparent);
            listView.setOnItemClickListener(null);
        }
    }

    //獲取資料列表
    protected BloodGlucoseData[] getDataList() {
        try {
            BloodGlucoseData[] dataArray = dbHelper.getGluRecordArrayByUserName(userinfo.getUserName(), false);
            return dataArray;
        } catch (Exception e) {
            // On a database error the message is shown in a dialog and null is returned, which
            // setListView shows as the blank placeholder.
            AlertDialog.Builder warn = new AlertDialog.Builder(this);
            warn.setMessage(e.toString());
            warn.show();
            return null;
        }
    }

    //上傳雲端
    private void uploadData(BloodGlucoseData[] dataArray) {
        // For empty or null input the uploading flag stays unset, so later syncs are not blocked.
        if (dataArray == null || dataArray.length == 0) return;
        // Set before the first request and cleared only in the callback for the last record.
        BloodSugarAPI.isRecordUploading = true;
        // count is the last index and num is the start. For example, with 3 records the chain
        // sends indexes 0, 1 and 2 and stops when num equals 2.
        uploadData(bloodSugarAPI, dataArray, userinfo.getUserName(), userinfo.getUserPwd(), dataArray.length - 1, 0);
    }

    /**
     * Sends one record and, from its callback, the next one, so requests go out strictly one at a
     * time in array order.
     */
    private void uploadData(BloodSugarAPI bloodSugarAPI, BloodGlucoseData[] dataArray, String userName, String pwd, int count, int num) {
        final BloodGlucoseData data = dataArray[num];
        final int numal = num;
        SoapRequestFinish soapRequestFinish = new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String methodName, String resultCode, HashMap<String, Object> hashMap) {
                // Only result "0" with a server id other than "-1" changes the local row: the id
                // is stored and the update flag is set to 0. Failures are not retried, and the
                // chain moves on either way.
                if ("0".equals(resultCode)) {
                    String serverId = (String) hashMap.get("serverId");
                    if (!"-1".equals(serverId)) {
                        data.setServerId(Integer.parseInt(serverId));
                        data.setUpdateFlag(0);
                        DatabaseProvider.getInstance().getDatabaseHelper().updateGluRecord(data, data.getRecordId());
                    }
                }
                // numal is the index just sent; while it is below count, the next index is
                // uploaded.
                if (count != numal) {
                    uploadData(bloodSugarAPI, dataArray, userName, pwd, count, numal + 1);//递归逐条上传
                } else {
                    //當上傳完畢，才開始下載伺服器資料
                    BloodSugarAPI.isRecordUploading = false;
                    // After the last record, the same choice as in recordUploadAndDownload is made
                    // between the full download and the incremental sync.
                    if ("".equals(DatabaseProvider.getInstance().getDatabaseHelper().getGLULastServerVersion())) {
                        //如果本地無血糖記錄，則從服務器上下載全部記錄
                        downloadBGRecordService();
                    } else {
                        //下載更新
                        getBGRecordSyncService();
                    }
                }
            }
        };
        // A server id of 0 marks a record never stored on the server, so it is added; any other id
        // updates the existing server record.
        if (data.getServerId() == 0) {
            bloodSugarAPI.addRecordV2(userName, pwd, data, soapRequestFinish);
        } else {
            bloodSugarAPI.updateRecordV2(userName, pwd, data, soapRequestFinish);
        }
    }

    //下載雲端服務
    protected void downloadBGRecordService() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Dates go out as local time in yyyy-MM-dd'T'HH:mm:ss, formatted with Locale.US so the
        // digits do not depend on the device language.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Calendar cal = Calendar.getInstance();
        //下載最近90天的記錄
        String endDate = inputFormat.format(cal.getTime());
        // The end is formatted before the calendar is moved back 90 days, so the window runs from
        // 90 days ago up to now.
        cal.add(Calendar.DATE, -90);
        String startDate = inputFormat.format(cal.getTime());
        historyRecordAPI.getSugarRecordV2(
                userinfo.getUserName(),
                userinfo.getUserPwd(),
                startDate,
                endDate,
                new SoapRequestFinish() {
                    @Override
                    public void onRequestFinish(String methodName, String resultCode, HashMap<String, Object> hashMap) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // On "0", records are inserted or updated locally, the list is rebuilt,
                        // and then the server version is fetched. On "2", the local user is logged
                        // out and the cert_error dialog is shown. Any other code shows a
                        // connection toast.
                        if ("0".equals(resultCode)) {
                            List<BloodGlucoseData> recordList = (List<BloodGlucoseData>) hashMap.get("records");
                            if (recordList != null) {
                                for (BloodGlucoseData data : recordList) {
                                    DatabaseProvider.getInstance().getDatabaseHelper().insertOrUpdateBloodGlucose(data);
                                }
                            }
                            setListView(getDataList());
                            //获取纪录的版本号
                            getBGRecordVersionService();
                        } else if ("2".equals(resultCode)) {
                            DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
                            userLogOut();
                        } else {
                            Toast.makeText(GLU_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    //获取血糖纪录的版本号
    private void getBGRecordVersionService() {
        // The stored version makes later calls pick the incremental sync. A "-1" version is
        // ignored, and a failed request leaves the stored version unchanged.
        bloodSugarAPI.getBSRecordVersion(userinfo.getUserName(), userinfo.getUserPwd(), new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String methodName, String resultCode, HashMap<String, Object> hashMap) {
                if ("0".equals(resultCode)) {
                    String version = (String) hashMap.get("version");
                    if (!"-1".equals(version)) {
                        DatabaseProvider.getInstance().getDatabaseHelper().addOrUpdateGLUServerVersion(version);
                    }
                }
            }
        });
    }

    //更新血糖紀錄
    protected void getBGRecordSyncService() {
        // Passes the last stored version. On "0" the returned version is saved before the returned
        // records are written locally.
        historyRecordAPI.syncBSRecord(
                userinfo.getUserName(),
                userinfo.getUserPwd(),
                dbHelper.getGLULastServerVersion(),
                new SoapRequestFinish() {
                    @Override
                    public void onRequestFinish(String methodName, String resultCode, HashMap<String, Object> hashMap) {
                        if ("0".equals(resultCode)) {
                            String version = (String) hashMap.get("version");
                            if (!"-1".equals(version)) {
                                DatabaseProvider.getInstance().getDatabaseHelper().addOrUpdateGLUServerVersion(version);
                            }
                            List<BloodGlucoseData> gluDataList = (List<BloodGlucoseData>) hashMap.get("records");
                            if (gluDataList != null) {
                                for (BloodGlucoseData data : gluDataList) {
                                    DatabaseProvider.getInstance().getDatabaseHelper().insertOrUpdateBloodGlucose(data);
                                }
                            }
                        }
                        // Runs for every result code, so a subclass can handle both success and
                        // failure in one override.
                        onBGRecordSync(resultCode);
                    }
                });
    }

    //血糖記錄同步
    protected void onBGRecordSync(String resultCode) {
        // On "0" the list is rebuilt from the database that the sync callback has just updated.
        if ("0".equals(resultCode)) {
            setListView(getDataList());
            Log.i(TAG, "onGetBGRecordSyncService Sync Success");
        } else if ("2".equals(resultCode)) {
            DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
            userLogOut();
        } else {
            Toast.makeText(GLU_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
        }
    }

    //用戶登出
    protected void userLogOut() {
        // The login screen receives the user name. It opens only after the user presses the button
        // of this dialog, which cannot be cancelled, and this activity then closes.
        Intent it = new Intent();
        //傳遞用戶名到登陸界面
        it.putExtra("name", userinfo.getUserName());
        it.setClass(GLU_list.this, login.class);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.cert_error);
        builder.setView(view);
        builder.setPositiveButton(R.string.submit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(it);//跳轉
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);//防止點空白處關閉dialog
        dialog.setCancelable(false);
        dialog.show();
    }

    public void onBackPressed() {
        // Back does not return to the previous screen; it always starts the editor with an empty
        // intent and closes the list.
        Back();
    }

    //返回鍵
    public void Back() {
        Intent intent = new Intent();
        intent.setClass(this, NewOrEditBloodglucose2.class);
        startActivity(intent);
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
