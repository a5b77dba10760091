/*
 * An Android screen with two swipeable pages, kept in step with two tab buttons. Page 0 lists
 * suggestions stored in the local database. They are refreshed by a fixed chain of services: user
 * info, then week-comment sync, then nurse-QA sync, then a reload from the database. Each step is
 * started by the broadcast reply of the step before it. Page 1 shows a grid of service providers:
 * a service returns XML, which is parsed on a worker thread and then posted back to the UI thread.
 * The static spstatus list, filled by the provider page, decides whether the title-bar button
 * shows; the provider page reports changes back through the OnFragmentListener methods this
 * activity implements.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetUserInfoEncryptedService;
import com.zendarel.service.SyncNurseQAService;
import com.zendarel.service.SyncWeekCommentsService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.OnRecyclerItemClick;
import com.zendarel.utility.SPMainInfoAdapter;
import com.zendarel.utility.SPViewSuggestionRecyclerAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.SPMainInfo;
import tw.com.meldarix.wghserieslibrary.entity.SuggestionListEntity;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * Implements OnFragmentListener because SPMainFragment casts its host activity to that interface
 * and calls it to change the title button. Implements the page-change listener so that swiping
 * restyles the tabs.
 */
public class SPNewMainPage  extends MainActivity implements ViewPager.OnPageChangeListener,OnFragmentListener {
    /* -- Tab Control -- */
    Button btnLeft;
    Button btnRight;
    /**
     * Page indices follow the order the fragments are added in onCreate: 0 is the suggestion list
     * and 1 is the provider grid. The tab handlers and onPageSelected rely on this order.
     */
    private ViewPager mViewPager;

    /**
     * Key of a boolean in the prefOnlineAdvice preferences file; onCreate sets it to false each
     * time the screen is created.
     */
    public static final String prefOnlineAdviceHasNews = "prefOnlineAdviceHasNews";
    public static final String prefOnlineAdviceFileName = "prefOnlineAdvice";
    /**
     * This is static, so it is shared by every instance and survives the activity. It is filled on
     * the UI thread from the results of runnable_url1 and read on the UI thread. Only element 0, the QA value
     * of the first provider, decides whether the title button is shown.
     */
    public static List<Integer> spstatus = new ArrayList<Integer>();
    /**
     * Found in initTitleBar and stays null if the title layout has no such view; the two listener
     * callbacks check for null before using it.
     */
    public Button myTitleBtn;

    /**
     * Last page index seen by onPageSelected. It starts at 0 to match the pager's first page, so
     * selecting the page already shown does not restyle the tabs.
     */
    private int new_point = 0;

    public static final String GetWeekCommentsService = SoHappyParameter.appName + "_GET_WEEK_COMMENTS_SERVICE";
    /**
     * Broadcast action of the week-comment sync reply. The suggestion page also sends it as the
     * "action" extra and listens for it in registerReceivers.
     */
    public static final String SyncWeekCommentsService = SoHappyParameter.appName + "_SP_NEW_MAIN_PAGE_SYNC_WEEK_COMMENTS_SERVICE";
    /**
     * Broadcast action of the nurse-QA sync reply, used the same way as the week-comment action.
     */
    public static final String SyncNurseQAService = SoHappyParameter.appName + "_SP_NEW_MAIN_PAGE_SYNC_NURSE_QA_SERVICE";
    public static final String receiveOnlineAdviceMsgService = SoHappyParameter.appName + "_RECEIVE_ONLINE_ADVICE_NOTIFICATION_MSG_SERVICE";


