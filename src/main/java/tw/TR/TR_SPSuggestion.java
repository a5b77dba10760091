/*
 * Shows one message passed in through the launching Intent's extras: a header with avatar, name
 * label, phone and date, the message body as HTML in a WebView, and a serial label built from
 * commentid. onCreate reads every extra once and fills the views. It also stores NeedFeed and
 * commentid, which onBackPressed later uses to open SPQuestionnaire instead of closing. Link taps
 * inside the WebView go to ShopActivity, and this screen then finishes. onCalling dials whatever
 * number tvPhone currently shows.
 */
package tw.TR;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.ActivityNoMenu;

import java.io.IOException;
import java.text.SimpleDateFormat;

import tw.com.lanritro.SPQuestionnaire;
import tw.com.lanritro.ShopActivity;

public class TR_SPSuggestion extends ActivityNoMenu
{
	private TextView tvBG, tvSPName, tvCommentDate, tvPhone, tvCommentId;
	private WebView wvComment;
	private ImageView ivAvatar;

	/**
	 * Read at the end of onCreate from the "commentid" int extra; used for the serial label and
	 * passed as a string to SPQuestionnaire when back is pressed.
	 */
	private int commentid;
	/**
	 * Holds the "NeedFeed" extra from onCreate; onBackPressed compares it with "1" to decide where
	 * back goes.
	 */
	private String NeedFeed;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The custom title feature has to be requested before setContentView; whether it was
		// granted decides if the titlebar layout is installed after the content is set.
		boolean y = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.tr_spsuggestion);
		if (y)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);	
		
		//Title
		TextView tvTitle = (TextView)findViewById(R.id.textView1);
		// Each title view is null-checked because it may be absent from the window; text is set
		// but all three end up hidden, so the bar shows no title.
		if(tvTitle != null){
			tvTitle.setText(R.string.strSPSuggestion);
			tvTitle.setVisibility(View.INVISIBLE);
		}	
		
		Button btnTitle=(Button)findViewById(R.id.btnTitle);
		if(btnTitle != null){
			btnTitle.setText(R.string.strReply);			
			btnTitle.setVisibility(View.INVISIBLE);			
		}
		ImageView imgTitle = (ImageView) findViewById(R.id.imgView_title);
		if (imgTitle != null) {
			imgTitle.setVisibility(View.INVISIBLE);
		}
		
        ivAvatar = (ImageView)findViewById(R.id.ivAvatar);
        tvSPName = (TextView)findViewById(R.id.tvSPName);
        tvPhone = (TextView)findViewById(R.id.tvPhone);
        tvCommentDate = (TextView)findViewById(R.id.tvCommentDate);
        tvBG = (TextView)findViewById(R.id.tvBG);
        tvCommentId = (TextView)findViewById(R.id.tvCommentId);
         
        wvComment=(WebView)findViewById(R.id.wvComment);
        wvComment.getSettings().setJavaScriptEnabled(true);

    	// Only the last path segment of the image URL is kept, e.g. ".../img/u12.jpg" becomes
    	// "u12.jpg"; a missing or empty extra falls back to the name pic_mug_shot.
    	String profileimgurl = getIntent().getExtras().getString("profileimgurl");
    	if (profileimgurl == null || profileimgurl.isEmpty()) {
    		profileimgurl = "pic_mug_shot";
    	}
    	else
    		profileimgurl = profileimgurl.substring(profileimgurl.lastIndexOf("/") + 1, profileimgurl.length());
    	
       	// load local image and display
    	if (profileimgurl.contains("pic_mug_shot")) {
			// Any name containing pic_mug_shot shows the bundled placeholder drawable instead of a
			// loaded file.
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.pic_mug_shot2);   		
    		ivAvatar.setImageBitmap(bmp);
    	}
    	else {
				try {
					// An IOException from loadBitmap leaves the avatar as the layout set it, apart
					// from the printed stack trace.
					ivAvatar.setImageBitmap(commonfun.loadBitmap(this, profileimgurl, 85));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		
		String spname = getIntent().getExtras().getString("spname");
		tvPhone.setText(getIntent().getExtras().getString("phone"));
		String isnews = getIntent().getExtras().getString("isnews");
		String isQA = getIntent().getExtras().getString("isQA");
		NeedFeed = getIntent().getExtras().getString("NeedFeed");
        // The header label is picked in order: isnews "1" shows health news, else isQA "1" shows
        // question and answer, else it shows a reminder. All three show the txdate extra as the
        // date. equals is called on both extras, so both are expected in the Intent.
        if(isnews.equals("1"))
        {
        	String tx_date = getIntent().getExtras().getString("txdate");
			tvSPName.setText(getResources().getString(R.string.healthy_news));
			tvCommentDate.setText(tx_date);
        }
        else if(isQA.equals("1"))
        {
        	String tx_date = getIntent().getExtras().getString("txdate");
			tvSPName.setText(getResources().getString(R.string.question_answer));
			tvCommentDate.setText(tx_date);
        }
        else
        {
			String tx_date = getIntent().getExtras().getString("txdate");
			
			String cmt_date = getIntent().getExtras().getString("commentdate");
			java.util.Date send_date = CommonFunction.getBeforeAfterDate(cmt_date, 6);
			SimpleDateFormat SDF = new SimpleDateFormat("MM/dd");
			String prime_date = cmt_date.substring(
					cmt_date.indexOf("/") + 1,
					cmt_date.length());
			
			tvSPName.setText(getResources().getString(R.string.reminding));
			tvCommentDate.setText(tx_date);
        }
        
        // If tvBG has a background, it is drawn at alpha 160 of 255 so content behind shows
        // through.
        if (tvBG.getBackground() != null)
        	tvBG.getBackground().setAlpha(160); 
		// The comment extra is wrapped in a minimal HTML page that declares UTF-8, then loaded
		// with a null base URL.
		String download_Script = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>";
		download_Script += getIntent().getExtras().getString("comment");		
		download_Script += "</body></html>";
		
		//////ZoomIn & ZoomOut, Tablet use landScale mode
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the comment starts at 200 percent scale.
			wvComment.setInitialScale(200);    // ZoomIn & ZoomOut
		}
		
		// Installed before loading so that any link navigation from the comment reaches
		// customWebViewClient.
		wvComment.setWebViewClient(new customWebViewClient());
		
		wvComment.loadDataWithBaseURL(null, download_Script, "text/html", "UTF-8", null);
		
		commentid = getIntent().getExtras().getInt("commentid");

        // Question-and-answer items put "A" before the number, e.g. commentid 57 shows the prefix
        // followed by A57; other items show the prefix followed by 57.
        if (isQA.equals("1"))
        	tvCommentId.setText("查詢序號：A" + String.valueOf(commentid));
        else
        	tvCommentId.setText("查詢序號：" + String.valueOf(commentid));
	}
	
	public void onCalling(View view){
		try {
			String phoneNumber = tvPhone.getText().toString()
					.replaceAll("-", "");
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel://" + phoneNumber));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// With NeedFeed "1", back opens SPQuestionnaire with commentid as a string extra and
		// leaves this activity on the stack; any other value gives normal back behaviour.
		if(NeedFeed.equals("1"))
		{
			Intent myIntent = new Intent();
			myIntent.setClass(this, SPQuestionnaire.class);
			
			myIntent.putExtra("commentid", Integer.toString(commentid));
			startActivity(myIntent);
		}
		else
		{
			// call original onBackPressed() 
			super.onBackPressed();
		}
	}
		
	/**
	 * Every URL the comment page navigates to is opened in ShopActivity under the "shopUrl" extra,
	 * and this activity finishes, so back from the shop does not return here.
	 */
	private class customWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Intent fpIntent = new Intent();
			fpIntent.setClass(TR_SPSuggestion.this, ShopActivity.class);
			fpIntent.putExtra("shopUrl", url);
			startActivity(fpIntent);
			TR_SPSuggestion.this.finish();
			return false;
		}
	}
}
