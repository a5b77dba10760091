/*
 * Lists the locally stored temperature records in a swipeable, pull-to-refresh list and keeps them
 * in step with the server by starting background services and reacting to their broadcasts.
 * Refresh, a returning upload broadcast and (by default) screen creation all run the same choice:
 * with no stored version, fetch the last 90 days by date and then ask for a version; otherwise
 * sync from the stored version. Each result receiver reloads the list from the local database
 * through initialView, so the database stays the list's only source. Swiping a row offers a delete
 * that either marks a record that is only local or asks the delete service to remove it. The
 * `list` field is shared between the adapter and the delete dialog, which indexes into it by
 * position.
 */
package com.meldarix.temperature.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.meldarix.temperature.database.TemperatureRecordDataEntity;
import com.meldarix.temperature.database.TemperatureRecordDataSource;
import com.meldarix.temperature.database.TemperatureVersionDataSource;
import com.meldarix.temperature.helper.NetworkHelper;
import com.meldarix.temperature.helper.RHelper;
import com.meldarix.temperature.service.DeleteTemperatureRecordService;
import com.meldarix.temperature.service.GetTemperatureRecordByDateService;
import com.meldarix.temperature.service.GetTemperatureRecordVersionService;
import com.meldarix.temperature.service.SyncTemperatureRecordService;
import com.meldarix.temperature.service.UpdateTemperatureRecordService;
import com.baoyz.swipemenulistview.RefreshSwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.meldarix.temperature.utility.BaseActivity;
import com.meldarix.temperature.utility.TemperatureStartup;

import java.util.ArrayList;
import java.util.Calendar;

public class TemperatureListActivityV2 extends BaseActivity {

    private final static String TAG = "TemperatureListActivity";
    /**
     * Local record store; read on every list reload and written directly when a record that is
     * only local is deleted.
     */
    private TemperatureRecordDataSource tempDs;
    /**
     * getLastVersions returning "" means no sync version is stored yet, which makes the code take
     * the full date-range fetch instead of an incremental sync.
     */
    private TemperatureVersionDataSource versionDs;
    /**
     * Replaced on each initialView; the delete dialog reads it by swipe position, so it must match
     * what the adapter shows.
     */
    private ArrayList<TemperatureRecordDataEntity> list;
    private ListView lv_temperature;
    /**
     * Shown by the date fetch and delete calls and cancelled by their receivers or by onPause; it
     * is not cancelable by the user.
     */
    private ProgressDialog progressDialog;

    /**
     * Pull-to-refresh does nothing while the upload service reports it is uploading and shows a
     * toast instead, so a sync cannot overlap an upload that is still running.
     */
    private RefreshSwipeMenuListView.OnHeaderRefreshListener onHeaderRefreshListener = new RefreshSwipeMenuListView.OnHeaderRefreshListener() {
        @Override
        public void onReFresh() {
            if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false)) {
                if (!UpdateTemperatureRecordService.isUploading) {
                    //同步以前有過的資料
                    if (versionDs.getLastVersions().equals("")) {
                        callServiceGetTemperatureRecordByDateService();
                    } else {
                        callServiceSyncTemperatureRecordServiceFromList(versionDs.getLastVersions());
                    }
                } else {
                    Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_processing"), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Set on the list only when real records are loaded, because the placeholder adapter holds a
     * String and the cast below would fail.
     */
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the edit screen with the tapped record passed as an extra.
            TemperatureRecordDataEntity entity = (TemperatureRecordDataEntity) parent.getItemAtPosition(position);
            Intent intent = new Intent();
            intent.setClass(TemperatureListActivityV2.this, TemperatureModifyActivityV2.class);
            intent.putExtra(TEMPERATURE_ENTITY, entity);
            startActivity(intent);
        }
    };

