/*
 * Hosts a two-page screen: page 0 lists weekly comments, page 1 is a grid of SP entries, and only
 * the two tab buttons switch between them because swiping is disabled. Each fragment starts a
 * background service and waits for its result broadcast. It then parses the returned XML with
 * dom4j on a new HandlerThread and, for each entry, reuses or downloads a profile picture through
 * app-private files and a database record of saved names. The built list goes back to the UI
 * thread for an adapter. Fragments call back through OnFragmentListener to show or hide the
 * title-bar button.
 */
package tw.TR;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetSPService;
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.utility.CustomViewPager;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyFragmentPageAdapter;
import com.zendarel.utility.SPMainInfoAdapter;
import com.zendarel.utility.SPViewSuggestionAdapter;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.selvotor.utility.PullToRefreshView;

import tw.com.lanritro.SPApply;
import tw.com.lanritro.UrlWebViewActivity;
import tw.com.lanritro.login;
import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.SPMainInfo;
import tw.com.meldarix.wghserieslibrary.entity.SPViewSuggestionInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class TR_SPNewMainPage extends MainActivity implements ViewPager.OnPageChangeListener, OnFragmentListener {
    /**
     * Broadcast action strings built from the app name, so each app build has its own actions;
     * GetWeekCommentsService is the action the suggestion fragment's receiver filters on.
     */
    public static final String GetSPService = SoHappyParameter.appName + "_GET_SP_SERVICE";
    public static final String GetWeekCommentsService = SoHappyParameter.appName + "_GET_WEEK_COMMENTS_SERVICE";
    public static final String SyncWeekCommentsService = SoHappyParameter.appName + "_SP_NEW_MAIN_PAGE_SYNC_WEEK_COMMENTS_SERVICE";
    public static final String SyncNurseQAService = SoHappyParameter.appName + "_SP_NEW_MAIN_PAGE_SYNC_NURSE_QA_SERVICE";

    /**
     * Pager holding the two fragments from setViews; paging is disabled in onCreate, so only
     * onSwitchLeftContent and onSwitchRightContent change pages.
     */
    private CustomViewPager mViewPager;
    /**
     * Last page index seen by onPageSelected; it starts at 0 to match the pager's initial item, so
     * selecting page 0 first repaints nothing.
     */
    private int new_point = 0;
    Button btnRight, btnLeft;
    public Button myTitleBtn;
    /**
     * ARGB text colours: fcous_color is for the selected tab button and nonfcous_color for the
     * other one, as applied by setLeftButton and setRightButton.
     */
    public final int fcous_color = 0xFFFFFFFF;
    public final int nonfcous_color = 0xFF93845F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title must be requested before setContentView; the returned flag tells
        // initTitleBar whether the title layout can be installed.
        boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tr_spnewmainpage);
        // Any exception during setup is only printed, so the activity stays open with whatever
        // part of the screen was already built.
        try {
            // Clears the news flag stored under prefOnlineAdvice as soon as this screen opens.
            getSharedPreferences("prefOnlineAdvice", Activity.MODE_PRIVATE).edit()
                    .putBoolean("prefOnlineAdviceHasNews", false)
                    .apply();
            initTitleBar(hasCustomTitle);
            init();

            // Clears the right tab's background before any page is chosen. With no PageNumber
            // extra the pager stays on item 0, and the left tab keeps its look from the layout.
            btnRight.setBackgroundResource(0);

            mViewPager = (CustomViewPager) findViewById(R.id.viewpager_sp);
            MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(
                    getSupportFragmentManager());
            // The list order fixes the page indices: item 0 is the suggestion fragment and item 1
            // is the main fragment, which is what the PageNumber values and the tab handlers rely
            // on.
            adapter.setFragment(setViews());
            mViewPager.setAdapter(adapter);
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setPagingEnabled(false);

            Intent it = getIntent();
            // The optional PageNumber extra picks the starting tab: "0" selects the left page and
            // "1" the right one. Any other value, or no extra, leaves item 0 without repainting
            // the tabs.
            String pageNumberStr = it.getStringExtra("PageNumber");
            if (pageNumberStr != null) {
                if (pageNumberStr.equals("0")) {
                    setLeftButton();
                    mViewPager.setCurrentItem(0);
                } else if (pageNumberStr.equals("1")) {
                    setRightButton();
                    mViewPager.setCurrentItem(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs the title layout only when the feature was granted. Every view lookup afterwards is
     * null-checked because those views may be absent without that layout.
     */
    private void initTitleBar(boolean hasCustomTitle) {
        if (hasCustomTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView tv = (TextView) findViewById(R.id.textView1);
        if (tv != null)
            tv.setText(R.string.strSPmain);

        Button btn = (Button) findViewById(R.id.btnTitle);
        // The title button stays invisible here and is shown later only through onTitleBtnVisible,
        // when a fragment reports it.
        myTitleBtn = btn;
        if (btn != null) {
            btn.setText(R.string.strspquestion);
            btn.setVisibility(View.INVISIBLE);
        }

        ImageView underlinebarOfmessageTextView =
                (ImageView) findViewById(R.id.imgView_title);
        if (underlinebarOfmessageTextView != null) {
            underlinebarOfmessageTextView.setVisibility(View.INVISIBLE);
        }
    }

    protected void init() {
        btnLeft = (Button) findViewById(R.id.bt_left);
        btnRight = (Button) findViewById(R.id.bt_right);
    }

    /**
     * The returned fragments are new instances each call; their order matches the page indices
     * used by onSwitchLeftContent (0) and onSwitchRightContent (1).
     */
    protected ArrayList<Fragment> setViews() {
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new SPSuggestionFragment());
        fragmentList.add(new SPMainFragment());
        return fragmentList;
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the class held in ClassNameInfo.SPQuestionClass; the button calling this stays hidden
     * until a fragment makes it visible.
     */
    public void onClickTitleBarButton(View v) {
        Intent it = new Intent();
        it.setClass(this, ClassNameInfo.SPQuestionClass);
        startActivity(it);
    }

    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        it.setClass(this, ClassNameInfo.MyMainPageClass);
        startActivity(it);
        finish();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Repaints the tabs only when the index actually changes. For example, after
        // onSwitchRightContent moves the pager to 1, the call here with position 1 repaints and
        // new_point becomes 1.
        if (new_point != position) {
            switch (position) {
                case 0:
                    setLeftButton();
                    break;
                case 1:
                    setRightButton();
                    break;
            }
        }
        new_point = position;
    }

    /**
     * The tab is painted before the page change, so the look is right even when the pager is
     * already on item 0 and reports no selection.
     */
    public void onSwitchLeftContent(View v) {
        setLeftButton();
        mViewPager.setCurrentItem(0);
    }

    public void onSwitchRightContent(View v) {
        setRightButton();
        mViewPager.setCurrentItem(1);
    }

    /**
     * Exactly one tab carries the tabswitcher_short background and the focused colour; the other
     * has no background and the unfocused colour.
     */
    private void setLeftButton() {
        btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
        btnLeft.setTextColor(fcous_color);
        btnRight.setBackgroundResource(0);
        btnRight.setTextColor(nonfcous_color);
    }

    private void setRightButton() {
        btnLeft.setBackgroundResource(0);
        btnLeft.setTextColor(nonfcous_color);
        btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
        btnRight.setTextColor(fcous_color);
    }

    @Override
    public void onTitleBtnVisible(boolean visiable) {
        if (myTitleBtn != null)
            myTitleBtn.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
    }

    public void onSwitchRanking(View v) {
        // Without a connection, only the internet_error toast is shown.
        boolean isNetWork = commonfun.haveInternet(this, true);
        if (isNetWork) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // The reference timestamp is parsed in GMT, so the count below does not shift with the
            // device time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateStr = "2000-01-01T00:00:00";
            String sec = "0";
            try {
                Date d = sdf.parse(dateStr);
                long diff = date.getTime() - d.getTime();
                // Whole seconds since the reference time; integer division truncates, e.g. a
                // difference of 90,500 ms gives "90".
                long time = diff / (1000);
                // If parsing fails, sec keeps "0".
                sec = String.valueOf(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String language = "tc";
            // Only the zh language together with country CN gives "sc". Every other locale, such
            // as zh-TW or en-US, keeps "tc".
            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                language = "sc";
            } else {
                language = "tc";
            }
            // The query carries the logged-in user name, the seconds count and the language code;
            // the web view activity receives it as the URL extra.
            String url = "https://ranking.example/mb/index_mb.aspx?i=" + userinfo.getUserName() + "&s=" + sec + "&l=" + language;
            Intent it = new Intent();
            it.setClass(this, UrlWebViewActivity.class);
            it.putExtra("URL", url);
            startActivity(it);
            // This activity is finished after the web view starts, so backing out of the web page
            // does not return here.
            finish();
        } else {
            Toast.makeText(TR_SPNewMainPage.this, getResources().getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tab listing the weekly comments, refreshed by pulling down.
     */
    public static class SPSuggestionFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener {
        PullToRefreshView mPullToRefreshView;
        private DatabaseHelper dbHelper;
        private OnFragmentListener mOnFragmentListener;
        /**
         * Shared between the background parsing runnable, which fills it, and loadComments on the
         * UI thread, which hands it to the adapter.
         */
        private List<SPViewSuggestionInfo> listSPViewSuggestionInfo = new ArrayList<SPViewSuggestionInfo>();
        ListView spListView = null;
        private Activity mActivity;
        private ResponseReceiver receiver;
        /**
         * Parsed in setWeekCommentsInfo on the calling thread and read by runnable_url2 on the
         * HandlerThread; each successful parse replaces it.
         */
        private Document doc;
        private ProgressDialog progressDialog;
        private CommonFunction commonfun = new CommonFunction();
        private SharedPreferences settingsPref;
        private String SETTINGS_PREF = "SETTINGS_PREF";
        private String WEEK_COMMENTS_INFO_XML = "WEEK_COMMENTS_INFO_XML";

        /**
         * A new HandlerThread and Handler are created on every successful setWeekCommentsInfo
         * call; these fields hold only the most recent pair.
         */
        private HandlerThread handlerThread_url2 = null;
        private String handlerThread_url2_name = "HttpUrl2";
        private Handler handler_url2 = null;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Every later call in this fragment uses this activity reference, so none of them can
            // run before attachment.
            mActivity = (Activity) context;
        }

        /**
         * Keeps the activity reference on API levels below 23.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (Build.VERSION.SDK_INT < 23) {
                mActivity = activity;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The host activity must implement OnFragmentListener, or this cast throws.
            mOnFragmentListener = (OnFragmentListener) (mActivity);
            dbHelper = DatabaseProvider.getInstance(mActivity).getDatabaseHelper();
            View root = inflater.inflate(R.layout.pull_to_refresh_sp, container, false);
            mPullToRefreshView = (PullToRefreshView) root.findViewById(R.id.main_pull_refresh_view);
            mPullToRefreshView.setOnHeaderRefreshListener(this);
            // Only the pull-down header refresh is used; the footer refresh is switched off.
            mPullToRefreshView.setOnfooterRefreshStatus(false);
            spListView = (ListView) root.findViewById(R.id.listview_sp_list);
            IntentFilter filter = new IntentFilter(TR_SPNewMainPage.GetWeekCommentsService);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ResponseReceiver();
            // The receiver is registered as not exported, so it gets only broadcasts from this
            // app. It is unregistered in onDestroy.
            ContextCompat.registerReceiver(mActivity, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            // The first load starts as soon as the view is built.
            getSPCommentsService();
            return root;
        }

        public void getSPCommentsService() {
            // The progress dialog appears only when a connection exists; ResponseReceiver or
            // loadComments later cancels it.
            if (commonfun.haveInternet(mActivity, true)) {
                progressDialog = ProgressDialog.show(
                        mActivity,
                        "",
                        getResources().getString(R.string.processing), true);
                Intent it_get_news = new Intent();
                it_get_news.setClass(mActivity, GetWeekCommentsService.class);
                mActivity.startService(it_get_news);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Releases the receiver registered in onCreateView.
            mActivity.unregisterReceiver(receiver);
        }

        public class ResponseReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null or empty result skips every branch, and only the progress dialog is
                // closed.
                if (intent.getStringExtra("result") != null && !intent.getStringExtra("result").equals("")) {
                    // Result "0": the comments XML is read from SETTINGS_PREF under
                    // WEEK_COMMENTS_INFO_XML, defaulting to empty, and parsing continues in
                    // setWeekCommentsInfo.
                    if (intent.getStringExtra("result").equals("0")) {
                        settingsPref = mActivity.getSharedPreferences(SETTINGS_PREF, Context.MODE_PRIVATE);
                        String getWeekComments = settingsPref.getString(WEEK_COMMENTS_INFO_XML, "");
                        setWeekCommentsInfo(getWeekComments);
                    } else if (intent.getStringExtra("result").equals("2")) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                        // The user record is read before logoutUser so its name can still be
                        // passed to the login screen.
                        UserInfo userinfo = dbHelper.getLoginUserInfo();
                        dbHelper.logoutUser();
                        final Intent it = new Intent();
                        it.putExtra("name", userinfo.getUserName());
                        it.setClass(mActivity, login.class);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogLayout = inflater.inflate(R.layout.center_text_dialog, null);
                        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
                        tvMessage.setText(getString(R.string.cert_error));
                        builder.setView(dialogLayout);
                        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(it);
                                mActivity.finish();
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (intent.getStringExtra("result").equals("4")) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                        commonfun.goAndSetMemberPlan(mActivity, true);
                    } else {
                        mPullToRefreshView.onHeaderRefreshComplete();
                        Toast.makeText(mActivity, getResources().getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs for every result, including null or empty ones, so the dialog from
                // getSPCommentsService always closes.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
            }
        }


        /**
         * Runs on the UI thread after runnable_url2 finishes. It stops the refresh header in every
         * case, and with an empty list it returns before touching the list view.
         */
        public void loadComments() {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            mPullToRefreshView.onHeaderRefreshCompleteOnLastUpdate();
            if (listSPViewSuggestionInfo == null || listSPViewSuggestionInfo.size() == 0)
                return;

            // A new adapter is built on each load, wrapping the current list.
            SPViewSuggestionAdapter spAdapter = new SPViewSuggestionAdapter(mActivity, listSPViewSuggestionInfo);

            if (spListView != null) {
                spListView.setAdapter(spAdapter);

                spListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> myadapter, View myview, int position, long id) {
                        try {
                            // Each click sends the tapped comment's fields as extras to the class
                            // held in ClassNameInfo.SPSuggestionClass; any exception on the way is
                            // shown as an alert with its text.
                            SPViewSuggestionInfo spViewSuggestionInfo = (SPViewSuggestionInfo) myadapter.getItemAtPosition(position);
                            Intent it = new Intent();
                            it.setClass(mActivity, ClassNameInfo.SPSuggestionClass);
                            it.putExtra("profileimgurl", spViewSuggestionInfo.getProfileImgUrl());
                            it.putExtra("spname", spViewSuggestionInfo.getSPName());
                            it.putExtra("phone", spViewSuggestionInfo.getPhone());
                            it.putExtra("commentdate", spViewSuggestionInfo.getCommentDate());
                            it.putExtra("comment", spViewSuggestionInfo.getComment());
                            it.putExtra("commentid", spViewSuggestionInfo.getCommentId());
                            it.putExtra("txdate", spViewSuggestionInfo.getTxDate());
                            it.putExtra("isnews", spViewSuggestionInfo.getIsNews());
                            it.putExtra("isQA", spViewSuggestionInfo.getIsQA());
                            it.putExtra("NeedFeed", spViewSuggestionInfo.getNeedFeed());
                            startActivity(it);
                        } catch (Exception err) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(err.toString());
                            builder.show();
                        }
                    }
                });
            }
        }

        public void setWeekCommentsInfo(String commentTexts) {
            try {
                // An empty string and the literal "anyType{}" both count as no data; the refresh
                // header is stopped and the list is left unchanged.
                if (!commentTexts.equals("") && !commentTexts.equals("anyType{}")) {
                    // The list is cleared before parsing, so a parse error leaves it empty.
                    listSPViewSuggestionInfo.clear();

                    // Parsing runs on the calling thread; malformed XML throws here and is shown
                    // in an alert, and no worker thread starts.
                    doc = DocumentHelper.parseText(commentTexts);
                    handlerThread_url2 = new HandlerThread(handlerThread_url2_name);
                    handlerThread_url2.start();
                    // Posting runnable_url2 moves picture downloads and file reads off the UI
                    // thread.
                    handler_url2 = new Handler(handlerThread_url2.getLooper());
                    handler_url2.post(runnable_url2);
                } else {
                    mPullToRefreshView.onHeaderRefreshComplete();
                }
            } catch (Exception err) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(err.toString());
                builder.show();
            }
        }

        private Runnable runnable_url2 = new Runnable() {
            @Override
            public void run() {
                String displayName, txDate, commentDate, profileImgUrl, comment, sumary, phone, commentId, isNews, isQA, needFeed;
                String filename;
                Bitmap spImage = null;
                // Each GetWeekComments child of the root becomes one list entry, in document
                // order.
                List<?> spList = doc.getRootElement().elements("GetWeekComments");

                for (Object obj : spList) {
                    Element ele = (Element) obj;
                    // DisplayName, TxDate, CommentDate, ProfileImgUrl, Comment, Abstract and
                    // CommentId must be present; a missing one throws and ends the run before
                    // loadComments is posted.
                    displayName = ele.element("DisplayName").getText();
                    txDate = ele.element("TxDate").getText();
                    commentDate = ele.element("CommentDate").getText();
                    profileImgUrl = ele.element("ProfileImgUrl").getText();
                    comment = ele.element("Comment").getText();
                    sumary = ele.element("Abstract").getText();

                    // The optional elements get defaults: Phone "", and isNews, isQA and NeedFeed
                    // "0".
                    if (ele.element("Phone") != null)
                        phone = ele.element("Phone").getText();
                    else
                        phone = "";

                    commentId = ele.element("CommentId").getText();

                    if (ele.element("isNews") != null)
                        isNews = ele.element("isNews").getText();
                    else
                        isNews = "0";

                    if (ele.element("isQA") != null)
                        isQA = ele.element("isQA").getText();
                    else
                        isQA = "0";

                    if (ele.element("NeedFeed") != null)
                        needFeed = ele.element("NeedFeed").getText();
                    else
                        needFeed = "0";

                    // The file name is the part after the last slash, e.g. "img/p42.png" gives
                    // "p42.png". With no slash, lastIndexOf returns -1, so the whole string is
                    // used.
                    if (profileImgUrl != null && !profileImgUrl.isEmpty()) {
                        filename = profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1);
                    } else {
                        filename = "pic_mug_shot";
                    }

                    // An empty URL, or any name containing pic_mug_shot, uses the bundled
                    // pic_mug_shot2 drawable without any file or network access.
                    if (filename.contains("pic_mug_shot")) {
                        spImage = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_mug_shot2);
                    } else {
                        FileOutputStream outStream;
                        FileInputStream inputStream;
                        BufferedInputStream bis;
                        // The bundled drawable is set first as the fallback image if the download
                        // and file read below both fail.
                        spImage = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_mug_shot2);
                        // The file name is recorded in the database once the picture is saved.
                        // A later pass with the same name skips the download and only reads
                        // whatever file is on disk.
                        if (!dbHelper.CheckPicExist(filename)) {
                            spImage = commonfun.getBitmapFromURL(profileImgUrl);
                            if (spImage != null) {
                                try {
                                    outStream = mActivity.openFileOutput(filename, Context.MODE_PRIVATE);
                                    // The downloaded bitmap is saved as PNG at quality 100 in
                                    // app-private storage, and its name is recorded only after the
                                    // stream closes without an exception.
                                    spImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                    outStream.flush();
                                    outStream.close();
                                    dbHelper.InsertPic(filename);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try {
                            // Whether just downloaded or saved earlier, the picture is read back
                            // from the file and decoded with decodeFile; on any failure spImage
                            // keeps its previous value.
                            inputStream = mActivity.openFileInput(filename);
                            bis = new BufferedInputStream(inputStream);

                            byte[] buffers = IOUtils.toByteArray(bis);
                            spImage = commonfun.decodeFile(buffers, 85);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            bis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // CommentId goes through Integer.valueOf, so non-numeric text throws
                    // NumberFormatException and ends the run.
                    SPViewSuggestionInfo spViewSuggestionInfo = new SPViewSuggestionInfo(spImage, profileImgUrl, displayName, txDate, commentDate, comment, sumary, phone, Integer.valueOf(commentId), isNews, isQA, needFeed);
                    listSPViewSuggestionInfo.add(spViewSuggestionInfo);
                }

                // loadComments touches views, so it is posted back to the UI thread once every
                // element has been handled.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadComments();
                    }
                });
            }
        };


        @Override
        public void onHeaderRefresh(PullToRefreshView view) {
            boolean isNetWork = commonfun.haveInternet(mActivity, true);
            if (isNetWork) {
                getSPCommentsService();
            } else {
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }
    }


    public static class SPMainFragment extends Fragment {
        private Activity mActivity;
        private OnFragmentListener mOnFragmentListener;
        private List<SPMainInfo> listSPMainInfo = new ArrayList<SPMainInfo>();
        /**
         * Holds the same action string as the outer GetSPService constant; SPNotification is the
         * action that reports apply or cancel results.
         */
        public static final String GetSPService = SoHappyParameter.appName + "_GET_SP_SERVICE";
        public static final String SPNotification = SoHappyParameter.appName + "_SP_NOTIFICATION";
        private final CommonFunction commonfun = new CommonFunction();
        private GridView mGridMain;
        private ProgressDialog progressDialog;
        private DatabaseHelper dbHelper;
        private Document doc;
        private HandlerThread handlerThread_url1 = null;
        private String handlerThread_url1_name = "HttpUrl1";
        private Handler handler_url1 = null;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            mActivity = (Activity) context;
        }

        /**
         * Keeps the activity reference on API levels below 23.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (Build.VERSION.SDK_INT < 23) {
                mActivity = activity;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // The host activity must implement OnFragmentListener; loadSPData and both result
            // dialogs use it for the title button.
            mOnFragmentListener = (OnFragmentListener) (mActivity);
            dbHelper = DatabaseProvider.getInstance(mActivity).getDatabaseHelper();
            View root = inflater.inflate(R.layout.sp_main, container, false);
            IntentFilter filter = new IntentFilter(GetSPService);
            IntentFilter spfilter = new IntentFilter(SPNotification);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            spfilter.addCategory(Intent.CATEGORY_DEFAULT);
            // Two not-exported receivers: one for the list data and one for apply/cancel
            // notifications. Both are unregistered in onDestroy.
            ContextCompat.registerReceiver(mActivity, onGetSPService, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(mActivity, onSPNotification, spfilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mGridMain = (GridView) root.findViewById(R.id.gvSPMain);
            // The load starts before the click listener is attached; the grid gets its adapter
            // later, in loadSPData.
            getSPInfoService();

            try {
                mGridMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> myadapter, View myview, int position, long mylng) {
                        try {
                            // The tapped entry's url, customerid, spid, status, spname and openreg
                            // are passed to SPApply.
                            SPMainInfo spmaininfo = (SPMainInfo) myadapter.getItemAtPosition(position);
                            Intent it = new Intent();
                            it.setClass(mActivity, SPApply.class);
                            it.putExtra("url", spmaininfo.getUrl());
                            it.putExtra("customerid", spmaininfo.getCustomerID());
                            it.putExtra("spid", spmaininfo.getSPID());
                            it.putExtra("status", spmaininfo.getStatus());
                            it.putExtra("spname", spmaininfo.getSPName());
                            it.putExtra("openreg", spmaininfo.getOpenReg());
                            startActivity(it);
                        } catch (Exception err) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            builder.setMessage(err.toString());
                            builder.show();
                        }
                    }
                });
            } catch (Exception err) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(err.toString());
                builder.show();
            }
            return root;
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mActivity.unregisterReceiver(onGetSPService);
            mActivity.unregisterReceiver(onSPNotification);
        }

        BroadcastReceiver onGetSPService = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The progress dialog is closed before the result is checked, so it closes on
                // every outcome.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                // With no result extra, an unknow_error toast is shown and the user is sent back
                // to the main page class.
                if (intent.hasExtra("result")) {
                    // Result "4" opens the member-plan flow and "2" logs out; any other code is
                    // taken as success and reads the infoxml extra. A missing infoxml gives null,
                    // and the exception it causes in setSPInfo is shown in an alert.
                    if (intent.getStringExtra("result").equals("4")) {
                        commonfun.goAndSetMemberPlan(mActivity, true);
                    } else if (intent.getStringExtra("result").equals("2")) {
                        commonfun.Logout(mActivity, false);
                    } else {
                        String spinfo = intent.getStringExtra("infoxml");
                        setSPInfo(spinfo);
                    }
                } else {
                    Toast.makeText(mActivity, R.string.unknow_error, Toast.LENGTH_SHORT).show();
                    Intent it_home = new Intent();
                    it_home.setClass(mActivity, ClassNameInfo.MyMainPageClass);
                    startActivity(it_home);
                    mActivity.finish();
                }
            }
        };

        BroadcastReceiver onSPNotification = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the SP name and an integer status code from the broadcast extras and
                // passes them to showSPResult.
                String spname = intent.getExtras().getString("spname");
                int status = intent.getExtras().getInt("status");
                showSPResult(spname, status);
            }
        };

        public void showSPResult(String spname, int status) {
            // Status 1201 shows the cancel dialog; every other code shows the apply-success
            // dialog.
            if (status == 1201) {
                showCancelSPSuccessDialog(spname);
            } else {
                showApplySPSuccessDialog(spname);
            }
        }

        private void showApplySPSuccessDialog(String spname) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View dialogLayout = inflater.inflate(R.layout.center_titled_on_dialog, null);

            TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
            tvTitle.setText(getResources().getString(R.string.apply_success));

            TextView tvLine2 = (TextView) dialogLayout.findViewById(R.id.tvLine2);
            // The message line joins up_brackets, the SP name and
            // professional_team_be_your_best_helper, in that order.
            tvLine2.setText(getResources().getString(R.string.up_brackets) + spname + getResources().getString(R.string.professional_team_be_your_best_helper));

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the dialog reloads the grid from the service.
                            getSPInfoService();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setView(dialogLayout);
            dialog.show();
            // The title button is shown as soon as the dialog appears. The reload's loadSPData
            // later sets it again from the fetched status.
            mOnFragmentListener.onTitleBtnVisible(true);
        }

        private void showCancelSPSuccessDialog(String spname) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setTitle("");
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getSPInfoService();
                }
            });
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View dialogLayout = inflater.inflate(R.layout.center_text_dialog, null);
            TextView textView = (TextView) dialogLayout.findViewById(R.id.tvMessage);
            // The message joins you_have_canceled, the SP name and team_that_provides_service.
            textView.setText(getResources().getString(R.string.you_have_canceled) + spname + getResources().getString(R.string.team_that_provides_service));
            AlertDialog dialog = builder.create();
            dialog.setView(dialogLayout);
            dialog.show();

            // Hides the title button right away; the reload triggered by OK decides it again.
            mOnFragmentListener.onTitleBtnVisible(false);
        }

        public void setSPInfo(String spinfo) {
            try {
                // An empty XML string shows the no-connection toast; a parse error is caught below
                // and shown in an alert.
                if (!spinfo.equals("")) {
                    doc = DocumentHelper.parseText(spinfo);
                    // A new HandlerThread is started for each parse, so downloads and file reads
                    // run off the UI thread.
                    handlerThread_url1 = new HandlerThread(handlerThread_url1_name);
                    handlerThread_url1.start();
                    handler_url1 = new Handler(handlerThread_url1.getLooper());
                    handler_url1.post(runnable_url1);
                } else {
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet_connection_right_now), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception err) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(err.toString());
                builder.show();
            }
        }

        private Runnable runnable_url1 = new Runnable() {
            @Override
            public void run() {
                String status = null;
                String spid, spname, servicelevel, spdescription, phone, customerid, profileimgurl, OpenReg;
                String filename;
                Bitmap spImage = null;
                // Each GetServiceProviders child of the root becomes one grid entry. The entries
                // go into a fresh list, so the UI never sees a partly built one.
                List<?> spList = doc.getRootElement().elements("GetServiceProviders");
                final List<SPMainInfo> newList = new ArrayList<SPMainInfo>();

                for (Object obj : spList) {
                    Element ele = (Element) obj;
                    spid = ele.element("SPID").getText();
                    spname = ele.element("SPName").getText();
                    // Both branches read SPServiceLevel, so the locale check does not change the
                    // value.
                    if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
                        servicelevel = ele.element("SPServiceLevel").getText();
                    } else {
                        servicelevel = ele.element("SPServiceLevel").getText();
                    }
                    spdescription = ele.element("SPDescription").getText();
                    phone = ele.element("Phone").getText();
                    customerid = ele.element("CustomerID").getText();

                    // Missing Status defaults to "1200" and missing OpenReg to "false".
                    // Boolean.valueOf gives true only for "true", ignoring case.
                    if (ele.element("Status") != null)
                        status = ele.element("Status").getText();
                    else
                        status = "1200";

                    profileimgurl = ele.element("ProfileImgUrl").getText();

                    if (ele.element("OpenReg") != null)
                        OpenReg = ele.element("OpenReg").getText();
                    else
                        OpenReg = "false";

                    // Same file-name rule as the comments list: the last path segment, or
                    // pic_mug_shot when the URL is empty, which selects the bundled drawable.
                    if (profileimgurl != null && !profileimgurl.isEmpty()) {
                        filename = profileimgurl.substring(profileimgurl.lastIndexOf("/") + 1);
                    } else {
                        filename = "pic_mug_shot";
                    }

                    if (filename.contains("pic_mug_shot")) {
                        spImage = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_mug_shot2);
                    } else {
                        FileOutputStream outStream;
                        FileInputStream inputStream;
                        BufferedInputStream bis;
                        spImage = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.pic_mug_shot2);
                        // A picture is downloaded only when its name is not yet recorded; once
                        // saved and recorded, later loads read the stored file.
                        if (!dbHelper.CheckPicExist(filename)) {
                            spImage = commonfun.getBitmapFromURL(profileimgurl);
                            if (spImage != null) {
                                try {
                                    outStream = mActivity.openFileOutput(filename, Context.MODE_PRIVATE);
                                    spImage.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                                    outStream.flush();
                                    outStream.close();
                                    dbHelper.InsertPic(filename);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        try {
                            inputStream = mActivity.openFileInput(filename);
                            bis = new BufferedInputStream(inputStream);

                            byte[] buffers = IOUtils.toByteArray(bis);
                            // The stored file is decoded with 70 here, where the comments list
                            // uses 85.
                            spImage = commonfun.decodeFile(buffers, 70);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            bis.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // SPID, CustomerID and Status go through Integer.valueOf, so non-numeric text
                    // throws and ends the run before the UI update.
                    SPMainInfo spmaininfo = new SPMainInfo(Integer.valueOf(spid), spname, servicelevel, spdescription, phone, Integer.valueOf(customerid), Integer.valueOf(status), spImage, Boolean.valueOf(OpenReg));
                    newList.add(spmaininfo);
                }

                // status holds the value from the last element processed, or null when the
                // document has no entries; loadSPData uses it for the title button.
                final String statusFinal = status;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is swapped in on the UI thread just before the adapter is
                        // rebuilt.
                        listSPMainInfo = newList;
                        loadSPData(statusFinal);
                    }
                });
            }
        };

        public void getSPInfoService() {
            boolean isNetWork = commonfun.haveInternet(mActivity, true);
            if (isNetWork) {
                // Shown only when a connection exists; onGetSPService closes it.
                progressDialog = ProgressDialog.show(
                        mActivity,
                        "",
                        getResources().getString(R.string.processing), true);
                Intent it_get_news = new Intent();
                it_get_news.setClass(mActivity, GetSPService.class);
                mActivity.startService(it_get_news);
            }
        }

        public void loadSPData(String status) {
            boolean isExistServiceProvider = true;
            // "1201".equals(...) handles a null status. Only "1201" shows the title button; for
            // example, a last status of "1200" hides it.
            if ("1201".equals(status)) {
                isExistServiceProvider = true;
            } else {
                isExistServiceProvider = false;
            }
            mOnFragmentListener.onTitleBtnVisible(isExistServiceProvider);

            // An empty or null list leaves the grid with its previous adapter.
            if (listSPMainInfo != null && listSPMainInfo.size() != 0) {
                SPMainInfoAdapter mySPMainAdapter = new SPMainInfoAdapter(mActivity, listSPMainInfo);
                mGridMain.setAdapter(mySPMainAdapter);
            }
        }
    }
}