    /**
     * Sets up the custom title, the tabs and the pager, then moves to the page named by the
     * "PageNumber" extra.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView or the platform throws. Its result
        // tells initTitleBar whether the custom title layout can be set.
        boolean bTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // API 22 and later get spnewmainpage; older devices get the spnewmainpage_android_4
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) // Android 5.1
            setContentView(R.layout.spnewmainpage);
        else
            setContentView(R.layout.spnewmainpage_android_4);

        try{

            SharedPreferences sp = getSharedPreferences(prefOnlineAdviceFileName, Context.MODE_PRIVATE);
            // Entering this screen clears the online-advice "has news" flag.
            sp.edit().putBoolean(prefOnlineAdviceHasNews, false).apply();

            sp = getSharedPreferences("prefSPSuggestion", Context.MODE_PRIVATE);
            // Stores false under prefIsSPSuggestionInForeground in the prefSPSuggestion file.
            sp.edit().putBoolean("prefIsSPSuggestionInForeground", false).apply();

            initTitleBar(bTitle);

            // initial View
            btnLeft = (Button) findViewById(R.id.bt_left);
            btnLeft.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    onSwitchLeftContent(v);
                }
            });

            btnRight = (Button) findViewById(R.id.bt_right);
            // Only the background is cleared here. The full tab styling comes from setLeftButton
            // or setRightButton, which run from the PageNumber extra or from a page change.
            btnRight.setBackgroundColor(getResources().getColor(android.R.color.transparent)); // 讓背景透明

            btnRight.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    onSwitchRightContent(v);
                }
            });

            mViewPager = (ViewPager) findViewById(R.id.viewpager_sp);
            MyFragmentPageAdapter pa = new MyFragmentPageAdapter(getSupportFragmentManager());
            ArrayList<Fragment> fragment = new ArrayList<Fragment>();
            fragment.add(new SPSuggestionFragment());
            fragment.add(new SPMainFragment());
            // The list order fixes the page numbers, so reordering these two adds would swap the
            // meaning of position 0 and 1 everywhere in this class.
            pa.setFragment(fragment);
            mViewPager.setAdapter(pa);
            mViewPager.addOnPageChangeListener(this);

            // Only "0" or "1" pick a page. A missing or other value leaves the pager on page 0
            // with the tabs unstyled. For example, "1" styles the right tab and moves to the
            // providers. That move also fires onPageSelected(1), because new_point is still 0, so
            // the right-tab styling runs a second time.
            String pageNumber = getIntent().getStringExtra("PageNumber");
            if (pageNumber != null) {
                if (pageNumber.equals("0")){
                    setLeftButton();
                    mViewPager.setCurrentItem(0);
                }
                else if (pageNumber.equals("1")){
                    setRightButton();
                    mViewPager.setCurrentItem(1);
                }
            }
        }
        catch (Exception ex){
            // Any setup failure is logged through sendErrLog instead of crashing the activity.
            // Views assigned after the failing step stay null.
            commonfun.sendErrLog(ex, SPNewMainPage.this, "SPNewMainPage onCreate Exception");
        }
    }

    /**
     * Fills the custom title bar. The title text view is hidden, and the back view is reused to
     * show the page title.
     */
    private void initTitleBar(boolean hasFeature) {
        if (hasFeature){
            // The custom title layout is applied only when the feature request in onCreate
            // succeeded; otherwise the lookups below search the content layout.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal_white);
        }

        TextView title = (TextView) findViewById(R.id.tvTitleBarTitle);
        if (title != null){
            title.setVisibility(View.INVISIBLE);
        }

        myTitleBtn = (Button) findViewById(R.id.btnTitleBarButton);
        if (myTitleBtn != null){
            myTitleBtn.setTextColor(getResources().getColor(R.color.deep_sky_blue));
            myTitleBtn.setText(R.string.strspquestion);

            // Visible only when spstatus holds data and its first value is 1. Because the list is
            // static, a value left from an earlier provider load is used here. Before any load the
            // list is empty, so the button stays hidden.
            if (spstatus != null && !spstatus.isEmpty() && spstatus.get(0) == 1){
                myTitleBtn.setVisibility(View.VISIBLE);
            }
            else {
                myTitleBtn.setVisibility(View.INVISIBLE);
            }
        }

        // Unlike the other two lookups, this view is used without a null check.
        title = (TextView) findViewById(R.id.tvTitleBarBack);
        title.setText(R.string.strMainPagetitle);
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

    /**
     * Sends a click on the title bar's back view through onBackPressed, so both back paths end on
     * the main page.
     */
    public void onClickTitleBarBack(View view) {
        onBackPressed();
    }

    /**
     * Opens the question screen that the title button stands for.
     */
    public void onClickTitleBarButton(View view) {
        Intent intent = new Intent();
        intent.setClass(SPNewMainPage.this, ClassNameInfo.SPQuestionClass);
        startActivity(intent);
    }

    /**
     * Back does not return to the previous screen. It always starts MyMainPageClass and finishes
     * this activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(SPNewMainPage.this, ClassNameInfo.MyMainPageClass);
        startActivity(intent);
        finish();
    }

    /**
     * Restyles the tabs and rechecks the title button only when the page really changes. The title
     * rule is the same on both pages, so only the tab styling differs between the cases.
     */
    @Override
    public void onPageSelected(int position) {
        // For example, swiping from page 0 to page 1 finds new_point 0 ≠ 1, so setRightButton
        // runs. A second callback for page 1 is skipped.
        if (new_point != position) {
            switch (position){
                case 0 :
                    setLeftButton();

                    if (spstatus != null && !spstatus.isEmpty() && spstatus.get(0) == 1){
                        myTitleBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        myTitleBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 1 :
                    setRightButton();

                    if (spstatus != null && !spstatus.isEmpty() && spstatus.get(0) == 1){
                        myTitleBtn.setVisibility(View.VISIBLE);
                    }
                    else {
                        myTitleBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }

        // Recorded after the switch so that the next call compares against this page.
        new_point = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Styles the tab first, then moves the pager. The onPageSelected call that follows applies the
     * same styling again.
     */
    public void onSwitchLeftContent(View view){
        setLeftButton();
        mViewPager.setCurrentItem(0);
    }

    public void onSwitchRightContent(View view){
        setRightButton();
        mViewPager.setCurrentItem(1);
    }

    /**
     * Gives the left tab the blue tab drawable with bold black text, and sets the right tab back
     * to transparent with normal grey text.
     */
    private void setLeftButton(){
        btnLeft.setBackgroundResource(R.drawable.tabswitcher_short_blue);
        btnLeft.setTextColor(getResources().getColor(android.R.color.black));
        btnLeft.setTypeface(null, Typeface.BOLD);

        btnRight.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        btnRight.setTextColor(getResources().getColor(R.color.mischka));
        btnRight.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Mirror of setLeftButton: the right tab is highlighted and the left tab is plain.
     */
    private void setRightButton(){
        btnLeft.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        btnLeft.setTextColor(getResources().getColor(R.color.mischka));
        btnLeft.setTypeface(null, Typeface.NORMAL);

        btnRight.setBackgroundResource(R.drawable.tabswitcher_short_blue);
        btnRight.setTextColor(getResources().getColor(android.R.color.black));
        btnRight.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Called by SPMainFragment right after the apply dialog (true) or the cancel dialog (false),
     * without looking at spstatus.
     */
    @Override
    public void onTitleBtnVisible(boolean condition) {
        if (myTitleBtn != null)
            myTitleBtn.setVisibility(condition ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Called from loadSPData after spstatus has been refilled on the UI thread. It applies the
     * same first-element rule as initTitleBar.
     */
    @Override
    public void onLoadSPData() {
        if (myTitleBtn != null){
            myTitleBtn.setText(R.string.strspquestion);

            if (spstatus != null && !spstatus.isEmpty() && spstatus.get(0) == 1){
                myTitleBtn.setVisibility(View.VISIBLE);
            }
            else {
                myTitleBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Provider grid page. onCreateView registers two receivers and asks GetSPService for data. The
     * reply reaches onGetSPService, which passes the XML to setSPInfo. setSPInfo parses it and
     * runs runnable_url1 on a new worker thread. That thread builds the provider list and images,
     * then posts back to the UI thread to swap the list, refill spstatus and show the grid.
     */
    public static class SPMainFragment extends Fragment {
        private DatabaseHelper dbHelper;
        /**
         * Set in onAttach and used as the context everywhere, including on the worker thread for
         * resources and private files.
         */
        private Activity mActivity;
        private GridView mGridMain;
        /**
         * Cast from the host activity in onCreateView; a host that does not implement
         * OnFragmentListener fails with ClassCastException there.
         */
        private OnFragmentListener mOnFragmentListener;

        /**
         * Replaced as a whole by the UI-thread post, never changed in place, so an adapter already
         * shown keeps its old list until loadSPData sets a new adapter.
         */
        private List<SPMainInfo> listSPMainInfo= new ArrayList<SPMainInfo>();
        private CommonFunction commonfun = new CommonFunction();


        public static final String SPNotification = SoHappyParameter.appName + "_SP_NOTIFICATION";
        public static final String GetSPService = SoHappyParameter.appName + "_GET_SP_SERVICE";

        /**
         * Each setSPInfo call creates and starts a new thread and handler in these fields.
         */
        private HandlerThread handlerThread_url1 = null;
        private String handlerThread_url1_name = "HttpUrl1";
        private Handler handler_url1 = null;
        /**
         * Hands the parsed XML from setSPInfo to runnable_url1; a later setSPInfo call replaces
         * it.
         */
        private Document doc;

        /**
         * Blocks repeat taps on the grid after the first; onResume clears it when the user comes
         * back.
         */
        private boolean isItemClick = false;


        @Override
        public void onAttach(Context context){
            super.onAttach(context);
            mActivity = (Activity)context;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // This was deprecated API level 23.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mActivity = activity;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            mOnFragmentListener = (OnFragmentListener)mActivity;

            dbHelper = DatabaseProvider.getInstance(mActivity).getDatabaseHelper();

            View view = inflater.inflate(R.layout.sp_main, container, false);

            // Both receivers are registered on the activity as not exported, so only broadcasts
            // from inside this app reach them. onDestroy removes them.
            IntentFilter filter = new IntentFilter(GetSPService);
            IntentFilter filter2 = new IntentFilter(SPNotification);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter2.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(mActivity, onGetSPService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mActivity, onSPNotification, filter2, ContextCompat.RECEIVER_NOT_EXPORTED);

            mGridMain = (GridView)view.findViewById(R.id.gvSPMain);

            // Starts the request before the click listener is set; the data arrives later through
            // the onGetSPService broadcast.
            getSPInfoService();
            try{
                mGridMain.setOnItemClickListener(new GridView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try{
                            // The first tap sets the flag and later taps return at once, so two
                            // fast taps open SPApply only once.
                            if (isItemClick) { return; }
                            isItemClick = true;

                            // The tapped provider comes from the adapter, and its fields travel to
                            // SPApply as extras.
                            SPMainInfo info = (SPMainInfo) parent.getItemAtPosition(position);

                            Intent in = new Intent();
                            in.setClass(mActivity, SPApply.class);
                            in.putExtra("url", info.getUrl());
                            in.putExtra("customerid", info.getCustomerID());
                            in.putExtra("spid", info.getSPID());
                            in.putExtra("status", info.getStatus());
                            in.putExtra("spname", info.getSPName());
                            in.putExtra("openreg", info.getOpenReg());
                            startActivity(in);
                        }
                        catch (Exception e){
                            // On failure the exception text is shown in a dialog, and the tap
                            // guard stays set until onResume.
                            AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
                            errDialog.setMessage(e.toString());
                            errDialog.show();
                        }
                    }

                });
            }
            catch(Exception e){
                AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
                errDialog.setMessage(e.toString());
                errDialog.show();
            }

            return view;
        }

        @Override
        public void onResume(){
            super.onResume();
            // Coming back from SPApply makes the grid clickable again.
            isItemClick = false;

        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
            // Matches the two registrations made in onCreateView.
            mActivity.unregisterReceiver(onGetSPService);
            mActivity.unregisterReceiver(onSPNotification);
        }

        /**
         * Result "4" goes to the member-plan flow and "2" logs out; any other result passes
         * infoxml to setSPInfo. A reply with no result extra shows an error toast, opens the main
         * page and finishes the activity.
         */
        BroadcastReceiver onGetSPService = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.hasExtra("result")){

                    if(intent.getStringExtra("result").equals("4")){
                        commonfun.goAndSetMemberPlan(mActivity, true);
                    }
                    else if(intent.getStringExtra("result").equals("2")){
                        commonfun.Logout(mActivity);
                    }
                    else{
                        setSPInfo(intent.getStringExtra("infoxml"));
                    }
                }
                else{
                    Toast.makeText(mActivity, R.string.unknow_error,Toast.LENGTH_SHORT).show();
                    Intent in = new Intent();
                    in.setClass(mActivity, ClassNameInfo.MyMainPageClass);
                    startActivity(in);
                    mActivity.finish();
                }

            }
        };

        /**
         * Shows the apply or cancel dialog for the provider named in the broadcast.
         */
        BroadcastReceiver onSPNotification = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent in) {
                Bundle extras = in.getExtras();
                String spname = extras.getString("spname");
                // getInt returns 0 when "status" is missing, and showSPResult then shows the apply
                // dialog.
                int status = extras.getInt("status");

                showSPResult(spname, status);
            }
        };

        /**
         * Only status 1201 means a cancellation; every other value, for example 1200 or 0, shows
         * the apply-success dialog.
         */
        public void showSPResult(String spname, int status){
            if (status == 1201){
                showCancelSPSuccessDialog(spname);
            }
            else{
                showApplySPSuccessDialog(spname);
            }
        }

        /**
         * The dialog cannot be dismissed without its button, and the button asks the service for
         * the provider list again.
         */
        private void showApplySPSuccessDialog(String spName){

            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.center_titled_on_dialog, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTitle.setText(getResources().getString(R.string.apply_success));
            TextView tvLine2 = (TextView) view.findViewById(R.id.tvLine2);
            // The message is built from three strings with the provider name in the middle.
            tvLine2.setText(getResources().getString(R.string.up_brackets) + spName + getResources().getString(R.string.professional_team_be_your_best_helper));


            AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
            errDialog.setCancelable(false).setPositiveButton(getResources().getString(R.string.submit),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            getSPInfoService();
                        }
                    });

            AlertDialog show = errDialog.create();
            // The custom view is set on the created dialog before show(), so the layout is used
            // instead of a plain message.
            show.setView(view);
            show.show();

            // Shows the title button at once, without waiting for new QA data. The reload started
            // by the button later rechecks spstatus through onLoadSPData.
            mOnFragmentListener.onTitleBtnVisible(true);
        }

        /**
         * Same pattern as the apply dialog, but with a text layout; it hides the title button.
         */
        private void showCancelSPSuccessDialog(String spName){
            final AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
            errDialog.setTitle("");
            errDialog.setCancelable(false);
            errDialog.setPositiveButton(getResources().getString(R.string.submit),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialogInterface, int i){
                            getSPInfoService();
                        }
                    });


            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.center_text_dialog, null);
            TextView tvText = (TextView) view.findViewById(R.id.tvMessage);
            tvText.setText(getResources().getString(R.string.you_have_canceled) + spName + getResources().getString(R.string.team_that_provides_service));

            AlertDialog show = errDialog.create();
            show.setView(view);
            show.show();

            mOnFragmentListener.onTitleBtnVisible(false);
        }


        /**
         * An empty string shows the no-connection toast. A null string throws on equals, and a
         * parse error is thrown by parseText; both land in the catch and are shown in a dialog,
         * and no thread starts.
         */
        @SuppressWarnings("unchecked")
        public void setSPInfo(String infoxml){
            try {
                if(!infoxml.equals("")){
                    // The list is cleared here, and the worker's UI post replaces it again with
                    // the built list.
                    listSPMainInfo = new ArrayList<SPMainInfo>();
                    doc = DocumentHelper.parseText(infoxml);
                    // Clearing here means that until the worker posts new values, any title-button
                    // check sees an empty list and hides the button.
                    spstatus.clear();
                    // The parse result is handed to a new worker thread, so image downloads and
                    // file reads stay off the UI thread.
                    handlerThread_url1 = new HandlerThread(handlerThread_url1_name);
                    handlerThread_url1.start();
                    handler_url1 = new Handler(handlerThread_url1.getLooper());
                    handler_url1.post(runnable_url1);
                }
                else{
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.no_internet_connection_right_now),Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e) {
                AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
                errDialog.setMessage(e.toString());
                errDialog.show();
            }
        }

        /**
         * Builds one SPMainInfo per GetServiceProviders element. SPID, SPName, SPServiceLevel,
         * SPDescription, Phone, CustomerID and ProfileImgUrl are read without null checks; Status,
         * OpenReg and QA have defaults. Images come from a bundled drawable, a private file cache,
         * or a download that fills that cache.
         */
        private Runnable runnable_url1 = new Runnable() {
            public void run() {
                SPMainInfo MainSPinfo;
                List childNodes = doc.getRootElement().elements("GetServiceProviders");
                Bitmap pic = null;
                final List<SPMainInfo> newList = new ArrayList<SPMainInfo>();
                final List<Integer> newStatus = new ArrayList<Integer>();
                for (Iterator it = childNodes.iterator(); it.hasNext();) {
                    Element elm = (Element) it.next();
                    String SPID = elm.element("SPID").getText();
                    String SPName = elm.element("SPName").getText();
                    String SPServiceLevel = elm.element("SPServiceLevel").getText();

                    String Loc = Locale.getDefault().getLanguage();
                    String Country = Locale.getDefault().getCountry();
                    if(Loc.equals("zh") && Country.equals("TW")){
                        SPServiceLevel = elm.element("SPServiceLevel").getText(); //繁體
                    }
                    else{
                        SPServiceLevel = elm.element("SPServiceLevel").getText();
                    }

                    String description = elm.element("SPDescription").getText();
                    String phone = elm.element("Phone").getText();
                    String customerid = elm.element("CustomerID").getText();
                    // A provider with no Status element gets 1200.
                    String status = elm.element("Status") == null ? "1200" : elm.element("Status").getText();
                    String profileImgUrl = elm.element("ProfileImgUrl").getText();
                    String openreg = elm.element("OpenReg") == null ? "false" : elm.element("OpenReg").getText();
                    // Missing QA counts as 0. The first provider's QA becomes spstatus.get(0); for
                    // example "1" makes the title button visible.
                    String qa = elm.element("QA") == null ? "0" : elm.element("QA").getText();

                    String picName = "";
                    if (profileImgUrl != null && !profileImgUrl.isEmpty()){
                        // The cache file name is the last path segment of the URL, so "a/b/c.png"
                        // gives "c.png".
                        picName = profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1);
                    }
                    else {
                        picName = "pic_mug_shot";
                    }

                    // Any name containing pic_mug_shot, including the fallback for an empty URL,
                    // uses the bundled drawable and skips the cache.
                    if (picName.contains("pic_mug_shot")) {
                        pic = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_mug_shot2);
                    }
                    else {
                        // Images are cached in app-private files named by picName. The database
                        // row records that a name has been fetched and saved, so the download is
                        // repeated until it succeeds.
                        if (!dbHelper.CheckPicExist(picName)){
                            // A failed download returns null, so no file is written and no row is
                            // inserted, and the next load tries again.
                            pic = commonfun.getBitmapFromURL(profileImgUrl);
                            if (pic != null){
                                try
                                {
                                    // The file is saved as PNG, where the quality value 100 does
                                    // not matter because PNG is lossless. The database row is
                                    // added only after the file is written and closed.
                                    FileOutputStream out = mActivity.openFileOutput(picName, MODE_PRIVATE);
                                    pic.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();
                                    out.close();
                                    dbHelper.InsertPic(picName);
                                }
                                catch
                                        (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                catch
                                        (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try{
                            // Reads the cached file into memory and decodes it with a required
                            // size of 70. If the file is missing, the exception is caught and pic
                            // keeps whatever value it held before this element.
                            FileInputStream fis = mActivity.openFileInput(picName);
                            BufferedInputStream bs = new BufferedInputStream(fis);
                            byte[] picByteArray = IOUtils.toByteArray(bs);
                            final int REQUIRED_SIZE=70;
                            pic = commonfun.decodeFile(picByteArray, REQUIRED_SIZE);
                            if (fis != null) {
                                fis.close();
                            }
                            bs.close();
                        }

                        catch
                                (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Integer.valueOf throws NumberFormatException on non-numeric SPID, CustomerID
                    // or Status text. Boolean.valueOf gives true only for "true", ignoring case,
                    // so any other OpenReg text is false.
                    MainSPinfo = new SPMainInfo(Integer.valueOf(SPID), SPName,
                            SPServiceLevel, description, phone, Integer.valueOf(customerid), Integer.valueOf(status), pic, Boolean.valueOf(openreg));

                    // Both lists are filled in the same order, so spstatus index i belongs to
                    // provider i.
                    newStatus.add(Integer.valueOf(qa));
                    newList.add(MainSPinfo);
                }

                // The results are swapped on the UI thread, where the grid and the shared static
                // spstatus are also read.
                mActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        listSPMainInfo = newList;
                        spstatus.clear();
                        spstatus.addAll(newStatus);
                        loadSPData();
                    }
                });
            }

        };

        /**
         * Tells the activity first, so the title button follows the new spstatus. An empty list
         * sets no adapter, and the grid keeps what it showed before.
         */
        public void loadSPData(){
            mOnFragmentListener.onLoadSPData();

            if (listSPMainInfo.size() != 0){
                mGridMain.setAdapter(new SPMainInfoAdapter(mActivity, listSPMainInfo));
            }
        }

        /**
         * Starts GetSPService only when commonfun reports a connection. Otherwise no request goes
         * out, no broadcast comes back, and the grid stays as it is.
         */
        public void getSPInfoService() {
            if(commonfun.haveInternet(mActivity, true)){
                Intent in = new Intent();
                in.setClass(mActivity, GetSPService.class);
                mActivity.startService(in);
            }
        }
    }

    /**
     * Suggestion list page, read from the local database. A swipe, or a resume with prefNeedSync
     * set, starts the service chain that ResponseReceiver drives: user info, then week comments,
     * then nurse QA, then loadComments.
     */
    public static class SPSuggestionFragment extends Fragment {
        private DatabaseHelper dbHelper;
        private Activity mActivity;

        private SPViewSuggestionRecyclerAdapter spAdapter;

        private UserInfo userInfo;
        private RecyclerView spRecyclerView = null;
        private SwipeRefreshLayout swipeRefreshLayout = null;
        /**
         * A new receiver is created and registered in each onResume and removed in onPause.
         */
        private ResponseReceiver receiver;
        /**
         * The adapter's data list. loadComments changes it in place when it exists, so the adapter
         * keeps the same reference.
         */
        private List<SuggestionListEntity> suggestionList;

        /**
         * Stay empty when no user is logged in; both values are passed to every getSuggestionList
         * call.
         */
        private String displayName = "";
        private String profileImgUrl = "";


        private SharedPreferences sp;

        private CommonFunction commonfun = new CommonFunction();

        public static String SETTINGS_PREF = "SETTINGS_PREF";
        public static String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";

        /**
         * Blocks repeat taps on a list item; onResume clears it.
         */
        private boolean hasBeenClick = false;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (Activity) context;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // This was deprecated API level 23.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                mActivity = activity;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            dbHelper = DatabaseProvider.getInstance(mActivity).getDatabaseHelper();
            View view = inflater.inflate(R.layout.swipe_refresh_list, container, false);
            spRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
            spRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
            spRecyclerView.addItemDecoration(new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL)); // 幫Item加上分隔線

            userInfo = dbHelper.getLoginUserInfo();
            if (userInfo != null){
                displayName = userInfo.getUserDisplayName();
                profileImgUrl = userInfo.getUserProfileImgUrl();
            }

            // If the database returns null, no adapter is made here; the loadComments call below
            // then queries again and builds one.
            suggestionList = dbHelper.getSuggestionList(displayName, profileImgUrl);
            if (suggestionList != null){
                spAdapter = new SPViewSuggestionRecyclerAdapter(mActivity, suggestionList);
                spAdapter.setOnRecyclerItemClick(onItemClick);
                if (spRecyclerView != null)
                    spRecyclerView.setAdapter(spAdapter);
            }

            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            // A pull starts the chain when online. Offline, it stops the spinner and shows a toast
            // instead.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (commonfun.haveInternet(mActivity, false)){
                        getUserInfoService();
                    } else{
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Must come after swipeRefreshLayout is found above, because loadComments uses it
            // first thing.
            loadComments();

            return view;
        }

