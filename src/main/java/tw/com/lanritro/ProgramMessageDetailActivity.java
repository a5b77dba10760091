/*
 * Shows one program message as HTML in a WebView, picked by the server id in the launching intent,
 * and marks it read in the local database. The title-bar button deletes the message after
 * confirmation and closes the screen. Links tapped in the message are handed to another app
 * instead of loading in place.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

public class ProgramMessageDetailActivity extends MainActivity{
    /**
     * Server id from the serverId extra, or -1 when the intent or the extra is missing. It is used
     * for the content lookup, the read mark and the deletion.
     */
    private int serverId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isHaveCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_program_message_detail);
        initTitleBar(isHaveCustomTitle);

        WebView webView = findViewById(R.id.webView);
        Intent intent = getIntent();
        if(intent != null){
            serverId = intent.getIntExtra("serverId",-1);
        }else{
            serverId = -1;
        }
        String content = dbHelper.getMsgContentByMsgId(serverId);

        setContent(webView, content);
        // The read mark is written after the content is handed to the WebView. The list screen
        // reloads from the database on resume, so the change shows there on return.
        dbHelper.updateRead(serverId);
    }

    private void setContent(WebView webView, String content){
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Installs the client that sends link taps out of the WebView.
        webView.setWebViewClient(new customWebViewClient());
        // The HTML comes from the database as a string, not from a URL, so it is loaded with no
        // base URL.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    private void initTitleBar(boolean isHaveCustomTitle){
        if (isHaveCustomTitle == true)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.titlebar_new);
        TextView title = findViewById(R.id.textView1);
        if (title != null)
            title.setText(R.string.program_message_content);
        Button btn = findViewById(R.id.btnTitle);
        if (btn != null) {
            // Unlike the list screen, where the right title button is hidden, here it stays
            // visible and is relabelled as delete.
            btn.setText(R.string.delete);
        }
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
     * Finishing returns to the screen that opened this one, unlike the list screen, which starts
     * its target explicitly.
     */
    public void goToHistoryList(View v) {
        finish();
    }

    public void onClickTitleBarButton(View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.program_message_delete_confirm);
        builder.setNegativeButton(R.string.strCancel, null);
        builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the local record is changed here, and finish then returns to the previous
                // screen.
                dbHelper.updateMsgStatusByServerId(serverId);
                finish();
            }
        });
        builder.create().show();
    }

    private class customWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                view.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
    }
}
