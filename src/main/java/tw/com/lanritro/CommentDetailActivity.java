/*
 * Shows a single comment: the author's name and the date come from the launching intent, and the
 * HTML body goes into a WebView. If the intent already carries the body under "Content", it is
 * loaded directly. Otherwise getCommentsService starts a background service, and the receiver
 * waits for its broadcast, parses the returned XML, and shows the text of the first Comment
 * element. The receiver also stores that text through updateCommentData under intServerId. The
 * receiver is registered in onCreate before any fetch starts and is unregistered in onDestroy.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetCommentsService;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;

public class CommentDetailActivity extends Activity
{
	/**
	 * Action that the service's completion broadcast must carry to reach onGetCommentsService.
	 */
	public static final String GetCommentsServiceCode = SoHappyParameter.appName + "_" + "GET_COMMENTS_SERVICE";

	CommonFunction commonfun = new CommonFunction();
	ProgressDialog			progressDialog;

	/**
	 * Id from the "ServerId" extra, or -1 when absent; it is both the id sent to the service and
	 * the database key for storing the fetched body.
	 */
	int intServerId;

	TextView tvDate
			, tvName;
	
	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isLink = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_history_comment_view);
		if(isLink)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView tv = (TextView) findViewById(R.id.textView1);
		if(tv!=null) {
			tv.setText(R.string.meal_history_comment);					
		}
		
		//隐藏标题栏右侧按键
		Button btnRight=(Button)findViewById(R.id.btnTitle);
		if(btnRight!=null)
		{
			btnRight.setVisibility(View.INVISIBLE);
		}
		ImageView ivRight=(ImageView)findViewById(R.id.imgView_title);
		if(ivRight!=null)
		{
			ivRight.setVisibility(View.INVISIBLE);
		}

		//Scale 
		tvName = (TextView)findViewById(R.id.tvName);
		tvDate = (TextView)findViewById(R.id.tvDate);
		webView = (WebView)findViewById(R.id.webview);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		float dw = dm.widthPixels;
		float dh = dm.heightPixels / dm.density;
		// Screen height minus 175 dp, in pixels; for example, 640 dp at density 2 gives 930 px, so
		// the top margin is 93 px and the bottom margin is 62 px.
		double ratio = (dh - 175) * dm.density;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)webView.getLayoutParams();
		lp.setMargins(lp.leftMargin, (int)(ratio / 10), lp.rightMargin, (int)(ratio / 15));
		webView.setLayoutParams(lp);
	
		//Webview setting
		WebSettings webSetting = webView.getSettings();
		// JavaScript is turned on before any content is loaded, whether that content comes from
		// the intent or from the service.
		if(webSetting != null) 
			webSetting.setJavaScriptEnabled(true);
		
		//Fill Content
		Intent intent = getIntent();
		intServerId = intent.getIntExtra("ServerId", -1);
		String displayName = intent.getStringExtra("DisplayName");
		String commentDate = intent.getStringExtra("CommentDate");
		String comment = intent.getStringExtra("Comment");
		String content = intent.getStringExtra("Content");
		
		//Broadcast
		IntentFilter filter = new IntentFilter(GetCommentsServiceCode);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// RECEIVER_NOT_EXPORTED, available from API 33, limits the receiver to broadcasts sent
		// from within this app; older releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(onGetCommentsService, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(onGetCommentsService, filter);

		//Date only, with '/' separators
		int index = commentDate.indexOf(' ');
		// A value shaped like "YYYY-MM-DD hh:mm" becomes "YYYY/MM/DD"; if there is no space, or
		// the space is at index 0, the whole string is kept and only the dashes are replaced.
		if(index > 0)
			commentDate = commentDate.substring(0, index);
		commentDate = commentDate.replace('-', '/');
		
		tvName.setText(displayName);
		tvDate.setText(commentDate);
		// A body passed in with the intent skips the network entirely.
		if(content == null) {
			getCommentsService(intServerId);
		}
		else {
			webView.loadData(content, "text/html; charset=UTF-8", null);
		}
	}
	
	BroadcastReceiver onGetCommentsService= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(progressDialog!=null && progressDialog.isShowing())
	        	progressDialog.cancel();
			
			String result = intent.getStringExtra("result");
			// On any status other than "0", only the dialog is closed; the screen stays open with
			// an empty web view.
			if(result.equals("0"))
			{
				String comments = intent.getStringExtra("comments");
			    try {
			          DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			          try {
			              // DOCTYPE declarations are rejected when the parser supports this
			              // feature, and entity references are not expanded; a parser without the
			              // feature simply skips this setting and parsing continues.
			              dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			          } catch (ParserConfigurationException e) {
			              // parser does not support this feature
			          }
			          dbFactory.setExpandEntityReferences(false);
			          DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			          Document doc = dBuilder.parse(new InputSource(new StringReader(comments)));
			          doc.getDocumentElement().normalize();

			          // Only the first Comments element and its first Comment child are read; if
			          // either is missing, the exception is caught below and the view is left
			          // unchanged.
			          Element elementComments = (Element)doc.getElementsByTagName("Comments").item(0);
			          Node elementComment = elementComments.getElementsByTagName("Comment").item(0);
			          
			          String content = elementComment.getTextContent();                    
			          webView.loadData(content, "text/html; charset=UTF-8", null);
			      
			          //更新该Comment的内容以便下次使用
			          DatabaseHelper dbHelper = DatabaseProvider.getInstance(getApplicationContext()).getDatabaseHelper();
			          // Stores the fetched body so it can later be supplied through the "Content"
			          // extra instead of fetched again.
			          dbHelper.updateCommentData(intServerId, content);
			      } 
				catch (Exception e) {
			            // Any failure while parsing, loading, or storing is only logged.
			            e.printStackTrace();
			      }			
			}
		}
	};
	
	@Override 
	protected void onStop()
	{
		super.onStop();
	
		if(progressDialog!=null && progressDialog.isShowing())
        {
			progressDialog.cancel();
        }		
	}
	
	@Override
	public void onDestroy()
	{
		unregisterReceiver(onGetCommentsService);
		super.onDestroy();
	}
	
	public void getCommentsService(int commentId) 
	{
		// There is no else branch: without a connection, no dialog is shown and no request is
		// made.
		if (commonfun.haveInternet(this, true)) 
		{
			progressDialog = ProgressDialog.show(CommentDetailActivity.this, "", getResources().getString(R.string.processing), true);
			
			Intent intent=new Intent();
			intent.setClass(this, GetCommentsService.class);
			intent.putExtra("commentId", commentId);
			startService(intent);
		}			
	}
}
