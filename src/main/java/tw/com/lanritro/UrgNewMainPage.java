/*
 * Shows one group's cheering screen as two swipeable pages: page 0 lists recent messages and page
 * 1 lists the group's partners, each built as a nested fragment from the group values in the
 * launching intent. The tab buttons, the title-bar button text and the "last updated" line follow
 * the selected page, which is tracked in new_point; onClickTitleBarButton reads new_point to
 * choose between writing a message and leaving the group. Each fragment starts a background
 * service for its data, gets the answer through a broadcast receiver registered for its own
 * action, writes the rows to the local database, and rebuilds its list from the database. Leaving
 * the group is a SOAP call on a worker thread; on success the local group record is deleted and
 * the screen closes once the user confirms.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetFriendListByGroupIdService;
import com.zendarel.service.GetFriendProfileListByGroupIdService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.TabSwitcher;
import com.zendarel.utility.UrgePartnerInfoAdapter;
import com.zendarel.utility.UrgeRecentlyMsgInfoAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.selvotor.utility.PullToRefreshView;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.UrgePartnerInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Implements onUpdateTimeListener so that UrgeMainFragment can push a fresh refresh time to the
 * host. That fragment's onAttach throws if its host does not implement the interface. The
 * inherited userinfo, dbHelper, commonfun and orient fields are used throughout.
 */
public class UrgNewMainPage extends MainActivity implements ViewPager.OnPageChangeListener,onUpdateTimeListener {

	/**
	 * Index of the page now shown (0 messages, 1 partners). onPageSelected compares against it to
	 * skip restyling when the same page is selected again, onClickTitleBarButton branches on it,
	 * and the tab switcher listener sets it before moving the pager.
	 */
	private int new_point = 0;
    private int old_point = 0;
	private ViewPager mViewPager;

    private LayoutInflater mInflater;

    private PagerAdapter mPagerAdapter;
    Button btnLeft,btnRight;

    private Button myTitleBtn;
    private TabSwitcher tabSwitcher;