        // 註冊接收Service傳過來的廣播
        private void registerReceivers(){
            receiver = new ResponseReceiver();

            IntentFilter filter = new IntentFilter(GetUserInfoEncryptedService.ServiceName);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(mActivity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            filter = new IntentFilter(SyncWeekCommentsService);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(mActivity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

            filter = new IntentFilter(SPNewMainPage.SyncNurseQAService);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ContextCompat.registerReceiver(mActivity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        /**
         * prefListNeedRefresh, read from prefSPSuggestion, triggers one reload and is then
         * cleared. prefNeedSync defaults to true, so the first resume with no stored value starts
         * a full sync with the spinner shown; it is then set to false.
         */
        @Override
        public void onResume(){
            super.onResume();
            hasBeenClick = false;

            sp = mActivity.getSharedPreferences("prefSPSuggestion", MODE_PRIVATE);
            boolean bSuggestionMsgRefresh = sp.getBoolean("prefListNeedRefresh", false);
            if (bSuggestionMsgRefresh){
                sp.edit().putBoolean("prefListNeedRefresh", false).apply();
                loadComments();
            }

            if (sp.getBoolean("prefNeedSync", true)){
                sp.edit().putBoolean("prefNeedSync", false).apply();
                swipeRefreshLayout.setRefreshing(true);
                getUserInfoService();
            }

            registerReceivers();
        }

        @Override
        public void onPause() {
            super.onPause();

            if (swipeRefreshLayout != null){
                swipeRefreshLayout.setRefreshing(false);
            }
            // Once unregistered, replies arriving while paused are not received, and a chain that
            // is still running stops at that step.
            mActivity.unregisterReceiver(receiver);
        }

        /**
         * First step of the chain. Offline, it reloads from the database and shows a toast
         * instead.
         */
        private void getUserInfoService(){
            if(commonfun.haveInternet(mActivity, false)){
                Intent in = new Intent();
                in.setClass(mActivity, GetUserInfoEncryptedService.class);
                mActivity.startService(in);
            }
            else{
                loadComments();
                Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends the last stored week-comment server version as localVersion; the reply handler
         * stores the new version on success.
         */
        private void syncWeekCommentsService(){
            if(commonfun.haveInternet(mActivity, false)){
                Intent in = new Intent();
                in.setClass(mActivity, SyncWeekCommentsService.class);
                in.putExtra("action", SyncWeekCommentsService);
                in.putExtra("localVersion", dbHelper.getWeekCommentLastServerVersion());
                mActivity.startService(in);
            }
            else{
                loadComments();
                Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Same as the week-comment step but for nurse QA; its success ends the chain with
         * loadComments.
         */
        private void syncNurseQAService(){
            if(commonfun.haveInternet(mActivity, false)){
                Intent in = new Intent();
                in.setClass(mActivity, SyncNurseQAService.class);
                in.putExtra("action", SyncNurseQAService);
                in.putExtra("localVersion", dbHelper.getNurseQALastServerVersion());
                mActivity.startService(in);
            }
            else{
                loadComments();
                Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onDestroy(){
            super.onDestroy();
        }

        /*-- 從資料庫重新載入建議列表，並以notifyDataSetChanged()通知Adapter資料有異動 --*/
        public void loadComments(){
            // Every successful chain ends here, so stopping the spinner here ends any refresh in
            // progress.
            swipeRefreshLayout.setRefreshing(false);

            if (suggestionList != null){
                // Notifies after clearing and again after filling, so the adapter never holds
                // stale positions while the list is refilled.
                suggestionList.clear();
                spAdapter.notifyDataSetChanged();

                List<SuggestionListEntity> items = dbHelper.getSuggestionList(displayName, profileImgUrl);
                suggestionList.addAll(items);
                spAdapter.notifyDataSetChanged();
            }
            else{
                // Used when no list exists yet; builds the adapter and attaches it, as in
                // onCreateView.
                suggestionList = dbHelper.getSuggestionList(displayName, profileImgUrl);
                spAdapter = new SPViewSuggestionRecyclerAdapter(mActivity, suggestionList);
                spAdapter.setOnRecyclerItemClick(onItemClick);
                if (spRecyclerView != null)
                    spRecyclerView.setAdapter(spAdapter);
            }
        }

        // 點選列表項目時，進入SPSuggestion頁面
        private OnRecyclerItemClick onItemClick = new OnRecyclerItemClick() {
            @Override
            public void onItemClick(int position) {
                // The first tap sets the flag, so a double tap opens SPSuggestion only once until
                // onResume.
                if (hasBeenClick)
                    return;

                hasBeenClick = true;

                try{
                    SuggestionListEntity entity = suggestionList.get(position);

                    Intent in = new Intent();
                    in.setClass(mActivity, SPSuggestion.class);
                    // The extras tell SPSuggestion where it was opened from and which entry it
                    // shows: its server id and whether it is a week comment.
                    in.putExtra("from", "SPNewMainPage");
                    in.putExtra("serverId", entity.getId());
                    in.putExtra("isWeekComment", entity.getIsWeekComment());
                    startActivity(in);
                }
                catch (Exception e){
                    AlertDialog.Builder errDialog = new AlertDialog.Builder(mActivity);
                    errDialog.setMessage(e.toString());
                    errDialog.show();
                }
            }
        };

        // 用來接收Service透過Intent廣播出來的值
        public class ResponseReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action != null){
                    if (action.equals(GetUserInfoEncryptedService.ServiceName)) {
                        syncWeekCommentsService();
                    }
                    else if (action.equals(SyncWeekCommentsService)){
                        String result = intent.getStringExtra("result");
                        // On "0", the latestVersion from the reply is stored before the nurse-QA
                        // step begins, so the next sync sends it as localVersion.
                        if (result.equals("0")){
                            String latestVersion = intent.getStringExtra("latestVersion");
                            dbHelper.addOrUpdateWeekCommentLastServerVersion(latestVersion);
                            syncNurseQAService();
                        }
                        else{
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if (action.equals(SPNewMainPage.SyncNurseQAService)){
                        String result = intent.getStringExtra("result");
                        // On "0", the nurse-QA version is stored, and loadComments shows the
                        // synced entries and stops the spinner.
                        if (result.equals("0")){
                            String latestVersion = intent.getStringExtra("latestVersion");
                            dbHelper.addOrUpdateNurseQALastServerVersion(latestVersion);
                            loadComments();
                        }
                        else{
                            swipeRefreshLayout.setRefreshing(false);
                            Toast.makeText(mActivity, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
}
