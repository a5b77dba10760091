/*
 * Shows one conversation thread as a vertical list of inflated rows and lets the user post
 * follow-up questions. The thread is either a question-and-answer header (isWeekComment "0") or a
 * reminder comment that carries a five-star rating bar. initSetCommentList rebuilds every row from
 * the local database, and linearAddViewPosition tracks the child index of the next row. The async
 * results for uploads and ratings find their row again by that index. When opened from a
 * notification, a chain runs through ResponseReceiver: fetch user info, then sync week comments,
 * then sync Q&A, then rebuild the list. onResume and onPause pair the receiver and listener
 * registrations and publish this screen's foreground state in preferences.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetUserInfoEncryptedService;
import com.zendarel.service.SendQuestionService;
import com.zendarel.service.SetStarRankingService;
import com.zendarel.service.SyncNurseQAService;
import com.zendarel.service.SyncWeekCommentsService;
import com.zendarel.utility.ActivityNoMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.entity.NurseQAEntity;
import tw.com.meldarix.wghserieslibrary.entity.WeekCommentEntity;

public class SPSuggestion extends ActivityNoMenu{
    /**
     * Broadcast action names, prefixed with the app name. Receivers here filter on them, and the
     * sync requests pass their action as the "action" extra.
     */
    public static final String SetStarRankingService = SoHappyParameter.appName + "_SET_STAR_RANKING_SERVICE";
    public static final String NotificationMsgService = SoHappyParameter.appName + "_SP_SUGGESTION_NOTIFICATION_MSG_SERVICE";
    public static final String SyncWeekCommentsService = SoHappyParameter.appName + "_SP_SUGGESTION_SYNC_WEEK_COMMENTS_SERVICE";
    public static final String SyncNurseQAService = SoHappyParameter.appName + "_SP_SUGGESTION_SYNC_NURSE_QA_SERVICE";
    /**
     * Preference file and keys written in onResume, onPause and the result handlers, recording
     * whether this thread is on screen, which header it shows, and whether a sync or list refresh
     * is pending.
     */
    public static final String prefFileName = "prefSPSuggestion";
    public static final String prefIsInForeground = "prefIsSPSuggestionInForeground";
    public static final String prefHeaderIsWeekComment = "prefHeaderIsWeekComment";
    public static final String prefHeaderServerId = "prefHeaderServerId";
    /**
     * Set to true after a stored star ranking or a successful week-comment sync; this class writes
     * it but never reads it.
     */
    public static final String prefListNeedRefresh = "prefListNeedRefresh";
    /**
     * True whenever a step of the sync chain fails or is skipped because there is no connection;
     * reset to false on resume, when the notification receiver fires, and after a successful Q&A
     * sync.
     */
    public static final String prefNeedSync = "prefNeedSync";
    private SharedPreferences sp;
    private ViewGroup rootLayout;
    /**
     * Remembers whether the keyboard was open at the last layout pass, so the scroll-by in
     * keyboardLayoutListener happens once per opening rather than on every layout.
     */
    private boolean isKeyboardShow = false;
    /**
     * Set by every row insertion so the next global layout scrolls the list to the bottom.
     */
    private boolean isAddView = false;
    /**
     * While true, keyboardLayoutListener keeps isAddView set, so every layout pass during the
     * initial build scrolls to the bottom; initSetCommentList clears it one second after a
     * rebuild.
     */
    private boolean isInitScroll = true;
    /**
     * Set in onPause and read in onResume to tell a return from the background apart from the
     * first start.
     */
    private boolean isThroughPause = false;
    /**
     * Child index in linearScroll where the next row goes. Child 0 is never removed, so the value
     * 1 means no message rows are shown.
     */
    private int linearAddViewPosition = 1;
    private ScrollView scrollView;
    private LinearLayout linearScroll;
    private String headerIsWeekComment;
    private String fromActivity;
    private int headerServerId;
    /**
     * Id of the newest Q&A entry shown or confirmed by the server; it is sent with each new
     * question.
     */
    private int lastNurseQAId;
    private EditText editReply;
    private ImageView ivMessage, ivReply;
    private TextView tvReply;
    private static final String TAG = "SPSuggestion";
    private ProgressBar progressBar;
    private BroadcastReceiver mMyBroadcastReceiver;
    private ResponseReceiver receiver;
    /**
     * Child index of the rating-bar row, recorded when addRatingBar inserts it; used to redraw
     * that row after rating actions.
     */
    private int linearStarViewPosition;
    /**
     * Upload states passed to addMessageView. On the row's status icon they become the tags
     * "normal", "uploading" and "error".
     */
    private static final String STATUS_NORMAL = "normal";
    private static final String STATUS_NOT_UPLOAD = "notUpload";
    private static final String STATUS_IS_UPLOADING = "isUploading";
    /**
     * CreateDate strings of questions still shown as uploading. A non-empty list makes onResume
     * rebuild the thread from the database.
     */
    private List<String> uploadingList = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView. Its result tells
        // initTitleBar whether the custom title layout can be installed.
        boolean isCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.sp_suggestion);
        try {
            Log.d(TAG, "onCreate");

            initTitleBar(isCustomTitle);

            // 初始化控件
            editReply = (EditText)findViewById(R.id.editReply);
            editReply.setVisibility(View.GONE);
            ivMessage = (ImageView)findViewById(R.id.ivMessage);
            ivMessage.setVisibility(View.VISIBLE);
            ivMessage.setOnTouchListener(onReplyTouchListener);
            tvReply = (TextView)findViewById(R.id.tvReply);
            tvReply.setVisibility(View.VISIBLE);
            tvReply.setOnTouchListener(onReplyTouchListener);
            ivReply = (ImageView)findViewById(R.id.ivReply);
            ivReply.setVisibility(View.VISIBLE);
            ivReply.setOnTouchListener(onReplyTouchListener);
            progressBar = findViewById(R.id.progressBar);
            scrollView = findViewById(R.id.scrollView);
            linearScroll = findViewById(R.id.linearScroll);

            // An isWeekComment of "0" selects a Q&A thread and any other value a reminder thread.
            // A missing serverId becomes 0.
            headerIsWeekComment = getIntent().getStringExtra("isWeekComment");
            headerServerId = getIntent().getIntExtra("serverId", 0);
            fromActivity = getIntent().getStringExtra("from");
            Log.d(TAG, "from: " + fromActivity);

            TextView tvSPTitle = (TextView) findViewById(R.id.tvSPTitle);
            if(headerIsWeekComment.equals("0"))
                tvSPTitle.setText(R.string.question_answer);
            else
                tvSPTitle.setText(R.string.reminding);

            // sp must exist before onResume writes the foreground keys to it.
            sp = this.getSharedPreferences(prefFileName, MODE_PRIVATE);
            // uploadingList must exist before initSetCommentList runs, because that method records
            // in-progress questions in it.
            uploadingList = new ArrayList<>();
            initSetCommentList(headerIsWeekComment, headerServerId);

            // Opened from a notification: the rows drawn above come from local data, and the
            // spinner stays up while the sync chain runs and then rebuilds the list.
            if (fromActivity != null && fromActivity.equals("WghFirebaseMessagingService")) {
                progressBar.setVisibility(View.VISIBLE);
                getUserInfoService();
            } else
                progressBar.setVisibility(View.GONE);
        } catch (Exception e) {
            // Any failure during setup is passed to commonfun.sendErrLog instead of propagating.
            commonfun.sendErrLog(e, this, "SPSuggestion onCreate Exception");
        }
    }

    /**
     * Installs the white title bar when the feature was granted, hides its title and button, and
     * labels the back control.
     */
    private void initTitleBar(boolean isCustomTitle){
        // 自定義titlebar
        if (isCustomTitle)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal_white);

        // The title view and button are null-checked because they exist only when the custom title
        // layout was installed.
        TextView tvTitle = (TextView) findViewById(R.id.tvTitleBarTitle);
        if (tvTitle != null)
            tvTitle.setVisibility(View.INVISIBLE);

        Button btn = (Button) findViewById(R.id.btnTitleBarButton);
        if (btn != null)
            btn.setVisibility(View.INVISIBLE);

        TextView tvBack = (TextView) findViewById(R.id.tvTitleBarBack);  // 返回
        tvBack.setText(R.string.strSPmain);
    }

    /**
     * Called from every onResume and undone by unRegisterReceivers in onPause, so results are
     * handled only while the screen is in the foreground. All receivers are registered as not
     * exported. A fresh ResponseReceiver handles three actions: user info, week-comment sync and
     * Q&A sync.
     */
    private void registerReceivers(){
        // Upload results arrive under the action constant declared in SPQuestion, not one declared
        // in this class.
        IntentFilter intentFilter = new IntentFilter(SPQuestion.SendQuestionService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onSendQuestionService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter(SetStarRankingService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, onSetStarRankingService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        receiver = new ResponseReceiver();
        intentFilter = new IntentFilter(GetUserInfoEncryptedService.ServiceName);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter(SyncWeekCommentsService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        intentFilter = new IntentFilter(SyncNurseQAService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Rebuilds the thread in a fixed order: the header rows, then the follow-up Q&A pairs, then
     * the local questions not yet uploaded. This order fixes the child indices that the rating and
     * upload callbacks later use. The spinner is hidden first because this method ends every
     * successful sync.
     */
    private void initSetCommentList(String isWeekComment, int headerServerId){
        progressBar.setVisibility(View.GONE);

        // 清空舊有留言
        if (linearAddViewPosition > 1)
            linearScroll.removeViews(1, linearAddViewPosition - 1);
        linearAddViewPosition = 1;

        List<NurseQAEntity> nurseQAList = null;

        // Q&A header: the user's question is drawn as a user row, and the answer row is added only
        // when the answer is non-null and not empty.
        if (isWeekComment.equals("0")) {
            NurseQAEntity nurseQAEntity = dbHelper.getNurseQAById(headerServerId);
            if (nurseQAEntity != null) {
                addMessageView(linearScroll, false, userinfo.getUserProfileImgUrl(), userinfo.getUserDisplayName(),
                        nurseQAEntity.getQuestionDate(), nurseQAEntity.getQuestion(), STATUS_NORMAL);

                if (nurseQAEntity.getAnswer() != null && !nurseQAEntity.getAnswer().equals("")) {
                    addMessageView(linearScroll, true, nurseQAEntity.getProfileImgUrl(), nurseQAEntity.getDisplayName(),
                            nurseQAEntity.getAnswerDate(), nurseQAEntity.getAnswer(), STATUS_NORMAL);
                }

                // lastNurseQAId ends as the id of the last entry drawn: the header first, then
                // each follow-up in list order.
                lastNurseQAId = nurseQAEntity.getNurseQAId();
                nurseQAList = dbHelper.getNurseQAListByHeaderNurseQAId(headerServerId);
            }
        } else {  // 提醒
            // Reminder header: the comment is drawn as a dietitian row, followed by the rating
            // bar, whose index addRatingBar records.
            WeekCommentEntity weekCommentEntity = dbHelper.getWeekCommentByServerId(headerServerId);
            if (weekCommentEntity != null) {
                addMessageView(linearScroll, true, weekCommentEntity.getProfileImgUrl(), weekCommentEntity.getDisplayName(),
                        weekCommentEntity.getTxDate(), weekCommentEntity.getComment(), STATUS_NORMAL);

                addRatingBar(linearScroll, weekCommentEntity.getStarRanking().trim());

                nurseQAList = dbHelper.getNurseQAListByHeaderCommentId(headerServerId);
            }
        }

        if (nurseQAList != null && nurseQAList.size() > 0) {
            for (NurseQAEntity item : nurseQAList) {
                addMessageView(linearScroll, false, userinfo.getUserProfileImgUrl(), userinfo.getUserDisplayName(),
                        item.getQuestionDate(), item.getQuestion(), STATUS_NORMAL);

                if (item.getAnswer() != null && !item.getAnswer().equals(""))
                    addMessageView(linearScroll, true, item.getProfileImgUrl(), item.getDisplayName(),
                            item.getAnswerDate(), item.getAnswer(), STATUS_NORMAL);

                lastNurseQAId = item.getNurseQAId();
            }
        }

        // 沒上傳的新問題
        List<HashMap<String, String>> notUploadQuestionList = dbHelper.getNotUploadQuestionListByServerId(isWeekComment, headerServerId);
        if (notUploadQuestionList != null && notUploadQuestionList.size() > 0) {
            String status;
            for (HashMap<String, String> item : notUploadQuestionList) {
                String isUploading = item.get("IsUploading");
                if (isUploading != null && isUploading.equals("1")) {
                    // The contains check keeps repeated rebuilds from adding the same date twice.
                    if (!uploadingList.contains(item.get("CreateDate")))
                        uploadingList.add(item.get("CreateDate"));
                    status = STATUS_IS_UPLOADING;
                } else
                    status = STATUS_NOT_UPLOAD;

                addMessageView(linearScroll, false, userinfo.getUserProfileImgUrl(), userinfo.getUserDisplayName(),
                        item.get("CreateDate"), item.get("Question"), status);
            }
        }

        // One second after the rebuild, the initial-scroll phase ends; after that,
        // keyboardLayoutListener clears isAddView after a single scroll to the bottom.
        final Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isInitScroll = false;
                isAddView = false;
            }
        }, 1000);
    }

    /**
     * Handles the upload result. A result of "0" means success; "4" and "2" get their own
     * messages, and any other code gets the generic failure text. uploadPosition is the child
     * index passed when the upload started and defaults to -1.
     */
    private BroadcastReceiver onSendQuestionService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            int uploadPosition = intent.getIntExtra("uploadPosition", -1);
            String questionDate = intent.getStringExtra("questionDate");
            ImageView ivMsgUploadStatus;

            if (result.equals("0")) {
                int serverId = intent.getIntExtra("serverId", 0);
                // Dropping the date stops onResume from rebuilding the list for this question.
                uploadingList.remove(questionDate);
                if (uploadPosition != -1) {
                    try {
                        // Hides the row's status icon, resets its tag to "normal" so taps no
                        // longer retry, and shows the date in HH:mm, MM/dd,yyyy form.
                        View msgLayout = linearScroll.getChildAt(uploadPosition);
                        ivMsgUploadStatus = msgLayout.findViewById(R.id.ivMsgUploadStatus);
                        ivMsgUploadStatus.setVisibility(View.GONE);
                        ivMsgUploadStatus.setTag(STATUS_NORMAL);

                        TextView tvDate = msgLayout.findViewById(R.id.tvDate);
                        SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        SimpleDateFormat sdfFormatter = new SimpleDateFormat("HH:mm, MM/dd,yyyy", Locale.US);
                        tvDate.setText(sdfFormatter.format(sdfParser.parse(questionDate)));
                        tvDate.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.d(TAG, "addMessageView setDate error: " + e.toString());
                    }
                }
                // The server id of the new entry becomes lastNurseQAId, so the next question
                // refers to it.
                lastNurseQAId = serverId;
            } else {
                // On failure the row gets the error icon, and its "error" tag makes a tap on the
                // bubble retry the upload.
                try {
                    View msgLayout = linearScroll.getChildAt(uploadPosition);
                    ivMsgUploadStatus = msgLayout.findViewById(R.id.ivMsgUploadStatus);
                    ivMsgUploadStatus.setImageResource(R.drawable.sp_reply_upload_error);
                    ivMsgUploadStatus.setTag("error");
                } catch (Exception e) {
                    Log.d(TAG, "onSendQuestionService error: " + e.toString());
                }

                // The result code is appended in parentheses, so a code of 4 shows the
                // plan-expired text followed by "(4)".
                String msg = "";
                if (result.equals("4"))
                    msg = getResources().getString(R.string.plan_expired) + "(" + result + ")";
                else if (result.equals("2"))
                    msg = getResources().getString(R.string.account_password_error) + "(" + result + ")";
                else
                    msg = getResources().getString(R.string.upload_to_server_failed_try_again) + "(" + result + ")";
                Toast.makeText(SPSuggestion.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Handles the rating result. On success with a nonzero id and ranking, it stores the ranking
     * locally and flags a list refresh. Any failure shows a dialog, and ShowMsgDialog closes the
     * page for codes 4 and 2.
     */
    private BroadcastReceiver onSetStarRankingService = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            Log.d(TAG, "onSetStarRankingService result: " + result);
            int ranking = intent.getIntExtra("ranking", 0);
            if (result.equals("0")) {
                int serverId = intent.getIntExtra("serverId", 0);
                if (serverId != 0 && ranking != 0) {
                    dbHelper.updateWeekCommentStarRankingByServerId(serverId, ranking);
                    getSharedPreferences(prefFileName, Context.MODE_PRIVATE)
                            .edit().putBoolean(prefListNeedRefresh, true).apply();
                }
            } else {
                if (result.equals("4"))
                    ShowMsgDialog(result, getResources().getString(R.string.plan_expired) + "(" + result + ")");
                else if (result.equals("2"))
                    ShowMsgDialog(result, getResources().getString(R.string.account_password_error) + "(" + result + ")");
                else
                    ShowMsgDialog(result, getResources().getString(R.string.upload_to_server_failed_try_again) + "(" + result + ")");
            }

            // Success redraws the stars filled up to the sent ranking and locks them, because
            // isRating is true. Failure redraws empty, clickable stars so the user can rate again.
            try {
                View ratingLayout = linearScroll.getChildAt(linearStarViewPosition);
                updateRatingUI(ratingLayout, result.equals("0") ? String.valueOf(ranking) : "", result.equals("0"));
            } catch (Exception e) {
                Log.d(TAG, "onSetStarRankingService: " + e.toString());
            }
        }
    };

    /**
     * Drives the notification sync chain: user info done leads to the week-comment sync, then the
     * Q&A sync, then a list rebuild. Each stored latestVersion is saved before the next step
     * starts. Any failed step sets prefNeedSync, hides the spinner and shows a dialog.
     */
    private class ResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(GetUserInfoEncryptedService.ServiceName)) {
                    // The user-info broadcast starts the next step without reading any result
                    // extra.
                    syncWeekCommentsService();
                } else if (action.equals(SyncWeekCommentsService)) {
                    String syncResult = intent.getStringExtra("result");
                    if (syncResult.equals("0")) {
                        String latestVersion = intent.getStringExtra("latestVersion");
                        dbHelper.addOrUpdateWeekCommentLastServerVersion(latestVersion);
                        sp.edit().putBoolean(prefListNeedRefresh, true).apply();
                        syncNurseQAService();
                    } else {
                        sp.edit().putBoolean(prefNeedSync, true).apply();
                        progressBar.setVisibility(View.GONE);
                        if (syncResult.equals("4"))
                            ShowMsgDialog(syncResult, getResources().getString(R.string.plan_expired) + "(" + syncResult + ")");
                        else if (syncResult.equals("2"))
                            ShowMsgDialog(syncResult, getResources().getString(R.string.account_password_error) + "(" + syncResult + ")");
                        else
                            ShowMsgDialog(syncResult, getResources().getString(R.string.network_not_stable_try_again_later) + "(" + syncResult + ")");
                    }
                } else if (action.equals(SyncNurseQAService)) {
                    String syncResult = intent.getStringExtra("result");
                    if (syncResult.equals("0")) {
                        String latestVersion = intent.getStringExtra("latestVersion");
                        dbHelper.addOrUpdateNurseQALastServerVersion(latestVersion);
                        // The rebuild happens before prefNeedSync is cleared, and it hides the
                        // spinner as its first step.
                        initSetCommentList(headerIsWeekComment, headerServerId);
                        sp.edit().putBoolean(prefNeedSync, false).apply();
                    } else {
                        sp.edit().putBoolean(prefNeedSync, true).apply();
                        progressBar.setVisibility(View.GONE);
                        if (syncResult.equals("4"))
                            ShowMsgDialog(syncResult, getResources().getString(R.string.plan_expired) + "(" + syncResult + ")");
                        else if (syncResult.equals("2"))
                            ShowMsgDialog(syncResult, getResources().getString(R.string.account_password_error) + "(" + syncResult + ")");
                        else
                            ShowMsgDialog(syncResult, getResources().getString(R.string.network_not_stable_try_again_later) + "(" + syncResult + ")");
                    }
                }
            }
        }
    }

    /**
     * Gives pressed feedback to the three reply controls: ACTION_DOWN dims them, moving outside
     * the view restores them, and ACTION_UP restores them and calls onReplyClick only when the
     * finger lifts inside the view. The send icon variant depends on whether the editor is open.
     * Returning false leaves the event unconsumed.
     */
    private View.OnTouchListener onReplyTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                tvReply.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                ivMessage.setImageResource(R.drawable.sp_reply_message);
                if (editReply.getVisibility() != View.VISIBLE)
                    ivReply.setImageResource(R.drawable.sp_reply_send);
                else
                    ivReply.setImageResource(R.drawable.sp_reply_send_blue);

                if (isTouch(v, event)){
                    onReplyClick(v);
                }
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tvReply.setTextColor(getResources().getColor(R.color.deep_sky_blue_alpha));
                ivMessage.setImageResource(R.drawable.sp_reply_message_click);
                if (editReply.getVisibility() != View.VISIBLE)
                    ivReply.setImageResource(R.drawable.sp_reply_send_click);
                else
                    ivReply.setImageResource(R.drawable.sp_reply_send_blue_click);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!isTouch(v, event)) {
                    tvReply.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                    ivMessage.setImageResource(R.drawable.sp_reply_message);
                    if (editReply.getVisibility() != View.VISIBLE)
                        ivReply.setImageResource(R.drawable.sp_reply_send);
                    else
                        ivReply.setImageResource(R.drawable.sp_reply_send_blue);
                }
            }
            return false;
        }
    };

    /**
     * Coordinates are relative to the view, and the bounds are inclusive: for a 100 by 40 view, x
     * 100 counts as inside and x 101 as outside.
     */
    public static boolean isTouch(View view, MotionEvent event ) {
        float touchX = event.getX();
        float touchY = event.getY();
        float limitX = view.getWidth();
        float limitY = view.getHeight();

        if ((touchX < 0 || touchX > limitX) || (touchY < 0 || touchY > limitY)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // The layout listener and broadcast receivers are attached on every resume, because
        // onPause removes them.
        attachKeyboardListeners();
        registerReceivers();

        // Publishes that this thread is in the foreground and which header it shows; prefNeedSync
        // is reset here and may be set again just below.
        sp.edit().putBoolean(prefIsInForeground, true).apply();
        sp.edit().putString(prefHeaderIsWeekComment, headerIsWeekComment).apply();
        sp.edit().putString(prefHeaderServerId, String.valueOf(headerServerId)).apply();
        sp.edit().putBoolean(prefNeedSync, false).apply();

        // Returning from a pause on a screen opened from a notification flags that a sync is
        // needed. A reminder thread that still has no rows (position 1) leaves for the main page
        // instead.
        if (fromActivity != null && fromActivity.equals("WghFirebaseMessagingService")) {
            if (isThroughPause) {
                sp.edit().putBoolean(prefNeedSync, true).apply();
                if (headerIsWeekComment.equals("1") && linearAddViewPosition == 1) { // 從提醒接收Notification
                    goToSPMain();
                }
            }
        }

        // A new local receiver is created on every resume. When a notification broadcast arrives,
        // it reruns the sync chain with the spinner shown and re-enables the initial
        // scroll-to-bottom.
        mMyBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progressBar.setVisibility(View.VISIBLE);
                sp.edit().putBoolean(prefNeedSync, false).apply();
                isThroughPause = false;
                getUserInfoService();
                isInitScroll = true;
                isAddView = false;
                Log.d(TAG, "mMyBroadcastReceiver");
            }
        };
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(mMyBroadcastReceiver,
                    new IntentFilter(NotificationMsgService));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uploads that were in progress while the screen was away are redrawn from the database,
        // so each row matches its stored IsUploading state.
        if (uploadingList.size() > 0) {
            uploadingList.clear();
            initSetCommentList(headerIsWeekComment, headerServerId);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.d(TAG, "onPause");
        // Lets onResume recognise a return from the background.
        isThroughPause = true;
        progressBar.setVisibility(View.GONE);
        unRegisterReceivers();
        sp.edit().putBoolean(prefIsInForeground, false).apply();
        // The header keys are emptied, so the stored thread identity holds only while this screen
        // is in the foreground.
        sp.edit().putString(prefHeaderIsWeekComment, "").apply();
        sp.edit().putString(prefHeaderServerId, "").apply();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMyBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Each removal has its own try block, so a receiver that was never registered, which makes
     * unregisterReceiver throw IllegalArgumentException, does not stop the others from being
     * removed.
     */
    private void unRegisterReceivers() {
        try {
            rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDestroy removeOnGlobalLayoutListener error: " + e.toString());
        }
        try {
            unregisterReceiver(onSendQuestionService);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDestroy unregisterReceiver error: " + e.toString());
        }
        try {
            unregisterReceiver(onSetStarRankingService);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDestroy unregisterReceiver error: " + e.toString());
        }
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDestroy unregisterReceiver error: " + e.toString());
        }
    }

    /**
     * Inflates one row (dietitian or user layout), fills in its avatar, name, date and content,
     * appends it to parent and advances linearAddViewPosition. updateStatusPosition captures the
     * child index the row is about to take, so later callbacks can find it.
     */
    private void addMessageView(LinearLayout parent, boolean isDietitian, String profileImgUrl,
                                String displayName, String date, String message, String uploadStatus){
        LayoutInflater inflater = LayoutInflater.from(this);
        if(inflater == null) return;

        int layout;
        if (isDietitian) {  // 營養師
            layout = R.layout.sp_reply_dietitian;
        } else {  // 使用者
            layout = R.layout.sp_reply_user;
        }

        View itemView = inflater.inflate(layout, null);
        itemView.setOnClickListener(new View.OnClickListener() {
            // Tapping anywhere on a row closes the soft keyboard.
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(SPSuggestion.this);
            }
        });

        // 頭像
        try {
            // The avatar comes from a local file named after the last path segment of the URL, so
            // a URL ending in "/a/b.png" loads "b.png". A URL with no "/" uses the whole string as
            // the name.
            String localImageFileName = profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1);
            Bitmap bmpAvatar = commonfun.loadBitmap(this, localImageFileName, 85);
            if (bmpAvatar != null) {
                ImageView ivAvatar = itemView.findViewById(R.id.ivAvatar);
                ivAvatar.setImageBitmap(bmpAvatar);
            }
        } catch (Exception e) {
            Log.d(TAG, "addMessageView setAvatar error: " + e.toString());
        }

        // 顯示名稱
        TextView tvDisplayName = itemView.findViewById(R.id.tvDisplayName);
        tvDisplayName.setText(displayName);

        // 日期
        int updateStatusPosition = linearAddViewPosition;
        TextView tvDate = itemView.findViewById(R.id.tvDate);
        try {
            SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat sdfFormatter = new SimpleDateFormat("HH:mm, MM/dd,yyyy", Locale.US);
            // The tag holds the parsed date as epoch milliseconds, which the retry tap and
            // onReplyClick read back as the message id. If parsing fails, the tag is never set and
            // the date text is blank.
            tvDate.setTag(sdfParser.parse(date).getTime());
            tvDate.setText(sdfFormatter.format(sdfParser.parse(date)));
        } catch (Exception e) {
            tvDate.setText("");
            Log.d(TAG, "addMessageView setDate error: " + e.toString());
        }

        // Dietitian text is HTML wrapped in a page with a fixed background. The sans-serif font
        // wrapper is added only when the message does not already contain "font-family".
        if (isDietitian) {  // 營養師回覆訊息顯示為網頁，使其呈現原本格式
            String content;
            WebView wvContent = (WebView)itemView.findViewById(R.id.wvContent);
            if (!message.contains("font-family"))
                content = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>" +
                        "<body bgcolor=\"#f1f3f5\"><font font-family=\"sans-serif\">" + message + "</font></body></html>";
            else
                content = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/></head>" +
                        "<body bgcolor=\"#f1f3f5\">" + message + "</body></html>";
            setCommentContent(wvContent, content);
        } else {
            // 對話框訊息上傳狀態
            ImageView ivMsgUploadStatus = itemView.findViewById(R.id.ivMsgUploadStatus);
            // Pending and failed rows hide the date with INVISIBLE, which keeps its space, until
            // an upload succeeds.
            if (uploadStatus.equals(STATUS_IS_UPLOADING)) {
                ivMsgUploadStatus.setImageResource(R.drawable.sp_reply_sending);
                ivMsgUploadStatus.setVisibility(View.VISIBLE);
                ivMsgUploadStatus.setTag("uploading");
                tvDate.setVisibility(View.INVISIBLE);
            } else if (uploadStatus.equals(STATUS_NOT_UPLOAD)) {
                ivMsgUploadStatus.setImageResource(R.drawable.sp_reply_upload_error);
                ivMsgUploadStatus.setVisibility(View.VISIBLE);
                ivMsgUploadStatus.setTag("error");
                tvDate.setVisibility(View.INVISIBLE);
            } else {
                ivMsgUploadStatus.setVisibility(View.GONE);
                ivMsgUploadStatus.setTag(STATUS_NORMAL);
                tvDate.setVisibility(View.VISIBLE);
            }

            // 對話框內容
            TextView tvContent = itemView.findViewById(R.id.tvMessage);
            tvContent.setText(message);
            tvContent.setVisibility(View.VISIBLE);
            // A copy of the row's index for the click listener, which later resends the question
            // to this same row.
            int finalUpdateStatusPosition = updateStatusPosition;

            ConstraintLayout layoutMessage = itemView.findViewById(R.id.layoutMessage);
            if (layoutMessage != null) {
                layoutMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 失敗訊息改回傳送中狀態
                        if (ivMsgUploadStatus.getTag().toString().equals("error")) {
                            ivMsgUploadStatus.setImageResource(R.drawable.sp_reply_sending);
                            ivMsgUploadStatus.setVisibility(View.VISIBLE);
                            ivMsgUploadStatus.setTag("uploading");
                            SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            String createDate = sdfParser.format(new Date((long)tvDate.getTag()));
                            dbHelper.updateNurseQAStatusByCreateDate(createDate, "1");
                            startSendQuestionService(finalUpdateStatusPosition, message, (long)tvDate.getTag());
                        }
                    }
                });
            }
        }

        // Makes the next layout pass scroll the list to the bottom.
        isAddView = true;
        parent.addView(itemView);
        linearAddViewPosition++;
    }

    /**
     * Records its own child index before appending. A ranking counts as already given when it is
     * non-null, not empty and not "0".
     */
    private void addRatingBar(LinearLayout parent, String ranking){
        LayoutInflater inflater = LayoutInflater.from(this);
        if(inflater == null) return;

        int layout = R.layout.sp_reply_rating_bar;
        View itemView = inflater.inflate(layout, null);
        linearStarViewPosition = linearAddViewPosition;
        boolean isRating = false;
        if (ranking != null && !ranking.equals("") && !ranking.equals("0"))
            isRating = true;
        updateRatingUI(itemView, ranking, isRating);
        isAddView = true;
        parent.addView(itemView);
        linearAddViewPosition++;
    }

    /**
     * Tags the five star buttons 1 to 5 and gives each the same listener. When not yet rated, a
     * tap fills the stars up to the tapped one and asks for confirmation; once rated, a tap only
     * shows a toast. For example, tapping the third star (tag 3) fills indices 0 to 2 and outlines
     * 3 and 4.
     */
    private void updateRatingUI(View itemView, String ranking, final boolean isRating){
        List<ImageButton> buttonList = null;
        try {
            buttonList = new ArrayList<>();
            buttonList.add((ImageButton) itemView.findViewById(R.id.btnStar_1));
            buttonList.add((ImageButton) itemView.findViewById(R.id.btnStar_2));
            buttonList.add((ImageButton) itemView.findViewById(R.id.btnStar_3));
            buttonList.add((ImageButton) itemView.findViewById(R.id.btnStar_4));
            buttonList.add((ImageButton) itemView.findViewById(R.id.btnStar_5));
            final List<ImageButton> list = buttonList;
            View.OnClickListener onSetStarClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRating) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.sp_suggestion_has_been_rating), Toast.LENGTH_SHORT).show();
                    } else {
                        int index = (int) v.getTag();
                        for (int i = 0; i < list.size(); i++) {
                            if (i < index)
                                list.get(i).setImageResource(R.drawable.sp_reply_star_filled);
                            else
                                list.get(i).setImageResource(R.drawable.sp_reply_star_btn);
                        }
                        shownRatingSendDialog(headerServerId, index);
                    }
                }
            };
            // An unrated bar shows outline stars. A rated one fills the first rankingNum stars, so
            // "4" gives four filled stars and one empty. A non-numeric ranking is caught and
            // logged.
            if (ranking == null || ranking.equals("0") || ranking.equals("")) {
                for (int i = 0; i < buttonList.size(); i++) {
                    buttonList.get(i).setImageResource(R.drawable.sp_reply_star_btn);
                    buttonList.get(i).setOnClickListener(onSetStarClickListener);
                    buttonList.get(i).setTag(i+1);
                }
            } else {
                try {
                    int rankingNum = Integer.valueOf(ranking);
                    for (int i = 0; i < buttonList.size(); i++) {
                        buttonList.get(i).setOnClickListener(onSetStarClickListener);
                        buttonList.get(i).setTag(i+1);
                        if (i < rankingNum)
                            buttonList.get(i).setImageResource(R.drawable.sp_reply_star_filled);
                        else
                            buttonList.get(i).setImageResource(R.drawable.sp_reply_star_empty);
                    }
                } catch (Exception e) {
                    Log.d(TAG, "addRatingBar set Button error: " + e.toString());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "updateRatingUI error: " + e.toString());
        }
    }

    /**
     * A modal confirmation that cannot be dismissed by back or outside taps, so exactly one of its
     * two buttons ends it. Send starts the rating upload, and cancel redraws the bar as unrated.
     */
    private void shownRatingSendDialog(final int headerServerId, final int star) {
        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_ios_style);

        TextView tvDialogTitle = (TextView)dialog.findViewById(R.id.tvDialogTitle);
        tvDialogTitle.setVisibility(View.GONE);

        TextView tvDialogMessage = (TextView)dialog.findViewById(R.id.tvDialogMessage);
        tvDialogMessage.setText(R.string.sp_suggestion_send_rating_check);

        TextView btnDialogSend = (TextView)dialog.findViewById(R.id.tvDialogSend);
        btnDialogSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startSetStarRankingService(headerServerId, star);
            }
        });

        TextView btnDialogCancel = (TextView)dialog.findViewById(R.id.tvDialogCancel);
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                View ratingLayout = linearScroll.getChildAt(linearStarViewPosition);
                updateRatingUI(ratingLayout, "", false);
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Renders the reply HTML with JavaScript enabled and a null base URL, in a single-column
     * layout. Link taps go through customWebViewClient.
     */
    private void setCommentContent(WebView wvContent, String content) {
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.setWebViewClient(new customWebViewClient());
        wvContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wvContent.getSettings().setLoadWithOverviewMode(true);
        wvContent.loadDataWithBaseURL(null , content, "text/html", "UTF-8", null);
    }

    /**
     * Works as a two-state toggle: with the editor hidden, a tap opens it with the keyboard; with
     * the editor shown, a tap sends any non-blank text and closes it. Blank or whitespace-only
     * text just closes the editor.
     */
    public void onReplyClick(View v) {
        if (editReply.getVisibility() == View.VISIBLE) { // 發出訊息
            hideSoftKeyboard(this);

            if (!editReply.getText().toString().trim().equals("")) {
                SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                // The create date has one-second resolution and is also the key in uploadingList;
                // the contains check keeps a second send in the same second from adding a
                // duplicate entry.
                String createDate = sdfParser.format(new Date());
                if (!uploadingList.contains(createDate))
                    uploadingList.add(createDate);

                addMessageView(linearScroll, false, userinfo.getUserProfileImgUrl(), userinfo.getUserDisplayName(),
                        createDate, editReply.getText().toString(), STATUS_IS_UPLOADING);

                // The current time is only a fallback. The id normally comes from the new row's
                // date tag, so the stored create date matches the row; the row just added sits at
                // linearAddViewPosition - 1.
                long msgId = new Date().getTime();
                try {
                    View msgLayout = linearScroll.getChildAt(linearAddViewPosition - 1);
                    TextView tvDate = msgLayout.findViewById(R.id.tvDate);
                    msgId = (long) tvDate.getTag();
                } catch (Exception e) {
                    Log.d(TAG, "addMessageView setDate error: " + e.toString());
                }

                // The text is read before updateReplyUI(false) clears the editor.
                startSendQuestionService(linearAddViewPosition - 1, editReply.getText().toString(), msgId);
                updateReplyUI(false);
            } else {
                updateReplyUI(false);
            }
        } else { // 打開鍵盤
            updateReplyUI(true);
        }
    }

    /**
     * Switches the bottom bar between input mode (editor shown and focused, keyboard requested,
     * message icon and label hidden) and idle mode (editor hidden and cleared).
     */
    private void updateReplyUI(boolean isKeyboardVisible) {
        if (isKeyboardVisible) {
            editReply.setVisibility(View.VISIBLE);
            editReply.requestFocus();
            showSoftKeyboard(this, editReply);
            ivMessage.setVisibility(View.GONE);
            tvReply.setVisibility(View.GONE);
            ivReply.setImageResource(R.drawable.sp_reply_send_blue_btn);
        } else {
            editReply.setVisibility(View.GONE);
            editReply.setText("");
            ivMessage.setVisibility(View.VISIBLE);
            tvReply.setVisibility(View.VISIBLE);
            ivReply.setImageResource(R.drawable.sp_reply_send_btn);
        }
    }

    /**
     * Uses the window token of the currently focused view and does nothing when no view has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Requests the keyboard only when some view has focus; updateReplyUI calls requestFocus on the
     * editor before calling this.
     */
    public static void showSoftKeyboard(Activity activity, View input) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (inputManager != null && view != null) {
            inputManager.showSoftInput(input,0);
        }
    }

    /**
     * Links whose URL contains the stored "ShopUrl" preference open ShopActivity and close this
     * screen. Other links go to an ACTION_VIEW intent, and a missing handler is only logged.
     * Returning true means the WebView never navigates on its own.
     */
    private class customWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String shopUrl = PreferenceManager.getDefaultSharedPreferences(SPSuggestion.this).getString("ShopUrl","");
            if (shopUrl != null && url.contains(shopUrl)) {
                Intent intent = new Intent();
                intent.setClass(SPSuggestion.this,ShopActivity.class);
                intent.putExtra("shopUrl",url);
                startActivity(intent);
                finish();
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * questionDate is msgId formatted in the database pattern. When online, the question is stored
     * as uploading ("1") and the service receives the row index, date, text, header and last entry
     * id. When offline, it is stored as not uploaded ("0"), its status is updated to match, the
     * row shows the error icon, and a toast explains the failure.
     */
    private void startSendQuestionService(int uploadPosition, String question, long msgId){
        Log.d("SPSuggestion", "uploadPosition: " + uploadPosition + ", question: " + question);
        ImageView ivMsgUploadStatus;
        SimpleDateFormat sdfParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String questionDate = sdfParser.format(new Date(msgId));
        if (commonfun.haveInternet(this, true)) {
            dbHelper.addNurseQATemp(questionDate, headerIsWeekComment, headerServerId, question, "1");
            Intent intent = new Intent();
            intent.setClass(SPSuggestion.this, SendQuestionService.class);
            intent.putExtra("uploadPosition", uploadPosition);
            intent.putExtra("questionDate", questionDate);
            intent.putExtra("question", question);
            intent.putExtra("headerIsWeekComment", headerIsWeekComment);
            intent.putExtra("headerServerId", String.valueOf(headerServerId));
            intent.putExtra("lastNurseQAId", lastNurseQAId);
            startService(intent);
        } else {
            try {
                dbHelper.addNurseQATemp(questionDate, headerIsWeekComment, headerServerId, question, "0");
                dbHelper.updateNurseQAStatusByCreateDate(questionDate, "0");
                View msgLayout = linearScroll.getChildAt(uploadPosition);
                ivMsgUploadStatus = msgLayout.findViewById(R.id.ivMsgUploadStatus);
                ivMsgUploadStatus.setImageResource(R.drawable.sp_reply_upload_error);
                ivMsgUploadStatus.setTag("error");
            } catch (Exception e) {
                Log.d(TAG, "startSendQuestionService error: " + e.toString());
            }

            Toast.makeText(SPSuggestion.this, getResources().getString(R.string.network_not_stable_try_again_later), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the chosen star count for this header. When offline, the rating bar is redrawn as
     * unrated and a toast is shown, so the user can tap again.
     */
    private void startSetStarRankingService(int headerServerId, int star) {
        if (commonfun.haveInternet(this, true)) {
            Intent intent = new Intent();
            intent.setClass(SPSuggestion.this, SetStarRankingService.class);
            intent.putExtra("serverId", headerServerId);
            intent.putExtra("ranking", star);
            startService(intent);
        } else {
            try {
                View ratingLayout = linearScroll.getChildAt(linearStarViewPosition);
                updateRatingUI(ratingLayout, "", false);
            } catch (Exception e) {
                Log.d(TAG, "startSetStarRankingService error: " + e.toString());
            }
            Toast.makeText(SPSuggestion.this, R.string.network_not_stable_try_again_later, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The OK button leaves the page for codes "4" and "2", or when no rows are shown (position 1);
     * otherwise it only dismisses the dialog. Callers that pass an empty code therefore leave only
     * from an empty thread.
     */
    private void ShowMsgDialog(final String result, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);

        builder.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (result.equals("4") || result.equals("2")  // 沒有會員權限或帳密錯誤，就回上頁
                        || linearAddViewPosition == 1) { // 沒有留言，就離開此頁
                    goToSPMain();
                }
            }
        });

        builder.show();
    }

    /**
     * Disabling the view stops a second tap from repeating the navigation.
     */
    public void onClickTitleBarBack(View v) {
        v.setEnabled(false);
        goToSPMain();
    }

    @Override
    public void onBackPressed() {
        goToSPMain();
    }

    /**
     * finish always runs; the main page is started first only when the screen was opened from a
     * notification.
     */
    private void goToSPMain() {
        // 若是從通知進來，清除原本要進入的頁面，前往營養師主頁
        if ("WghFirebaseMessagingService".equals(fromActivity)) {
            Intent intent = new Intent();
            intent.setClass(this, ClassNameInfo.SPNewMainPageClass);
            startActivity(intent);
        }
        finish();
    }

    /*
	onResume()

	<Activity xml file syntax>
	<LinearLayout
		android:id="@+id/rootLayout" <====
		android:background="@drawable/bg"/>
	*/
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // The height the root layout loses compared with the root view, minus the content area's
        // top, approximates the keyboard height. For example, with a root view of 2000, a layout
        // of 1200 and a content top of 80, the difference of 800 exceeds 80, so the list scrolls
        // by 720 once.
        public void onGlobalLayout() {
            int scaleHeightPx = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            int keyBoardScaleHeightPx = scaleHeightPx - contentViewTop;

            if(scaleHeightPx > contentViewTop){
                if(!isKeyboardShow) {
                    scrollView.scrollBy(0, keyBoardScaleHeightPx);
                    isKeyboardShow = true;
                }
            }else if(isKeyboardShow){
                isKeyboardShow = false;
            }

            // During the initial phase, isAddView stays set, so every layout pass scrolls to the
            // bottom; afterwards, one scroll clears it.
            if (isAddView) {
                if (!isInitScroll)
                    isAddView = false;
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    };

    /**
     * rootLayout is assigned here, so the listener removal in unRegisterReceivers depends on
     * onResume having already run.
     */
    protected void attachKeyboardListeners() {
        rootLayout = findViewById(R.id.rootLayout);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
    }

    /**
     * First step of the sync chain; the ResponseReceiver continues it once the user-info broadcast
     * arrives. When offline, it flags the sync, hides the spinner and shows a dialog with an empty
     * result code.
     */
    private void getUserInfoService() {
        if (commonfun.haveInternet(this, true)) {
            Log.d(TAG, "getUserInfoService");
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), GetUserInfoEncryptedService.class);
            startService(intent);
        } else {
            sp.edit().putBoolean(prefNeedSync, true).apply();
            progressBar.setVisibility(View.GONE);
            ShowMsgDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
        }
    }

    /**
     * Passes the stored last week-comment server version as localVersion; a successful result
     * stores the new version and moves on to the Q&A sync.
     */
    private void syncWeekCommentsService() {
        Log.d(TAG, "syncWeekCommentsService");
        if (commonfun.haveInternet(this, false)) {
            Intent intent = new Intent();
            intent.setClass(this, SyncWeekCommentsService.class);
            intent.putExtra("action", SyncWeekCommentsService);
            intent.putExtra("localVersion", dbHelper.getWeekCommentLastServerVersion());
            startService(intent);
        } else {
            sp.edit().putBoolean(prefNeedSync, true).apply();
            progressBar.setVisibility(View.GONE);
            ShowMsgDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
        }
    }

    /**
     * Passes the stored last Q&A server version as localVersion. When offline, it still rebuilds
     * the list from local data before flagging the sync and showing the dialog.
     */
    private void syncNurseQAService() {
        Log.d(TAG, "syncNurseQAService");
        if (commonfun.haveInternet(this, false)) {
            Intent intent = new Intent();
            intent.setClass(this, SyncNurseQAService.class);
            intent.putExtra("action", SyncNurseQAService);
            intent.putExtra("localVersion", dbHelper.getNurseQALastServerVersion());
            startService(intent);
        } else {
            sp.edit().putBoolean(prefNeedSync, true).apply();
            initSetCommentList(headerIsWeekComment, headerServerId);
            progressBar.setVisibility(View.GONE);
            ShowMsgDialog("", getResources().getString(R.string.network_not_stable_try_again_later));
        }
    }
}
