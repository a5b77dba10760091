package tw.TR;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.com.tianruihealth.R;

import tw.com.lanritro.MyMainPage;
import tw.com.lanritro.ProgramMessageActivity;
import tw.com.lanritro.SPNewMainPage;

/**
 * Main page that adds a program-message button and two unread hints. Each hint is kept current by
 * a local broadcast receiver while the page is in front.
 */
public class TR_MyMainPage extends MyMainPage {
    private Button programMsgBtn;
    private ImageView ivHealthNewsHint;
    private ImageView ivOnlineNewsHint;

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Both receivers are registered on every resume and removed in onPause, so they are live
        // only while this page is showing.
        setIvHealthNewsHint();//滙總未讀內容(註冊廣播器)
        setIvOnlineNewsHint();
    }

    @Override
    protected void initViews(){
        super.initViews();
        programMsgBtn = (Button)findViewById(R.id.programMsgBtn);
        programMsgBtn.setOnClickListener(GoProgramMsg);

        ivHealthNewsHint=(ImageView)findViewById(R.id.ivHealthNewsHint);
        ivOnlineNewsHint=(ImageView)findViewById(R.id.ivOnlineNewsHint);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Unregister failures are only printed, so onPause always finishes and reaches the second
        // receiver.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgramBroadcastReceiver);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mOnlineAdviceBroadcastReceiver);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private View.OnClickListener GoProgramMsg = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // Disabled on tap so that a quick second tap cannot start a second activity.
            view.setEnabled(false);
            Intent intent = new Intent();
            intent.setClass(TR_MyMainPage.this, ProgramMessageActivity.class);
            startActivity(intent);
        }
    };

    /**
     * This receiver only ever shows the hint. It is hidden again only by setIvHealthNewsHint on a
     * later resume.
     */
    private BroadcastReceiver mProgramBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ivHealthNewsHint.setVisibility(View.VISIBLE);
            ivHealthNewsHint.bringToFront();
        }
    };

    private BroadcastReceiver mOnlineAdviceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ivOnlineNewsHint.setVisibility(View.VISIBLE);
            ivOnlineNewsHint.bringToFront();
        }
    };

    private void setIvHealthNewsHint(){
        SharedPreferences settings = getSharedPreferences(ProgramMessageActivity.prefProgramMsgFileName, MODE_PRIVATE);
        boolean hasNews = settings.getBoolean(ProgramMessageActivity.prefProgramMsgHasNews, false);
        int notReadCount = dbHelper.getNotReadCount();
        // The hint shows if the database has unread items or the stored flag is set. Both must be
        // clear for it to hide.
        if(notReadCount > 0 || hasNews){
            ivHealthNewsHint.setVisibility(View.VISIBLE);
            ivHealthNewsHint.bringToFront();
        } else
            ivHealthNewsHint.setVisibility(View.INVISIBLE);

        try{
            LocalBroadcastManager.getInstance(this).registerReceiver(mProgramBroadcastReceiver,
                    new IntentFilter(ProgramMessageActivity.receiveProgramMsgService));
        }
        catch(Exception e){e.printStackTrace();}
    }

    private void setIvOnlineNewsHint(){
        // Mode 0 is MODE_PRIVATE. Unlike the health hint, only the stored flag counts here and
        // there is no database count.
        SharedPreferences settings = getSharedPreferences("prefOnlineAdvice", MODE_PRIVATE);
        boolean hasNews = settings.getBoolean("prefOnlineAdviceHasNews", false);
        if(hasNews){
            ivOnlineNewsHint.setVisibility(View.VISIBLE);
            ivOnlineNewsHint.bringToFront();
        } else
            ivOnlineNewsHint.setVisibility(View.INVISIBLE);

        try{
            LocalBroadcastManager.getInstance(this).registerReceiver(mOnlineAdviceBroadcastReceiver,
                    new IntentFilter(SPNewMainPage.receiveOnlineAdviceMsgService));
        }catch(Exception e){e.printStackTrace();}
    }
}
