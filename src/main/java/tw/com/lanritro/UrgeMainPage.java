/*
 * Lists the user's recent cheering messages in a pull-to-refresh list. Loading is asynchronous:
 * loadGridData starts GetUrgeRecentlyMsgService, and the list arrives as a broadcast with the
 * action ResponseReceiver.GetUrgeMessageService, carrying a parcelable list under "info". The
 * receiver is registered in onCreate and unregistered in onDestroy. It turns that list into the
 * adapter, ends the pull animation and dismisses the progress dialog shown at start. The title bar
 * offers a new-message button, and Back goes to the main page class.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.service.GetUrgeRecentlyMsgService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainListActivity;
import com.zendarel.utility.PullToRefreshListView;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class UrgeMainPage extends MainListActivity {

    /**
     * Shown in onCreate until the first broadcast arrives; either the receiver or onStop cancels
     * it.
     */
    private ProgressDialog progressDialog;
    private ResponseReceiver receiver;
    GetDateTimeUtil getdatetime = new GetDateTimeUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView; the result decides whether the refresh title layout is
        // installed.
        final boolean hasTitlebar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.pull_to_refresh_urge);

        if (hasTitlebar) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_refresh);
        }

        TextView myTitleText = findViewById(R.id.textView1);
        if (myTitleText != null) {
            myTitleText.setText(R.string.strRecently);
        }

        Button myTitleBtn = findViewById(R.id.btnTitle);
        if (myTitleBtn != null) {
            myTitleBtn.setText(R.string.strInspire);
            myTitleBtn.setVisibility(View.VISIBLE);
        }

        // The refresh button is labelled but kept invisible, so pulling the list is the visible
        // way to refresh.
        Button myRefreshTitleBtn = findViewById(R.id.btnRefreshTitle);
        if (myRefreshTitleBtn != null) {
            myRefreshTitleBtn.setText(R.string.update);
            myRefreshTitleBtn.setVisibility(View.INVISIBLE);
        }

        ImageView myImageView = findViewById(R.id.imgView_title);
        if (myImageView != null) {
            myImageView.setVisibility(View.INVISIBLE);
        }

        // A pull calls loadGridData, and the list leaves its refreshing state only when the
        // receiver gets the service's reply.
        final PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) getListView();
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadGridData();
            }
        });

        //註冊廣播事件，接收回傳的資料
        IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeMessageService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new ResponseReceiver();
        // Registered before the first load so the reply has a listener, and onDestroy unregisters
        // this same instance.
        registerReceiver(receiver, filter);

        progressDialog = ProgressDialog.show(UrgeMainPage.this, "", getResources().getString(R.string.processing), true);

        loadGridData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the spinner when the screen leaves view; if a reply comes later, the receiver's
        // isShowing check skips the cancel.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    //檢查是否有加入團體
    private boolean ChechHasGroup() {

        // Asks the service for the user's current group and records the answer locally through
        // updateHasGroup. Returns true when a group exists or when there is no connection, and
        // false otherwise.
        boolean rtn = true;
        //判斷是否有網路
        if (commonfun.haveInternet(this, true)) {
            try {
                final SoapObject request = new SoapObject("http://tempuri.org/", "GetCurrentGroup");
                PropertyInfo propName = new PropertyInfo();
                propName.setName("id");
                propName.setValue(userinfo.getUserName());
                request.addProperty(propName);

                PropertyInfo propPwd = new PropertyInfo();
                propPwd.setName("password");
                propPwd.setValue(userinfo.getUserPwd());
                request.addProperty(propPwd);

                // This request uses a SOAP 1.0 envelope.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                envelope.bodyOut = request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportGolden androidHttpTransport = new HttpTransportGolden("https://cloud1.health-service.example/WebService/Cheering.asmx");
                androidHttpTransport.call("http://tempuri.org/GetCurrentGroup", envelope);

                SoapObject response = (SoapObject) envelope.bodyIn;
                String chkRtn = response.getProperty("GetCurrentGroupResult").toString();
                final String groupName = response.getProperty("groupName").toString();
                String defaultRtn = "0";

                // Success needs a result of "0" and a groupName other than anyType{}, which is how
                // ksoap2 prints an element with no content. Only then is the user marked as having
                // a group.
                if (chkRtn.equals(defaultRtn) && !groupName.equals("anyType{}")) {
                    dbHelper.updateHasGroup(userinfo.getUserId(), "Y");
                } else {
                    // A result of "4" sends the user to the member plan screen. A result of "2"
                    // logs the user out and opens login with the previous user name after a
                    // cert_error dialog. Every other result marks the user as having no group, and
                    // all of these cases return false.
                    if(chkRtn.equals("4"))
                        commonfun.goAndSetMemberPlan(this, true);
                    else if(chkRtn.equals("2")){

                        // The user info is read before logoutUser so the name can still be passed
                        // to the login screen.
                        final UserInfo tmpUser = dbHelper.getLoginUserInfo();

                        dbHelper.logoutUser();
                        Intent it = new Intent();
                        it.putExtra("name", tmpUser.getUserName());
                        it.setClass(UrgeMainPage.this, login.class);

                        //插入錯誤對話框
                        AlertDialog.Builder builder = new AlertDialog.Builder(UrgeMainPage.this);
                        LayoutInflater inflater = LayoutInflater.from(UrgeMainPage.this);

                        final View centerview = inflater.inflate(R.layout.center_text_dialog, null);
                        TextView textView = centerview.findViewById(R.id.tvMessage);

                        textView.setText(getString(R.string.cert_error));
                        builder.setView(centerview);
                        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(it);
                                UrgeMainPage.this.finish();
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        // The dialog cannot be dismissed by touch or Back; its button is the only
                        // way out, and it opens login and closes this screen.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    }
                    else
                        dbHelper.updateHasGroup(userinfo.getUserId(), "N");

                    rtn = false;
                }
            } catch (Exception e) {
                // A failure in the call shows the exception message and counts as having no group.
                Toast.makeText(UrgeMainPage.this, e.getMessage(), 2000).show();
                rtn = false;
            }
        }

        return rtn;
    }

    /**
     * Only starts the service; the list changes when its broadcast reaches ResponseReceiver. The
     * first load, a pull and the title refresh button each start the service again.
     */
    public void loadGridData() {

        Intent it = new Intent();
        it.setClass(this, GetUrgeRecentlyMsgService.class);
        UrgeMainPage.this.startService(it);
    }

    public void onClickTitleBarRefreshButton(View view) {
        loadGridData();
    }

    public void onClickTitleBarButton(View view) {
        onMakeUrge(view);
    }

    //發起互催
    public void onMakeUrge(View view) {
        // Opens UrgeNewMessage with an empty messId, and only when haveInternet passes.
        if (commonfun.haveInternet(this, false)) {
            Intent it = new Intent();
            it.putExtra("messId", "");
            it.setClass(this, UrgeNewMessage.class);
            startActivity(it);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the main page class and finishes this screen instead of returning through
        // the back stack.
        Intent it = new Intent();
        it.setClass(UrgeMainPage.this, ClassNameInfo.MyMainPageClass);
        UrgeMainPage.this.startActivity(it);
        UrgeMainPage.this.finish();
    }

    //廣播接收器，接收背景執行完處理後，回傳的資料
    public class ResponseReceiver extends BroadcastReceiver {

        /**
         * The action that the filter in onCreate listens for.
         */
        public static final String GetUrgeMessageService = "GET_URGEMESSAGE_SERVICE";
        UrgeRecentlyMsgInfoAdapter adapter = null;

        @Override
        public void onReceive(Context context, Intent intent) {

            //取得在背景排程執行完後得到的資料，給予Listview 載入資料
            adapter = new UrgeRecentlyMsgInfoAdapter(UrgeMainPage.this, intent.getParcelableArrayListExtra("info"), UrgeMainPage.this, "");

            // The adapter is built from the "info" list just above, and setting it replaces the
            // whole list rather than adding to it.
            setListAdapter(adapter);

            //刷新完畢收合進度條
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) getListView();
            // Ends the pull-to-refresh animation that a pull started.
            pullToRefreshListView.onRefreshComplete();

            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.cancel();
            }
        }
    }

    //通知dialog
    private void PopConfirmDialog(String rtnMsg) {
        // Shows rtnMsg in a dialog that cannot be cancelled; confirming it opens a new
        // UrgeMainPage.
        View layout = LayoutInflater.from(this).inflate(R.layout.urge_groupconfirm, null);
        TextView tvcfmMsg = layout.findViewById(R.id.cfmMsg);
        tvcfmMsg.setText(rtnMsg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false).setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                Intent it = new Intent();
                it.setClass(UrgeMainPage.this, UrgeMainPage.class);
                startActivity(it);
            }
        });

        AlertDialog cfmDialog = builder.create();
        cfmDialog.setView(layout);
        cfmDialog.show();
    }
}
