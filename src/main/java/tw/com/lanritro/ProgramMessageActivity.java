/*
 * Lists program messages from the local database and keeps them in step with the server through a
 * chain of three started services: mark read, then delete, then sync by user. Each step's reply
 * arrives as a broadcast on its own action. A result of "0" starts the next step, "2" logs the
 * user out, and anything else ends the chain with a toast. startToSync records that a chain is
 * running. The receivers exist only between onResume and onPause, so onResume decides whether a
 * chain cut off by a pause must be restarted.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SetMessageDeletedService;
import com.zendarel.service.SetMessageIsReadService;
import com.zendarel.service.SyncMessageByUserService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MessageAdapter;

import java.util.ArrayList;

import tw.com.meldarix.wghserieslibrary.entity.MessageInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class ProgramMessageActivity extends MainActivity {

    private final static String TAG = "ProgramMessageActivity";
    private ArrayList<MessageInfo> msgDataArray = new ArrayList<MessageInfo>();
    private MessageAdapter msgAdapter;
    private BroadcastReceiver mMyBroadcastReceiver;
    private SwipeRefreshLayout swipeRefreshLayout;
    //Service
    public static final String setMessageDeletedService = SoHappyParameter.appName + "_SET_MESSAGE_DELETED_SERVICE";
    public static final String setMessageReadService = SoHappyParameter.appName + "_SET_MESSAGE_READ_SERVICE";
    public static final String syncMessageByUserService = SoHappyParameter.appName + "_SYNC_MESSAGE_BY_USER_SERVICE";
    public final static String receiveProgramMsgService = SoHappyParameter.appName + "_RECEIVE_PROGRAM_NOTIFICATION_MSG_SERVICE";
    /**
     * True from the moment a chain starts until a step fails or the sync reply arrives. onResume
     * reads it to spot a chain interrupted by a pause.
     */
    private boolean startToSync = false;
    //判斷是否為返回頁面時要執行的同步服務
    private boolean isThroughPause = false;
    //判斷未讀通知是否有新消息
    public static String prefProgramMsgFileName = "prefProgramMsg";
    public static String prefProgramMsgHasNews = "prefProgramMsgHasNews";
    /**
     * When onResume finds this flag set, it clears it and reloads from the database instead of
     * restarting an interrupted chain.
     */
    public static String prefProgramMsgNeedRefresh = "prefProgramMsgNeedRefresh";
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isHaveCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_program_message);

        try {
            sharedPreferences = getSharedPreferences(prefProgramMsgFileName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Opening the list clears the has-news flag; apply writes it asynchronously.
            editor.putBoolean(prefProgramMsgHasNews, false).apply();
            initTitleBar(isHaveCustomTitle);

            //下拉刷新
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            // A pull-down runs the full chain. The spinner is cleared by the sync reply or by any
            // failed step.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startToSyncWithService();
                }
            });

            ListView msgList = findViewById(R.id.msgList);
            // msgDataArray must stay the same list the adapter shows, because item clicks index
            // into it by position.
            msgDataArray =  dbHelper.getMessage();
            msgAdapter = new MessageAdapter(this, msgDataArray);
            msgList.setOnItemClickListener(onMsgItemClickListener);
            msgList.setAdapter(msgAdapter);

            //sync message
            startToSyncWithService();

            // Created here but registered only in setFilters from onResume. Any broadcast on
            // receiveProgramMsgService restarts the whole chain.
            mMyBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    startToSyncWithService();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags true means a chain was running when the activity paused, and its replies
        // could not reach the receivers while they were unregistered. Example: the user leaves
        // during the delete step and then returns, so both flags are true. The spinner stops, and
        // the chain restarts unless prefProgramMsgNeedRefresh asks only for a reload.
        if(startToSync && isThroughPause) {
            startToSync = false;
            swipeRefreshLayout.setRefreshing(false);

            final boolean needRefresh = sharedPreferences.getBoolean(prefProgramMsgNeedRefresh,false);
            if(needRefresh){
                sharedPreferences.edit().putBoolean(prefProgramMsgNeedRefresh,false).apply();
                msgAdapter.clear();
                msgDataArray = dbHelper.getMessage();
                msgAdapter.add(msgDataArray);
                msgAdapter.notifyDataSetChanged();
            }else
                startToSyncWithService();
        }
        // Reset here so the first resume after onCreate, where isThroughPause is still false,
        // skips the branch above.
        isThroughPause = false;
        // Receivers are registered on every resume and removed on every pause, which keeps them
        // paired.
        setFilters();

        // The list is reloaded from the database on every resume, which is how read marks and
        // deletions made on the detail screen show up here.
        msgAdapter.clear();
        msgDataArray = dbHelper.getMessage();
        msgAdapter.add(msgDataArray);
        msgAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks that a pause happened, so the next onResume can check for an interrupted chain.
        isThroughPause = true;
        removeFilters();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Each call is caught and logged separately, so one failure does not skip the others.
     */
    private void removeFilters(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyBroadcastReceiver);

        try {
            unregisterReceiver(onSetMessageDeletedService);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unregisterReceiver onSetMessageDeletedService error: " + e.toString());
        }
        try {
            unregisterReceiver(onSetMessageReadService);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unregisterReceiver onSetMessageReadService error: " + e.toString());
        }
        try {
            unregisterReceiver(onSyncMessageByUserService);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "unregisterReceiver onSyncMessageByUserService error: " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Same title-bar setup as the other screens: back arrow in the list slot, right button and
     * chart slot hidden, and the message-list title set.
     */
    private void initTitleBar(boolean isHaveCustomTitle){
        if (isHaveCustomTitle == true)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar_new);
        TextView title = findViewById(R.id.textView1);
        if (title != null)
            title.setText(R.string.program_message_list);
        Button btn = findViewById(R.id.btnTitle);
        if (btn != null)
            btn.setVisibility(View.INVISIBLE);
        RelativeLayout btnlist = findViewById(R.id.rl_btnlist);
        if (btnlist != null) {
            btnlist.setVisibility(View.VISIBLE);
            btnlist.setBackgroundResource(R.drawable.arrow_left);
            Button btn_list = findViewById(R.id.btn_list);
            btn_list.setVisibility(View.INVISIBLE);
        }
        RelativeLayout btnchart = findViewById(R.id.rl_btnchart);
        if (btnchart != null)
            btnchart.setVisibility(View.INVISIBLE);
    }

    /**
     * Each action gets its own filter with CATEGORY_DEFAULT and a non-exported receiver. The push
     * receiver is registered with LocalBroadcastManager instead, and its errors are printed rather
     * than thrown.
     */
    private void setFilters() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(setMessageDeletedService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onSetMessageDeletedService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter();
        intentFilter.addAction(setMessageReadService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onSetMessageReadService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        intentFilter = new IntentFilter();
        intentFilter.addAction(syncMessageByUserService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onSyncMessageByUserService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        try {
            //背景傳送通知
            LocalBroadcastManager.getInstance(this).registerReceiver((mMyBroadcastReceiver),
                    new IntentFilter(receiveProgramMsgService)
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private AdapterView.OnItemClickListener onMsgItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position maps into msgDataArray, so this relies on the adapter holding that list
            // in the same order. The server id, not the row position, is passed on.
            int id1 = msgDataArray.get(position).getServerId();
            goToMsgDetail(id1);
        }
    };
    private void goToMsgDetail(int serverId){
        Intent intent = new Intent();
        intent.setClass(ProgramMessageActivity.this, ProgramMessageDetailActivity.class);
        intent.putExtra("serverId",serverId);
        startActivity(intent);
    }

    public void goToHistoryList(View v) {
        goToMain();
    }

    @Override
    public void onBackPressed(){
        goToMain();
    }

    /**
     * Back and the title arrow both open the class named by ClassNameInfo.MyMainPageClass and
     * finish this screen.
     */
    private void goToMain(){
        Intent intent = new Intent();
        intent.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    public void onMsgDelClick(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.program_message_delete_all_read_confirm);
        builder.setNegativeButton(R.string.strCancel, null);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The local update and list reload run first, so the list changes even offline;
                // only the server steps need a connection.
                dbHelper.updateMsgAllStatus();
                msgAdapter.clear();
                msgDataArray = dbHelper.getMessage();
                msgAdapter.add(msgDataArray);
                msgAdapter.notifyDataSetChanged();
                if(commonfun.haveInternet(ProgramMessageActivity.this, false) == true) {
                    swipeRefreshLayout.setRefreshing(true);
                    // This skips the mark-read step and enters the chain at the delete step;
                    // startToSync marks the chain as running.
                    startMessageDeletedService();
                    startToSync = true;
                }
            }
        });
        builder.create().show();
    }

    /*===================Service=================*/
    //送出已刪除的通知訊息
    private BroadcastReceiver onSetMessageDeletedService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delete-step reply. "0" moves on to the sync step. Any other result stops the spinner
            // and clears startToSync, so onResume will not restart the chain.
            String result = intent.getStringExtra("result");
            Log.d(TAG, "onSetMessageDeletedService result: " + result);
            if (result.equals("0")) {
                startSyncMessageByUserService();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                startToSync = false;
                if(result.equals("2")) {
                    userLogOut();
                }else {
                    Toast.makeText(ProgramMessageActivity.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    //送出已讀取的通知訊息
    private BroadcastReceiver onSetMessageReadService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mark-read reply, the first step of a full chain. "0" moves on to the delete step,
            // and failures are handled the same way as the delete reply.
            String result = intent.getStringExtra("result");
            Log.d(TAG, "onSetMessageReadService result: " + result);
            if (result.equals("0")) {
                startMessageDeletedService();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                startToSync = false;
                if(result.equals("2")) {
                    userLogOut();
                }else {
                    Toast.makeText(ProgramMessageActivity.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    //同步通知訊息
    private BroadcastReceiver onSyncMessageByUserService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Last step, so the chain ends here whatever the result. The spinner and startToSync
            // are cleared before the result is checked, and only "0" reloads the list.
            swipeRefreshLayout.setRefreshing(false);
            startToSync = false;
            String result = intent.getStringExtra("result");
            Log.d(TAG, "onSyncMessageByUserService result: " + result);
            if (result.equals("0")) {
                msgAdapter.clear();
                msgDataArray = dbHelper.getMessage();
                msgAdapter.add(msgDataArray);
                msgAdapter.notifyDataSetChanged();

            }
            else if(result.equals("2")) {
                userLogOut();
            } else {
                Toast.makeText(ProgramMessageActivity.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void userLogOut() {
        // The user info is read before logoutUser, so its name can still be passed to the login
        // screen. The dialog closes only through its button, which opens login and finishes this
        // activity.
        UserInfo userinfo = dbHelper.getLoginUserInfo();
        dbHelper.logoutUser();
        Intent intent = new Intent();
        intent.putExtra("name", userinfo.getUserName());
        intent.setClass(ProgramMessageActivity.this, login.class);
        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(ProgramMessageActivity.this);
        LayoutInflater inflater = LayoutInflater.from(ProgramMessageActivity.this);
        final View layout = inflater.inflate(R.layout.center_text_dialog, null);
        TextView tvMessage = layout.findViewById(R.id.tvMessage);
        tvMessage.setText(R.string.cert_error);
        MyAlertDialog.setView(layout);
        int closeId = R.string.submit;
        MyAlertDialog.setPositiveButton(closeId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startActivity(intent);
                ProgramMessageActivity.this.finish();
            }
        });
        final AlertDialog ad = MyAlertDialog.create();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        ad.show();
    }
    private void startToSyncWithService(){
        // Entry point of the full chain. Without a connection no service starts, and startToSync
        // keeps its previous value.
        if(commonfun.haveInternet(ProgramMessageActivity.this, false) == true) {
            swipeRefreshLayout.setRefreshing(true);
            startMessageIsReadService();
            // Setting this after startService is fine: the replies reach these receivers on the
            // main thread, so they cannot run before this line finishes.
            startToSync = true;
        } else {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Each starter only launches its service with an explicit intent; the chain moves forward only
     * through the receivers above.
     */
    private void startMessageDeletedService(){
        Intent intent = new Intent();
        intent.setClass(ProgramMessageActivity.this, SetMessageDeletedService.class);
        startService(intent);
    }
    private void startMessageIsReadService(){
        Intent intent = new Intent();
        intent.setClass(ProgramMessageActivity.this, SetMessageIsReadService.class);
        startService(intent);
    }
    private void startSyncMessageByUserService(){
        Intent intent = new Intent();
        intent.setClass(ProgramMessageActivity.this, SyncMessageByUserService.class);
        startService(intent);
    }
}
