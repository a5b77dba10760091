/*
 * Lists the signed-in user's locally stored blood pressure records and keeps them in step with a
 * SOAP server. onCreate reads records from the local database into the list. Unless the launching
 * intent sets NewOrEdit to false, it then uploads any records not yet sent and asks the server for
 * the last 90 days. Downloaded records are written to the local database and the list is rebuilt
 * from it, while a return code of 2 logs the user out instead. Uploads go one record at a time,
 * each callback starting the next, and recordUpdateOrDownload checks the static
 * BloodPressureAPI.isRecordUploading flag before starting another chain.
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

import com.zendarel.utility.BpListAdapter;
import com.zendarel.utility.MainActivity;
import com.zendarel.entity.SoHappyParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.commonlibrary.internet.webapi.soap.BloodPressureAPI;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapProvider;
import tw.com.meldarix.commonlibrary.internet.webapi.soap.SoapRequestFinish;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.BloodPressureData;

public class BP_list extends MainActivity {
	/** Broadcast action of DownLoadBPRecordService */
	public static final String DownLoadBPRecordService = SoHappyParameter.appName + "_DOWNLOAD_BP_RECORD_SERVICE";
    private static final String TAG = "BP_list";
    /**
     * Taken from the SoapProvider singleton when the activity is constructed. The download and
     * every upload request go through it.
     */
    protected final BloodPressureAPI bloodPressureAPI = SoapProvider.getInstance().getBloodPressureAPI();
    /**
     * Created in onCreate and shown only for a download started with enableProgress. The user
     * cannot dismiss it; only the download callback closes it.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean title = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.bp_allview_new);

        try {
            // Read before the title and list are built. A null result selects the placeholder
            // list.
            BloodPressureData[] data = this.getDataList();
            initTitleBar(title);
            setListView(data);

            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);

            // A missing NewOrEdit extra counts as true. The progress dialog is requested only when
            // there was nothing local to show, so a populated list is not covered while syncing.
            if (getIntent() != null && getIntent().getBooleanExtra("NewOrEdit", true)) {
                recordUpdateOrDownload(data == null);
            }
        } catch (Exception ex) {
            commonfun.sendErrLog(ex, this, "BP_list onCreate Exception");
        }
    }

    /**
     * The custom title layout is applied only when requestWindowFeature granted it. The title
     * button gets the save text but is hidden, and so is the logo.
     */
    private void initTitleBar(boolean title) {
        if (title)
            this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        TextView tvTitle = (TextView) this.findViewById(R.id.textView1);
        if (tvTitle != null) tvTitle.setText(R.string.str90DaysBPRecord);
        Button btn = (Button) this.findViewById(R.id.btnTitle);
        if (btn != null) {
            btn.setText(R.string.strSave);
            btn.setVisibility(View.INVISIBLE);
        }
        ImageView logoUser = (ImageView) this.findViewById(R.id.imgView_title);
        if (logoUser != null) logoUser.setVisibility(View.INVISIBLE);
    }

    /**
     * Replaces the adapter on each call. It runs from onCreate and again after each successful
     * download.
     */
    public void setListView(BloodPressureData[] data) {
        final ListView listView = (ListView) this.findViewById(R.id.llallGroupItems);
        listView.setDividerHeight(0);

        // Clicking a record opens the edit screen and finishes this list. The intent carries
        // NewOrEdit false, the record under the date key and its autoMeasure value.
        if (data != null) {
            listView.setAdapter(new BpListAdapter(this,userinfo.getUserName(), data));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                BloodPressureData item = (BloodPressureData) listView.getItemAtPosition(position);
	                Log.i(TAG, String.valueOf(item.getServerId()));
		            Intent intent = new Intent();
		            intent.putExtra("NewOrEdit", false);
		            intent.putExtra("date", item);
		            intent.putExtra("autoMeasure", item.getAutoMeasure());
		            intent.setClass(BP_list.this, NewOrEditBloodPressure.class);
		            startActivity(intent);
		            finish();
	            }
            });

        } else {
            // With no data the list shows one blank row. The transparent selector and null
            // listener keep that row from looking or acting clickable.
            final ArrayList<String> items = new ArrayList<>();
            items.add("");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);

            listView.setAdapter(adapter);
            listView.setSelector(android.R.color.transparent);
            listView.setOnItemClickListener(null);
        }
    }

    protected BloodPressureData[] getDataList() {
        BloodPressureData[] data = null;
        
        try {
        	// On failure the exception text is shown in a dialog and null is returned, which
        	// setListView turns into the placeholder row.
        	data = dbHelper.getBpRecordArrayByUserName2(userinfo.getUserName(), false);
        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(ex.toString());
            builder.show();
        }
        
        return data;
    }

    protected void recordUpdateOrDownload(boolean enableProgress) {
        // Does nothing when offline. The upload chain starts only if pending records exist and no
        // other chain is running. The download is requested as soon as uploadData returns, without
        // waiting for the chain's last callback.
        if (commonfun.haveInternet(this, false)) {
            // Upload records not yet sent to the server first
            if (this.dbHelper.getNotUploadBPRecordCountByUserName(this.userinfo.getUserName()) != 0 &&
                    !BloodPressureAPI.isRecordUploading) {
                BloodPressureData[] uploadList = this.dbHelper.getNotUploadBPRecordByUserName(this.userinfo.getUserName(), null);
                this.uploadData(uploadList);
            }

            if (enableProgress && this.progressDialog != null) {
                if (this.progressDialog.isShowing()) this.progressDialog.dismiss();
                this.progressDialog.show();
            }

            this.downloadBPRecordService();
        }
    }

    private void downloadBPRecordService() {
        // Builds a 90-day window that ends now, with both ends at the same local time of day.
        // Locale.US keeps the formatted digits ASCII whatever the device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        Calendar tempTime = Calendar.getInstance();
        String libEndTime = sdf.format(tempTime.getTime());
        tempTime.add(Calendar.DATE, -90);
        String libStartTime = sdf.format(tempTime.getTime());
        this.bloodPressureAPI.getBloodPressureByDate(userinfo.getUserName(), userinfo.getUserPwd(), libStartTime, libEndTime, "", new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String method, String returnCode, HashMap<String, Object> result) {
                // For every return code, the dialog is closed and onDownloadComplete is called
                // before the code is checked.
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();

                onDownloadComplete();
                // Code 0 inserts or updates each returned record locally, then rebuilds the list
                // from the database, not from the response. Code 2 clears the stored login and
                // shows the logout dialog. Any other code shows the connection toast.
                if ("0".equals(returnCode)) {
                    List<BloodPressureData> list = (List<BloodPressureData>) result.get("records");
                    if (list != null) {
                        for (BloodPressureData data : list) {
                            DatabaseProvider.getInstance().getDatabaseHelper().insertOrUpdateBpRecord(data);
                        }
                    }

                    setListView(getDataList());
                } else if ("2".equals(returnCode)) {
                    DatabaseProvider.getInstance().getDatabaseHelper().logoutUser();
                    userLogOut();
                } else {
                    Toast.makeText(BP_list.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Hook for subclasses, called on every download response; it does nothing here.
     */
    protected void onDownloadComplete() {}

    /**
     * Returns at once on a null or empty array, so the flag is never set without a chain to clear
     * it. total is the last index, not the count. For 3 records total is 2, and the chain sends
     * indexes 0, 1 and 2.
     */
    public void uploadData(BloodPressureData[] datas){
        if(datas == null || datas.length == 0) return;
        BloodPressureAPI.isRecordUploading = true;
        this.uploadData(this.bloodPressureAPI, datas, userinfo.getUserName(), userinfo.getUserPwd(), datas.length - 1, 0);
    }

    /**
     * Sends datas[current], and its callback then sends the next record. The flag is cleared only
     * after the callback for index total. A failed request or a server id of -1 leaves that record
     * unchanged locally, and the chain still moves on.
     */
    private void uploadData(final BloodPressureAPI api, final BloodPressureData[] datas, final String account, final String pwd, final int total, final int current){
        final BloodPressureData record = datas[current];

        SoapRequestFinish callback = new SoapRequestFinish() {
            @Override
            public void onRequestFinish(String method, String returnCode, HashMap<String, Object> result) {
                // On success with a real server id, the record is saved locally with that id and
                // an update flag of 0.
                if ("0".equals(returnCode)) {
                    String outId = (String) result.get("serverId");
                    if (!"-1".equals(outId)) {
                        record.setServerId(Integer.parseInt(outId));
                        record.setUpdateFlag(0);
                        DatabaseProvider.getInstance().getDatabaseHelper().updateBpRecord(record, record.getRecordId());
                    }
                }

                if (total != current) {
                    uploadData(api, datas, account, pwd, total, current + 1);
                } else {
                    BloodPressureAPI.isRecordUploading = false;
                }
            }
        };

        // A server id of 0 marks a record the server has never seen, so it is added. Any other id
        // updates the existing server record.
        if (record.getServerId() == 0) {
            api.addRecordV4(account, pwd, record, callback);
        } else {
            api.updateRecordV3(account, pwd, record, callback);
        }
    }

    /**
     * Shown for return code 2. The dialog cannot be cancelled, so the button is the only way on.
     * It opens login with the user name as the name extra and finishes this activity.
     */
    protected void userLogOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View controlView = inflater.inflate(R.layout.center_text_dialog, null);
        TextView text = (TextView) controlView.findViewById(R.id.tvMessage);
        text.setText(R.string.cert_error);

        builder.setView(controlView);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("name", userinfo.getUserName());
                intent.setClass(BP_list.this, login.class);
                startActivity(intent);
                finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {
        Back();
    }

    /**
     * Unlike the chart screen's back handler, this adds no NewOrEdit extra to the intent.
     */
    public void Back() {
        Intent intent = new Intent();
        intent.setClass(this, NewOrEditBloodPressure.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDestroy() {
        Log.i("OnDestroy", "onDestroy");
        super.onDestroy();
    }
}