    /**
     * The selected tab's text is black and the other tab's text uses the ARGB colour below.
     * setLeftButton and setRightButton swap the two.
     */
    public final int fcous_color = Color.BLACK;
    public final int nonfcous_color = 0xff93845f ;
    Fragment view1;
    Fragment view2;
    /**
     * Filled from the launching intent's extras in onCreate. getStringExtra returns null for an
     * absent extra, so these empty defaults do not survive a missing key.
     */
    String GroupIdF ="",GroupName="",GroupPwd="", GroupCreateDate = "";
    /**
     * Static, so it is shared by every instance of this activity and of UrgeMainFragment. The
     * fragment assigns it in onActivityCreated and fills it in setAdapter.
     */
    public static ListView spListView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. The returned
        // flag decides below whether the custom title layout is installed.
        final boolean customTitleSupported =
                requestWindowFeature(7);
        setContentView(R.layout.urgnewmainpage);
        try {
            // The title-bar layout is applied only when the feature request succeeded and the
            // inherited orient value is not landscape. In other cases the title views are not
            // present.
            if ( customTitleSupported && orient != Configuration.ORIENTATION_LANDSCAPE )
            {
                getWindow ().setFeatureInt ( Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
            }


            // The title views may be absent when the custom title was not installed, so each
            // lookup is null-checked before use.
            TextView myTitleText = (TextView) findViewById(R.id.textView1);
            if (myTitleText != null) {
                myTitleText.setText(R.string.strUrgemain);

            }
            myTitleBtn = (Button) findViewById(R.id.btnTitle);
            if (myTitleBtn != null) {
                // Starts with the page-0 text, matching case 0 of onPageSelected, because the
                // pager opens on the messages page.
                myTitleBtn.setText(R.string.strInspire);
                myTitleBtn.setVisibility(View.VISIBLE);
            }
            ImageView m_image = (ImageView) findViewById(R.id.imgView_title);
            if (m_image != null) {
                m_image.setVisibility(View.INVISIBLE);
            }

            // These values go to both fragments, the leaderboard, the new-message screen and the
            // quit request.
            GroupIdF = getIntent().getStringExtra("GroupIdF");
            GroupName = getIntent().getStringExtra("GroupName");
            GroupPwd = getIntent().getStringExtra("Pwd");
            GroupCreateDate = getIntent().getStringExtra("CreateDate");

            ImageView myImageView = (ImageView) findViewById(R.id.imgLeaderBoard);
            myImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(UrgNewMainPage.this, LeaderBoardActivity.class);
                    intent.putExtra("GroupIdF", GroupIdF);
                    UrgNewMainPage.this.startActivity(intent);
                }
            });

            btnLeft = (Button) findViewById(R.id.bt_left);
            btnRight = (Button) findViewById(R.id.bt_right);
            // The right tab starts unstyled because page 0 is shown first. This matches
            // setLeftButton's styling without the update-time lookup.
            btnRight.setBackgroundDrawable(null);



        mViewPager = (ViewPager) findViewById(R.id.viewpager_urg);

            // The order of this list fixes the page indexes: 0 is the message fragment and 1 is
            // the partner list. onPageSelected, onClickTitleBarButton, the tab handlers and the
            // tab switcher listener all assume this order.
            ArrayList<Fragment> list=new ArrayList<>();//用列表存放兩個Fragment
            // newInstance is an instance method, so a throwaway fragment is created only to build
            // the real one. The user info passed is the inherited userinfo field.
            list.add(new UrgeMainFragment().newInstance(GroupIdF,userinfo));
            list.add(new UrgePartnerListFragment().newInstance(GroupIdF,GroupName,GroupPwd,userinfo));

            /**
             * 為了更方便運用，來封裝一個Adapter
             */
            MyFragmentPageAdapter adapter=new MyFragmentPageAdapter(getSupportFragmentManager());
            adapter.setFragment(list);
            mViewPager.setAdapter(adapter);
        // Registering this activity keeps the tab styling and title text in step when the user
        // swipes rather than taps a tab.
        mViewPager.setOnPageChangeListener(this);
        }
        catch(Exception e)
        {
            // Any exception during setup is reported through sendErrLog and the activity stays
            // open with whatever parts were already set up.
            commonfun.sendErrLog(e, this, "UrgNewMainPage onCreate Exception");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPageScrollStateChanged(int position) {


    }
    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    /**
     * Restyles only on a real page change. For example, swiping from 0 to 1 calls setRightButton,
     * which highlights the right tab and shows the partner list's stored time, and then sets the
     * exit text. Selecting 1 again while new_point is 1 changes nothing. new_point is updated in
     * both cases.
     */
    @Override
    public void onPageSelected(int position) {
        if (new_point != position) {

            switch (position) {
                case 0:
                    setLeftButton();
                    myTitleBtn.setText(R.string.strInspire);
                    break;
                case 1:
                    setRightButton();
                    myTitleBtn.setText(R.string.strOutUrge);
                    break;
                default:
                    break;
            }
        }
        new_point = position;

    }
    /**
     * Acts only when haveInternet (with false as its second argument) reports a connection. On
     * page 1 it starts the leave-group flow; on page 0 it opens UrgeNewMessage with an empty
     * messId and this group's id.
     */
    public void onClickTitleBarButton (View v){
        if(commonfun.haveInternet(this, false)) {
            switch (new_point) {
                case 1:
                    onExitUrge(v);
                    break;
                case 0:
                    Intent intent = new Intent();
                    intent.putExtra("messId","");
                    intent.putExtra("GroupIdF",GroupIdF);
                    intent.setClass(UrgNewMainPage.this, UrgeNewMessage.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Asks for confirmation, then calls QuitGroupByGroupIdV2 with the user's name, password and
     * this group's id. Only a trimmed result of "0" removes the local group record and shows the
     * confirmation that closes this activity. Any other result leaves the local data unchanged and
     * shows nothing; a failed call shows the network error dialog.
     */
    public void onExitUrge(View v){


        new AlertDialog.Builder(UrgNewMainPage.this)
                .setTitle(R.string.remind)
                .setMessage(R.string.quit_group_or_not)
                .setPositiveButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The call runs off the UI thread, which may not open a
                                // connection; the confirmation and a failure are shown back on it.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // Checked again on the worker thread, this time with
                                            // true as the second argument. When no connection is
                                            // reported the thread ends without showing any dialog.
                                            if (commonfun.haveInternet(UrgNewMainPage.this, true)) {
                                                final String METHOD_NAME = "QuitGroupByGroupIdV2";


                                                // The parameters are the user name as "id", the
                                                // password and the group id. Their names must match
                                                // what the service's method expects.
                                                SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);
                                                PropertyInfo pi = new PropertyInfo();

                                                pi.setName("id");
                                                pi.setValue(userinfo.getUserName());
                                                Request.addProperty(pi);

                                                PropertyInfo pi0 = new PropertyInfo();
                                                pi0.setName("password");
                                                pi0.setValue(userinfo.getUserPwd());
                                                Request.addProperty(pi0);

                                                PropertyInfo pi1 = new PropertyInfo();
                                                pi1.setName("groupIdF");
                                                pi1.setValue(GroupIdF);
                                                Request.addProperty(pi1);

                                                // Uses a SOAP 1.1 envelope with the dotNet flag, so
                                                // ksoap2 encodes the parameters in the form a .NET
                                                // web service reads. The GetCurrentGroup call below
                                                // uses a 1.0 envelope instead.
                                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                                envelope.bodyOut = Request;
                                                envelope.dotNet = true;
                                                envelope.setOutputSoapObject(Request);

                                                HttpTransportGolden httpTransport = new HttpTransportGolden("https://cloud1.example/WebService/Cheering.asmx");
                                                // The SOAPAction value is the namespace joined with
                                                // the method name. The call blocks until the reply
                                                // arrives.
                                                httpTransport.call("http://tempuri.org/" + METHOD_NAME, envelope);
                                                SoapObject object = null;
                                                object = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
                                                // The reply property is named after the method plus
                                                // "Result". A missing property or an unexpected body
                                                // throws here, which lands in the catch and shows
                                                // the network error dialog.
                                                String result = object.getProperty(METHOD_NAME + "Result").toString();
                                                if (result.trim().equals("0")) {
                                                    // The local record is deleted on the worker thread
                                                    // before the dialog is posted. The group is
                                                    // therefore gone from the database even if the
                                                    // screen has already closed and no dialog appears.
                                                    dbHelper.deleteUrgeGroup(GroupIdF);
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            // Type 1 makes the dialog's button finish this
                                                            // activity.
                                                            PopConfirmDialog(getResources().getString(R.string.success_out), 1);
                                                        }
                                                    });

                                                }
                                            }
                                        } catch (Exception e) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again), 0);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        })
                .setNegativeButton(R.string.strCancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();

    }
    /**
     * Shows msg in the urge_groupconfirm layout inside a dialog that cannot be cancelled, so the
     * user must press the button. With type 1 the button also finishes the activity; with any
     * other type it only dismisses.
     */
    private void PopConfirmDialog(String msg,int type){
        // A reply that comes after the screen has closed shows nothing.
        if (isFinishing()) return;
        LayoutInflater inflater = LayoutInflater.from(UrgNewMainPage.this);
        final View view = inflater.inflate(R.layout.urge_groupconfirm, null);
        TextView cfmMsg = (TextView) view.findViewById(R.id.cfmMsg);
        cfmMsg.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(UrgNewMainPage.this);
        if(type==1) {

            builder.setCancelable(false).setNegativeButton(R.string.submit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.cancel();
                            finish();
                        }
                    });
        }else{

            builder.setCancelable(false).setNegativeButton(R.string.submit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.cancel();

                        }
                    });
        }
        AlertDialog deleteAlertDialog = builder.create();
        // The custom view is attached to the created dialog before show, so it appears together
        // with the submit button.
        deleteAlertDialog.setView(view);

        deleteAlertDialog.show();
    }

    /**
     * Tab button handler: it styles first and then moves the pager. If the page actually changes,
     * onPageSelected calls setLeftButton again with the same result.
     */
    public  void onSwitchLeftContent(View v) {

        setLeftButton();
        mViewPager.setCurrentItem(0);
    }

    /**
     * Mirror of onSwitchLeftContent for page 1. Styling can likewise run twice with identical
     * results.
     */
    public void onSwitchRightContent(View v) {

        setRightButton();
        mViewPager.setCurrentItem(1);

    }

    /**
     * Highlights the left tab and shows the message list's stored update time for this group. The
     * two empty strings are passed to the lookup as they stand.
     */
    private void setLeftButton() {
        btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
        btnLeft.setTextColor(fcous_color);
        btnRight.setBackgroundDrawable(null);
        btnRight.setTextColor(nonfcous_color);
        // showUpdatedTime calls isEmpty on the value it receives, so this lookup must return a
        // string rather than null.
        showUpdatedTime(dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeMessageList,"",""));
    }

    private void setRightButton() {
        btnLeft.setBackgroundDrawable(null);
        btnLeft.setTextColor(nonfcous_color);
        btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
        btnRight.setTextColor(fcous_color);
        // Same as setLeftButton, but shows the partner list's stored time; the receiver of
        // UrgePartnerListFragment writes that time.
        showUpdatedTime(dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeFriendList,"",""));
    }

    /**
     * Sets new_point before moving the pager, so the following onPageSelected sees new_point equal
     * to the position and skips restyling. For example, choosing id 1 while on page 0 sets
     * new_point to 1; then setCurrentItem(1) triggers onPageSelected(1), which changes neither the
     * tabs nor the title text.
     */
    TabSwitcher.OnItemClickLisener onItemClickLisener = new TabSwitcher.OnItemClickLisener() {
        @Override
        public void onItemClickLisener(View v, int id) {

            switch (id) {
                case 0:
                    new_point = 0;
                    old_point = new_point;
                    mViewPager.setCurrentItem(0);
                    break;
                case 1:
                    new_point = 1;
                    old_point = new_point;
                    mViewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onUpdateTime(String lastUpdated) {
        showUpdatedTime(lastUpdated);
    }
    /**
     * An empty value clears the line. Any other value is shown after the strUpdateTime prefix, for
     * example that prefix followed by a time in the yyyy/MM/dd HH:mm form written by the
     * receivers. A null value throws at isEmpty.
     */
    private void showUpdatedTime(String lastUpdated) {
        TextView tx = (TextView) findViewById(R.id.tvUpdateTime);
        if (lastUpdated.isEmpty())
            tx.setText("");
        else
            tx.setText(getString(R.string.strUpdateTime) + lastUpdated);
    }

    /**
     * Page 1 of the pager. It shows the group header and the partner list read from the database.
     * On every resume it asks GetFriendListByGroupIdService for partners, passing the stored
     * partner timestamp. Its receiver stores the returned rows and rebuilds the list.
     */
    public static class UrgePartnerListFragment extends Fragment {
        private UserInfo userinfo;
        private ListView mGridMain;
        private DatabaseHelper dbHelper;
        private String GroupIdF, GroupName, GroupPwd;
        private TextView txTitle,txTitle2;
        private ResponseReceiver receiver;

        /**
         * Broadcast action names are prefixed with SoHappyParameter.appName. onCreateView
         * registers the receiver for GetUrgeFriendService only.
         */
        public static final String GetUrgeFriendService = SoHappyParameter.appName + "_GET_URGEFRIEDN_SERVICE";
        public static final String GetUrgeFriendProfileService = SoHappyParameter.appName + "_GET_URGEFRIEDN_PROFILE_SERVICE";
        public static final String GetUrgeCurrentGroupService = SoHappyParameter.appName + "_GET_URGECURRENTGROUP_SERVICE";
        ProgressDialog myDialog;
        private CommonFunction commonfun = new CommonFunction();

        /**
         * The values are stored in the arguments bundle rather than in fields. Android restores
         * that bundle when it recreates the fragment, and onCreateView reads it back.
         */
        public UrgePartnerListFragment newInstance(String GroupIdF,String GroupName,String GroupPassword,UserInfo userinfo){
            UrgePartnerListFragment f=new UrgePartnerListFragment();
            Bundle args=new Bundle();

            args.putString("GroupIdF", GroupIdF);
            args.putString("GroupName", GroupName);
            args.putString("GroupPwd", GroupPassword);
            args.putParcelable("userinfo", userinfo);

            f.setArguments(args);
            return f;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // Obtained in onAttach so that it is ready before onCreateView calls setAdapter. The
            // cast requires the host context to be an Activity.
            dbHelper = DatabaseProvider.getInstance((Activity) context).getDatabaseHelper();


        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.urge_partner, container, false);
            IntentFilter filter = new IntentFilter(GetUrgeFriendService);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ResponseReceiver();
            // Registered here and unregistered in onDestroy. RECEIVER_NOT_EXPORTED limits delivery
            // to broadcasts sent from within this app, such as the replies from the partner
            // service.
            ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            txTitle = (TextView) view.findViewById(R.id.tvUrgeSetInfo);
            txTitle2 = (TextView) view.findViewById(R.id.tvUrgeSetInfo2);
            mGridMain = (ListView) view.findViewById(R.id.gvPartner);

            Bundle bundle = getArguments();
            GroupIdF = bundle.getString("GroupIdF");
            GroupName = bundle.getString("GroupName");
            GroupPwd = bundle.getString("GroupPwd");
            userinfo = userinfo;
            String s_GroupName = GroupName;
            // The first line is the "you have joined" text followed by the group name. The second
            // line puts the group id and password between resource strings and ends with the
            // closing bracket string.
            txTitle.setText(getResources().getString(R.string.you_have_join)+s_GroupName+"」");
            txTitle2.setText(getResources().getString(R.string.groupID) +GroupIdF+getResources().getString(R.string.group_password)+GroupPwd+getResources().getString(R.string.down_brackets));
            setAdapter();
            return view;
        }
        @Override
        public void onResume() {
            super.onResume();

            // Reloads on every resume, so returning to this page fetches partner changes.
            loadPartnerData();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Cancels the progress dialog when the fragment stops, so it does not stay up over a
            // hidden page; loadPartnerData creates a new one next time.
            if ( myDialog != null && myDialog.isShowing() )
                myDialog.cancel();
        }
        @Override
        public void onDestroy() {
            getActivity().unregisterReceiver(receiver);
            super.onDestroy();
        }

        /**
         * Runs only when a connection is reported. An old progress dialog is dismissed before a
         * new one replaces it, so myDialog holds the only one on screen. The receiver dismisses
         * that dialog when the service replies.
         */
        public void loadPartnerData() {
            if (commonfun.haveInternet(this.getActivity(), true)) {
                if ( myDialog != null && myDialog.isShowing() )
                    myDialog.dismiss();
                myDialog = ProgressDialog.show(this.getActivity(), "", getResources().getString(R.string.processing),
                        true);

                Intent intent0 = new Intent();
                intent0.putExtra("GroupIdF", GroupIdF);
                intent0.putExtra("LastUpdated", dbHelper.getUrgePartnerLastUpdated(GroupIdF));

                intent0.setClass(getActivity(), GetFriendListByGroupIdService.class);
                getActivity().startService(intent0);
            }
        }

        /**
         * Handles a current-group reply by its trimmed result. "0" with groupName "anyType{}"
         * marks the user as having no group (flag N) and says so. "0" with a real name sets flag Y
         * and shows the name, id and password. "2" logs out and sends the user to login. "4" opens
         * the member plan. Any other result shows the unknown-error text.
         */
        public void SetTitle(Intent intent) {
            try {

                String result = intent.getStringExtra("result").trim();
                if (result.equals("0") ) {

                    String groupName = intent.getStringExtra("groupName");

                    if (groupName.trim().equals("anyType{}")) {

                        String unJoinMsg = getResources().getString(R.string.havenot_join_any_group);
                        UrgePartnerListFragment.this.dbHelper.updateHasGroup(userinfo.getUserId(), "N");
                        txTitle.setText(unJoinMsg);
                    } else {
                        String joinGropuMsg = getResources().getString(R.string.you_have_join);
                        String joinGropuName = intent.getStringExtra("groupName").trim();
                        String GroupIdTitle = getResources().getString(R.string.groupID);
                        String Groupid = intent.getStringExtra("groupIdF").trim();
                        String GroupPwdTitle = getResources().getString(R.string.group_password);
                        String GroupPwd = intent.getStringExtra("pwd").trim();
                        String GroupTitleCh = getResources().getString(R.string.down_brackets);
                        UrgePartnerListFragment.this.dbHelper.updateHasGroup(userinfo.getUserId(), "Y");
                        joinGropuName = intent.getStringExtra("groupName").trim();
                        txTitle.setText(joinGropuMsg + joinGropuName );
                        txTitle2.setText("」"+GroupIdTitle+intent.getStringExtra("groupIdF").trim()+GroupPwdTitle+intent.getStringExtra("pwd").trim()+GroupTitleCh);

                    }
                } else if(result.equals("2")) {
                    // The login user is read before logoutUser so that its name can still be
                    // passed to the login screen.
                    UserInfo userinfo = UrgePartnerListFragment.this.dbHelper.getLoginUserInfo();
                    UrgePartnerListFragment.this.dbHelper.logoutUser();
                    Intent s_intent =  new Intent();
                    s_intent.putExtra("name", userinfo.getUserName());
                    s_intent.setClass(getActivity(), login.class);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    final View view = inflater.inflate(R.layout.center_text_dialog, null);
                    TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                    tvMessage.setText(getString(R.string.cert_error));
                    builder.setView(view);
                    builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(s_intent);
                            getActivity().finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    // The dialog cannot be cancelled by back or by an outside touch. Its only
                    // button opens the login screen and finishes the host activity.
                    dialog.setCancelable(false);
                    dialog.show();

                }else if(result.equals("4"))
                {
                    commonfun.goAndSetMemberPlan(getActivity(), true);
                }else{

                    txTitle.setText(R.string.unknow_error);
                }


            } catch (Exception e) {
                // Reached when a reply extra is missing (trim on null) or a lookup fails. A plain
                // OK dialog shows the network error text.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.internet_error_please_try_again));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }

        }
        /**
         * Same dialog shape as the activity's PopConfirmDialog, but with type 1 the button opens
         * UrgeSettingPage instead of closing anything.
         */
        private void PopConfirmDialog(String msg,int type){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.urge_groupconfirm, null);
            TextView cfmMsg = (TextView) view.findViewById(R.id.cfmMsg);
            cfmMsg.setText(msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            if(type==1) {
                builder.setCancelable(false).setNegativeButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), UrgeSettingPage.class);
                                startActivity(intent);
                            }
                        });
            }else{

                builder.setCancelable(false).setNegativeButton(R.string.submit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.cancel();

                            }
                        });
            }
            AlertDialog deleteAlertDialog = builder.create();
            deleteAlertDialog.setView(view);

            deleteAlertDialog.show();
        }
        /**
         * On a GetUrgeFriendService reply whose result is "0", each returned partner is stored and
         * the list is rebuilt, and then the current time is saved as the partner list's update
         * time. The progress dialog is dismissed for every reply to that action, successful or
         * not.
         */
        public class ResponseReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(GetUrgeFriendService)) {

                    if (intent.getStringExtra("result").trim().equals("0")) {
                        String lastUpdated = intent.getStringExtra("LastUpdate");
                        List<UrgePartnerInfo> me_list = intent.getParcelableArrayListExtra("info");
                        if (me_list != null) {
                            for (int i = 0; i < me_list.size(); i++) {
                                UrgePartnerInfo resultInfo = me_list.get(i);

                                // Every row is written with the same LastUpdate value taken from
                                // the reply.
                                dbHelper.updateUrgePartnerInfo(GroupIdF, resultInfo, lastUpdated);
                            }
                            setAdapter();
                        }

                        // Local time in yyyy/MM/dd HH:mm form, the same format UrgeMainFragment
                        // writes. setRightButton reads it back for the update-time line.
                        SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        String curDateTime = sd.format(new Date());
                        dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeFriendList,"","",curDateTime);
                    }
                    myDialog.dismiss();

                }

                if (intent.getAction().equals(GetUrgeCurrentGroupService)) {
                    SetTitle(intent);
                }
            }
        }

        /**
         * Rebuilds the adapter from the database each time rather than editing the old one. It
         * does nothing until onCreateView has found the list view.
         */
        public void setAdapter() {
            if (mGridMain != null) {
                List<Parcelable> planList = dbHelper.getUrgePartnerInfos(GroupIdF);
                UrgePartnerInfoAdapter adapter = new UrgePartnerInfoAdapter(this.getActivity(), planList);
                mGridMain.setAdapter(adapter);
            }
        }
    }
    /**
     * Page 0 of the pager. It shows recent messages from the database. On resume or on a pull-down
     * refresh it starts the message-list and friend-profile services. Its receiver handles message
     * replies: it stores them, records the refresh time, tells the host through
     * mUpdateTimeListener, rebuilds the list and closes the progress dialog.
     */
    public static  class UrgeMainFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {


        PullToRefreshView mPullToRefreshView;
        GetDateTimeUtil getdatetime = new GetDateTimeUtil();
        private UserInfo userinfo;
        private DatabaseHelper dbHelper;
        private String GroupIdF;
        private ResponseReceiver receiver;
        public static final String GetUrgeMessageService = SoHappyParameter.appName + "_GET_URGEMESSAGE_SERVICE";
        private ProgressDialog progressDialog;
        private CommonFunction commonfun = new CommonFunction();
        private SoHappyParameter par = new SoHappyParameter();
        /**
         * Set in onAttach to the host activity. The receiver calls it after each successful
         * message refresh.
         */
        public  onUpdateTimeListener mUpdateTimeListener;
        public UrgeMainFragment newInstance(String GroupIdF,UserInfo userinfo){
            UrgeMainFragment f=new UrgeMainFragment();
            Bundle args=new Bundle();

            args.putString("GroupIdF", GroupIdF);
            args.putParcelable("userinfo", userinfo);

            f.setArguments(args);
            return f;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Activity activity = (Activity) context;
            dbHelper = DatabaseProvider.getInstance(activity).getDatabaseHelper();
            try {
                // The host must implement onUpdateTimeListener. Otherwise a ClassCastException
                // naming the activity is thrown and attaching fails.
                mUpdateTimeListener = (onUpdateTimeListener) activity;
            }
            catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + "must implement onUpdateTimeListener");
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.pull_to_refresh_urge, container, false);
            Bundle args = getArguments();
            GroupIdF = args.getString("GroupIdF");
            // The user read here is the one ChechHasGroup sends to the server.
            userinfo = args.getParcelable("userinfo");


            return view;

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Looked up through the activity's window rather than this fragment's view. This works
            // here because onActivityCreated runs after onCreateView has returned the fragment's
            // layout.
            mPullToRefreshView = (PullToRefreshView) getActivity().findViewById(R.id.main_pull_refresh_view);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            // The footer refresh is turned off, so only the pull-down header triggers
            // onHeaderRefresh.
            mPullToRefreshView.setOnfooterRefreshStatus(false);

            spListView = (ListView) getActivity().findViewById(R.id.listview_urge_list);


            // Shows the stored messages at once, before the network reply arrives.
            setAdapter();
            IntentFilter filter = new IntentFilter(GetUrgeMessageService);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ResponseReceiver();
            ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            // Shown on each onActivityCreated. It is cancelled by the receiver on any reply or in
            // onStop.
            progressDialog = ProgressDialog.show(this.getActivity(), "", getResources().getString(R.string.processing), true);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Unlike onHeaderRefresh, this starts the services without checking for a connection.
            loadGridData();

        }

        @Override
        public void onStop() {
            super.onStop();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        @Override
        public void onDestroy() {
            super.onDestroy();
            getActivity().unregisterReceiver(receiver);


        }
        // Asks the server whether the user still belongs to a group; true when offline
        private boolean ChechHasGroup() {
            if (!commonfun.haveInternet(getActivity(), true)) {
                return true;
            }

                try {

                final String METHOD_NAME = "GetCurrentGroup";
                String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

                SoapObject Request = new SoapObject("http://tempuri.org/", METHOD_NAME);

                PropertyInfo pi = new PropertyInfo();
                pi.setName("id");
                pi.setValue(userinfo.getUserName());
                Request.addProperty(pi);

                PropertyInfo pi_password = new PropertyInfo();
                pi_password.setName("password");
                pi_password.setValue(userinfo.getUserPwd());
                Request.addProperty(pi_password);





                // A SOAP 1.0 envelope is used for GetCurrentGroup, with the dotNet flag so ksoap2
                // encodes the parameters for a .NET service.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
                envelope.bodyOut = Request;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportGolden httpTransport = new HttpTransportGolden("https://cloud1.example/WebService/Cheering.asmx");

                    httpTransport.call(SOAP_ACTION, envelope);

                    SoapObject object = (org.ksoap2.serialization.SoapObject) envelope.bodyIn;
                    String result = object.getProperty("GetCurrentGroupResult").toString();
                    String groupName = object.getProperty("groupName").toString();

                    // Outcomes by result: "0" with a real group name sets flag Y and returns true.
                    // "4" opens the member plan and returns false. "2" logs out and shows the
                    // login dialog. Anything else sets flag N and returns false. For example, "0"
                    // with groupName "anyType{}" fails the first test and falls to the last
                    // branch.
                    if (result.equals("0") && !groupName.equals("anyType{}")) {
                            dbHelper.updateHasGroup(userinfo.getUserId(), "Y");
                            return true;
                    }else if (result.equals("4"))
                    {
                        commonfun.goAndSetMemberPlan(getActivity(), true);
                        return false;
                    }
                    else if(result.equals("2")) {
                        // Read before logoutUser so the user name is still available for the login
                        // screen.
                        UserInfo userinfo = UrgeMainFragment.this.dbHelper.getLoginUserInfo();
                        UrgeMainFragment.this.dbHelper.logoutUser();
                        Intent s_intent =  new Intent();
                        s_intent.putExtra("name", userinfo.getUserName());
                        s_intent.setClass(getActivity(), login.class);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final View view = inflater.inflate(R.layout.center_text_dialog, null);
                        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                        tvMessage.setText(getString(R.string.cert_error));
                        builder.setView(view);
                        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(s_intent);
                                getActivity().finish();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        return false;
                    }
                    else
                    {
                        dbHelper.updateHasGroup(userinfo.getUserId(), "N");
                        return false;
                    }

                } catch (Exception e) {
                    // The exception's message is shown as a short toast and the method falls
                    // through to return false.
                    Toast t = Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT);
                    t.show();
                }
            return false;

        }

        /**
         * Starts two services, each given the group id and its own stored timestamp as
         * LastUpdated. The message service class is taken from ClassNameInfo. This fragment's
         * receiver listens only for GetUrgeMessageService replies.
         */
        public void loadGridData() {

                Intent intent3 = new Intent();
                intent3.putExtra("GroupIdF", GroupIdF);
                intent3.putExtra("LastUpdated", dbHelper.getUrgeRecentlyMsgLastUpdated(GroupIdF));
                intent3.setClass(getActivity(), ClassNameInfo.GetMessageListByGroupIdServiceClass);
                getActivity().startService(intent3);


                Intent intent2 = new Intent();
                intent2.putExtra("GroupIdF", GroupIdF);
                intent2.putExtra("LastUpdated", dbHelper.getUrgeFriendProfileLastUpdated(GroupIdF));
                intent2.setClass(getActivity(), GetFriendProfileListByGroupIdService.class);
                getActivity().startService(intent2);
        }

        public void onClickTitleBarRefreshButton(View v) {

            loadGridData();
        }

        /**
         * Fills the shared static list view from the database. It is skipped while
         * onActivityCreated has not yet found the view.
         */
        public void setAdapter() {
            if (spListView != null) {
                List<Parcelable> planList = dbHelper.getUrgeRecentlyMsgInfos(GroupIdF);
                UrgeRecentlyMsgInfoAdapter adapter = new UrgeRecentlyMsgInfoAdapter(getActivity(), planList,getActivity(), GroupIdF);
                spListView.setAdapter(adapter);
            }
        }
        /**
         * Single-button, non-cancelable dialog whose button opens UrgeMainPage.
         */
        private void PopConfirmDialog(String msg){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View view = inflater.inflate(R.layout.urge_groupconfirm, null);
            TextView cfmMsg = (TextView) view.findViewById(R.id.cfmMsg);
            cfmMsg.setText(msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(false).setNegativeButton(R.string.submit,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), UrgeMainPage.class);
                            startActivity(intent);
                        }
                    });
            AlertDialog deleteAlertDialog = builder.create();
            deleteAlertDialog.setView(view);

            deleteAlertDialog.show();
        }
        /**
         * Every reply first ends the pull-to-refresh header animation. Only a trimmed result of
         * "0" stores data and updates the screen.
         */
        public class ResponseReceiver extends BroadcastReceiver {


            UrgeRecentlyMsgInfoAdapter adapter = null;

            @Override
            public void onReceive(Context context, Intent intent) {

                mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
                if (intent.getStringExtra("result").trim().equals("0")) {
                    String lastUpdated = intent.getStringExtra("LastUpdate");
                    List<UrgeRecentlyMsgInfo> me_list = intent.getParcelableArrayListExtra("info");


                    for (int i = 0; i < me_list.size(); i++) {
                        UrgeRecentlyMsgInfo resultInfo = me_list.get(i);
                        // Each message is written with the reply's LastUpdate value for this
                        // group.
                        dbHelper.updateUrgeRecentlyMsgInfo(GroupIdF, resultInfo, lastUpdated);

                    }
                    SimpleDateFormat sd = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    String curDateTime = sd.format(new Date());
                    // Saved as the message list's update time, which setLeftButton reads back
                    // later.
                    dbHelper.updateUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeMessageList, "", "", curDateTime);
                    // Passing the same time to the host updates the time line at once, without
                    // waiting for a tab switch.
                    mUpdateTimeListener.onUpdateTime(curDateTime);
                    setAdapter();
                }
                // Closed for every reply, successful or not, so a failed fetch does not leave the
                // spinner up.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();

            }
        }


        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            if (commonfun.haveInternet(getActivity(), true)) {
                loadGridData();
            }


        }

    }

}