    private SwipeMenuCreator list_swipeMenu_Creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(
                    getApplicationContext());
            // set item background
            deleteItem.setBackground(new ColorDrawable(Color.RED));
            // set item width
            deleteItem.setWidth(dp2px(75));
            // Button width is 75 dp converted to pixels for the current screen density; the title
            // size is passed as given.
            deleteItem.setTitle(getResources().getString(getStringId("tempsdk_delete")));
            deleteItem.setTitleSize(20);
            // set item title font color
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    private RefreshSwipeMenuListView.OnMenuItemClickListener onMenuItemClickListener = new RefreshSwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
            // Index 0 is the only menu item the creator adds, the red delete button.
            switch (index) {
                case 0:
                    // delete
                    AlertDialog.Builder builder = new AlertDialog.Builder(TemperatureListActivityV2.this);
                    builder.setMessage(getResources().getString(getStringId("tempsdk_delete_confirm")));
                    builder.setPositiveButton(RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_submit"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Guards against a click arriving when the last reload found no
                            // records.
                            if (list == null) {
                                return;
                            }
                            if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false)) {
                                // delete from database
                                if (list.get(position).getServerId() == -1) {
                                    list.get(position).setStatus("D");
                                    tempDs.updateTemperatureRecordById(list.get(position));
                                    initialView();
                                } else {
                                    callServiceDeleteTemperatureRecordService(list.get(position));
                                }
                            } else {
                                Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    builder.setNegativeButton(RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_cancel"), null);
                    builder.create().show();
                    break;
            }
        }
    };
    /**
     * Fires when an upload started from this screen reports back, then runs the same version check
     * as refresh to pull the server's current state.
     */
    BroadcastReceiver onUpdateTemperatureRecordService = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false)) {
                if (versionDs.getLastVersions().equals("")) {
                    callServiceGetTemperatureRecordByDateService();
                } else {
                    callServiceSyncTemperatureRecordServiceFromList(versionDs.getLastVersions());
                }
            }
        }
    };
    BroadcastReceiver onGetTemperatureRecordByDateServiceFromList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The date fetch showed the progress dialog, so its result closes it whatever the
            // outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onGetTemperatureRecordByDateServiceFromList result=" + result);

            // "0" is the success code checked by all three result receivers; anything else is
            // reported as a network error toast.
            if (result.equals("0")) {
                initialView();
                if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false)) {
                    // After a full date fetch, requests the server version so later refreshes can
                    // use the incremental sync path.
                    callServiceGetTemperatureRecordVersionService();
                }
            } else {
                Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    BroadcastReceiver onSyncTemperatureRecordServiceFromList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onSyncTemperatureRecordServiceFromList result=" + result);

            if (result.equals("0")) {
                // refresh data
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialView();
                    }
                });
            } else {
                Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };
    BroadcastReceiver onDeleteTemperatureRecordService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }

            Bundle bundle = intent.getExtras();
            String result = bundle.getString("result");
            Log.d(TAG, "onDeleteTemperatureRecordService result = " + result);

            if (result.equals("0")) {
                // refresh data
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        initialView();
                    }
                });
                initialView();
            } else {
                Toast.makeText(TemperatureListActivityV2.this, RHelper.getStringId(TemperatureListActivityV2.this, "tempsdk_internet_error"), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // Drops the standard title bar before the layout is set, as window features must be
        // requested before content is added.
        mCustomTitleSupported = this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView("temperature_sdk_list_layout_v2");

        // Each action string here equals the FROM_ACTIVITY value the matching callService method
        // sends, which is how replies are routed to the right receiver.
        IntentFilter filter_sync = new IntentFilter("SyncTemperatureRecordServiceFromList");
        filter_sync.addCategory(Intent.CATEGORY_DEFAULT);

        // Registered as not exported so only this app can deliver these actions; all four are
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, onSyncTemperatureRecordServiceFromList, filter_sync, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_get = new IntentFilter("GetTemperatureRecordByDateServiceFromList");
        filter_get.addCategory(Intent.CATEGORY_DEFAULT);

        ContextCompat.registerReceiver(this, onGetTemperatureRecordByDateServiceFromList, filter_get, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_delete = new IntentFilter("DeleteTemperatureRecordService");
        filter_delete.addCategory(Intent.CATEGORY_DEFAULT);

        ContextCompat.registerReceiver(this, onDeleteTemperatureRecordService, filter_delete, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter filter_upodate = new IntentFilter("UpdateTemperatureRecordServiceFromList");
        filter_upodate.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onUpdateTemperatureRecordService, filter_upodate, ContextCompat.RECEIVER_NOT_EXPORTED);


        tempDs = new TemperatureRecordDataSource(getApplicationContext());
        versionDs = new TemperatureVersionDataSource(getApplicationContext());
        findView();
        // Built after findView but before any service call that may show it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(getStringId("tempsdk_processing")));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        if (getIntent() != null) {
            // A missing NewOrEdit extra counts as true, so the screen syncs on creation unless the
            // caller passes false.
            if (getIntent().getBooleanExtra("NewOrEdit", true)) {
                recordUploadOrDownload();
            }
        }
    }


    private void findView() {
        // The layout's list must be a RefreshSwipeMenuListView, since the cast on the next line
        // relies on it for swipe menus and pull-to-refresh.
        lv_temperature = (ListView) findViewByName("listView_temperature_history");
        RefreshSwipeMenuListView swipeList = (RefreshSwipeMenuListView) lv_temperature;
        swipeList.setMenuCreator(list_swipeMenu_Creator);
        swipeList.setOnMenuItemClickListener(onMenuItemClickListener);
        swipeList.setOnHeaderRefreshListener(onHeaderRefreshListener);
    }

    /**
     * Reloads every record from the database and installs a fresh adapter; called on resume and
     * after each successful sync or delete.
     */
    private void initialView() {
        list = tempDs.getAllTemperatureRecord();
        lv_temperature.setDividerHeight(0);
        if (list != null) {
            TemperatureListAdapterV2 adapter = new TemperatureListAdapterV2(getApplicationContext(), list);
            lv_temperature.setOnItemClickListener(onItemClick);
            lv_temperature.setAdapter(adapter);
        } else {
            //空白listview
            ArrayList<String> mList = new ArrayList<>();
            // A single empty row keeps the list from showing nothing when the database returns
            // null.
            mList.add("");
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, mList);
            // Clears the item listener so tapping the placeholder row does not try to open a
            // record.
            lv_temperature.setOnItemClickListener(null);
            lv_temperature.setAdapter(adapter);
        }
    }

    /**
     * Converts density-independent pixels to pixels; for example 75 dp on a screen with density
     * 2.0 becomes 150.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());

    }

    private void recordUploadOrDownload() {
        // Runs only online and while no upload is in progress.
        if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false) && !UpdateTemperatureRecordService.isUploading) {
            TemperatureRecordDataSource dataSource = new TemperatureRecordDataSource(getApplicationContext());
            // Pending local records are uploaded first; the download path runs only when nothing
            // is waiting, and the upload's reply later triggers the download through
            // onUpdateTemperatureRecordService.
            if (dataSource.getNotUploadTemperatureRecord().size() > 0 && !UpdateTemperatureRecordService.isUploading) {
                callServiceUpdateTemperatureRecord();
            } else {
                if (versionDs.getLastVersions().equals("")) {
                    callServiceGetTemperatureRecordByDateService();
                } else {
                    callServiceSyncTemperatureRecordServiceFromList(versionDs.getLastVersions());
                }

            }
        }
    }

    /**
     * Sends every record not yet uploaded, with the stored credentials, to the upload service.
     */
    private void callServiceUpdateTemperatureRecord() {
        if (NetworkHelper.haveInternet(TemperatureListActivityV2.this, false)) {
            TemperatureRecordDataSource dataSource = new TemperatureRecordDataSource(getApplicationContext());
            ArrayList<TemperatureRecordDataEntity> notUpload = dataSource.getNotUploadTemperatureRecord();

            Intent intent = new Intent();
            intent.setClass(TemperatureListActivityV2.this, UpdateTemperatureRecordService.class);
            // Tags the request with the action that onUpdateTemperatureRecordService listens for.
            intent.putExtra(BaseActivity.FROM_ACTIVITY, "UpdateTemperatureRecordServiceFromList");
            intent.putExtra(BaseActivity.ID, TemperatureStartup.username);
            intent.putExtra(BaseActivity.PASSWORD, TemperatureStartup.password);
            intent.putExtra(BaseActivity.TEMPERATURE_ENTITY_LIST, notUpload);
            startService(intent);
        }
    }

    /**
     * Requests records between the start of the day 90 days ago and the end of today.
     */
    private void callServiceGetTemperatureRecordByDateService() {
        Log.d(TAG, "callServiceGetTemperatureRecordByDateService");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        String end_date;
        String start_date;
        Calendar calendar = Calendar.getInstance();

        // End date is taken before the calendar is moved back, so it is today's date.
        end_date = TemperatureRecordDataEntity.FORMAT_DATE.format(calendar.getTime());
        // For example, if today's date is day N, the start date becomes day N minus 90, with month
        // and year rollover handled by Calendar.
        calendar.add(Calendar.DATE, -90);
        start_date = TemperatureRecordDataEntity.FORMAT_DATE.format(calendar.getTime()) + " 00:00:00";
        // The end bound uses 24:00:00 so the whole of today falls inside the range.
        end_date = end_date + " 24:00:00";

        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, GetTemperatureRecordByDateService.class);
        intent.putExtra(BaseActivity.FROM_ACTIVITY, "GetTemperatureRecordByDateServiceFromList");
        intent.putExtra(BaseActivity.ID, TemperatureStartup.username);
        intent.putExtra(BaseActivity.PASSWORD, TemperatureStartup.password);
        intent.putExtra(BaseActivity.START_DATE, start_date);
        intent.putExtra(BaseActivity.END_DATE, end_date);
        // An empty server id is sent with the date range.
        intent.putExtra(BaseActivity.SERVER_ID, "");
        startService(intent);
    }

    /**
     * Fires the version request with no receiver registered here for its reply.
     */
    private void callServiceGetTemperatureRecordVersionService() {
        Log.d(TAG, "callServiceGetTemperatureRecordVersionService");
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, GetTemperatureRecordVersionService.class);
        intent.putExtra(BaseActivity.FROM_ACTIVITY, "GetTemperatureRecordVersionService");
        intent.putExtra(BaseActivity.ID, TemperatureStartup.username);
        intent.putExtra(BaseActivity.PASSWORD, TemperatureStartup.password);
        startService(intent);
    }

    /**
     * Incremental sync from the given stored version; onSyncTemperatureRecordServiceFromList
     * reloads the list on success.
     */
    private void callServiceSyncTemperatureRecordServiceFromList(String version) {

        Log.d(TAG, "callServiceSyncTemperatureRecordServiceFromList version=" + version);
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, SyncTemperatureRecordService.class);
        intent.putExtra(BaseActivity.FROM_ACTIVITY, "SyncTemperatureRecordServiceFromList");
        intent.putExtra(BaseActivity.ID, TemperatureStartup.username);
        intent.putExtra(BaseActivity.PASSWORD, TemperatureStartup.password);
        // The version string comes from versionDs and is non-empty on every call made here.
        intent.putExtra(BaseActivity.VERSION, version);

        startService(intent);
    }

    /**
     * Shows the progress dialog, which onDeleteTemperatureRecordService closes on reply.
     */
    private void callServiceDeleteTemperatureRecordService(TemperatureRecordDataEntity temperatureRecordDataEntity) {
        Log.d(TAG, "callServiceDeleteTemperatureRecordService");
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        Intent intent = new Intent();
        intent.setClass(TemperatureListActivityV2.this, DeleteTemperatureRecordService.class);
        intent.putExtra(BaseActivity.FROM_ACTIVITY, "DeleteTemperatureRecordService");
        intent.putExtra(BaseActivity.ID, TemperatureStartup.username);
        intent.putExtra(BaseActivity.PASSWORD, TemperatureStartup.password);
        // The service is given the local record id, not the server id.
        intent.putExtra(BaseActivity.RECORD_ID, temperatureRecordDataEntity.getId());

        startService(intent);
    }

    /**
     * Back opens TemperatureNewActivityV2 and finishes this screen instead of returning to
     * whatever is below it on the stack.
     */
    @Override
    protected final void backActivity() {
        Log.d(TAG, "backActivity()");
        Intent intent = new Intent();
        intent.setClass(this, TemperatureNewActivityV2.class);
        startActivity(intent);
        finish();
    }

    /**
     * Click handler for the left header button, which takes the same path as back.
     */
    public void onClickLeftBtn(View v) {
        backActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits made in the modify screen.
        initialView();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the dialog is closed; the receivers stay registered until onDestroy, so results
        // arriving while paused still reload the list.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Each receiver registered in onCreate is unregistered here, matching the four
        // registrations one for one.
        unregisterReceiver(this.onSyncTemperatureRecordServiceFromList);
        unregisterReceiver(this.onGetTemperatureRecordByDateServiceFromList);
        unregisterReceiver(this.onDeleteTemperatureRecordService);
        unregisterReceiver(this.onUpdateTemperatureRecordService);
    }
}
