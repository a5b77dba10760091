/*
 * Shows a points rule page in a WebView, with the page URL fetched through a started service.
 * onCreate registers a non-exported receiver for the get_rule_url_service action and then starts
 * GetRuleURLService. The receiver either loads the returned URL or, for the literal placeholder
 * value, shows a blocking dialog that leads to PointDetailActivity. Leaving by back or by the
 * title-bar arrow starts PointDetailActivity and ends this screen.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.service.GetRuleURLService;

public class PointUseTermActivity extends Activity {
	
	/**
	 * Action the reply broadcast must carry. It shares its name with the imported service class,
	 * but GetRuleURLService.class below still names the class, because a class literal takes a
	 * type name.
	 */
	public static final String GetRuleURLService = "get_rule_url_service";
	private WebView wvPointUseTerms;
	private WebSettings webSettings;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView. It returns false when the
		// custom title is unavailable, and then titlebar_new is not applied.
		boolean isHaveCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.point_use_term);
		if(isHaveCustomTitle == true)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		setActionBar();
		
		IntentFilter intentFilter= new IntentFilter(PointUseTermActivity.GetRuleURLService);
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		// The receiver is registered before the service starts so the reply is not missed; as
		// non-exported, it gets no broadcasts from other apps.
		ContextCompat.registerReceiver(this, onGetRuleURLService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		
		wvPointUseTerms = (WebView)findViewById(R.id.wv_point_use_terms);
		webSettings = wvPointUseTerms.getSettings();
		webSettings.setBuiltInZoomControls(true);
		
		callGetRuleURLService();
	}
	
	/**
	 * Reuses the shared title bar: it hides the right button and the chart slot, turns the list
	 * slot into a back arrow with its inner button hidden, and sets the points title.
	 */
	public void setActionBar() {
		Button btn = (Button) findViewById(R.id.btnTitle);
		if (btn != null) {
			btn.setVisibility(View.INVISIBLE);
		}
		RelativeLayout btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);

		if (btnlist != null) {
			btnlist.setVisibility(View.VISIBLE);
			btnlist.setBackgroundResource(R.drawable.arrow_left);
			Button btn_list = (Button) findViewById(R.id.btn_list);
			btn_list.setVisibility(View.INVISIBLE);
		}
		RelativeLayout btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
		if (btnchart != null) {
			btnchart.setVisibility(View.INVISIBLE);
		}
		TextView title = (TextView) findViewById(R.id.textView1);
		if (title != null) {
			title.setText(R.string.point_title);
		}
	}
	
	/**
	 * Takes a View so it can act as a layout onClick handler; it behaves exactly like back.
	 */
	public void goToHistoryList(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Starts PointDetailActivity explicitly and finishes, rather than just popping back to the
		// screen that opened this one.
		Intent intent = new Intent();
		intent.setClass(PointUseTermActivity.this,
				PointDetailActivity.class);
		startActivity(intent);
		finish();
	}



	/**服務SERVICE**/
	/**召喚GetRuleURL服務**/
	private void callGetRuleURLService() {
		Intent intent = new Intent(PointUseTermActivity.this, GetRuleURLService.class);
		startService(intent);
	}
	/**接收GetRuleURL服務**/
	BroadcastReceiver onGetRuleURLService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PointUseTermActivity.GetRuleURLService)==true){				
				String result = intent.getStringExtra("result");
				if(result.equals("0") == true){
					String PointURL = intent.getStringExtra("PointURL");
					// The literal anyType{} is treated as no page. The dialog cannot be closed by
					// tapping outside or by back, and its button opens PointDetailActivity without
					// finishing this activity.
					if(PointURL.equals("anyType{}")==true){
				    	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(PointUseTermActivity.this);

			    		int closeId = R.string.submit;
			    		int closeMsg = R.string.no_rules;
						MyAlertDialog.setMessage(closeMsg);
				        MyAlertDialog.setPositiveButton(closeId, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(PointUseTermActivity.this, PointDetailActivity.class);
								startActivity(intent);
							}
						});
				        AlertDialog ad = MyAlertDialog.create();
						ad.setCanceledOnTouchOutside(false);
						ad.setCancelable(false);
						ad.show();				
					}
					else
					{
						wvPointUseTerms.loadUrl(PointURL);
					}
			
					
				}
				else
					Log.d("PointUseTerm", "GetRuleURLService 未知錯誤("+result+")");

			}
		}
		

	};
	

}
