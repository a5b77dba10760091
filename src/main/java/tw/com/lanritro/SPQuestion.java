/*
 * Lets the user type a question, sends it to the background SendQuestionService and waits for a
 * broadcast reply. onCreate builds the title bar, prepares a non-cancellable spinner and registers
 * a receiver for this class's action string. The title-bar button starts the service. The receiver
 * hides the spinner and acts on the reply's result code. Code "0" flags the suggestion list for
 * refresh in shared preferences and closes the screen; other codes show a dialog, and for codes
 * "4" and "2" its OK button leads to the main page.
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
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SendQuestionService;
import com.zendarel.utility.ActivityNoMenu;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPQuestion  extends ActivityNoMenu {

	private KProgressHUD progressHUD;
	
	/**
	 * A broadcast with this action reaches onSendQuestionService only while the activity is
	 * between onCreate and onDestroy.
	 */
	public static final String SendQuestionService = SoHappyParameter.appName + "_SED_QUESTION_SERVICE";
	private EditText etContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isMenu = false;
		// requestWindowFeature must come before setContentView; its return value decides whether
		// initTitleBar installs the custom title layout.
		isMenu = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.spquestion);

		try {
			initTitleBar(isMenu);
			// Built once here and shown on each send; it is not cancellable, so the user cannot
			// dismiss it while the reply is pending.
			progressHUD = KProgressHUD.create(this)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .setDimAmount(0.5F)
                    .setCancellable(false);
			
			etContent = (EditText) findViewById(R.id.etcontent);
			
			// Registered here and unregistered in onDestroy, so a reply that arrives after onStop
			// is still handled.
			IntentFilter filter = new IntentFilter(SendQuestionService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			registerReceiver(onSendQuestionService, filter);

		} catch (Exception ex) {
			// A failure anywhere during setup is passed to commonfun.sendErrLog rather than ending
			// onCreate with an exception.
			commonfun.sendErrLog(ex, this,
					"SPQuestion onCreate Exception");
		}
	}
	
	protected void initTitleBar(boolean isMenu){
		// The custom title layout is installed only when the window feature was granted; the title
		// and button lookups below skip their views when they are absent.
		if(isMenu) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_normal_white);   
		TextView textView = (TextView) findViewById(R.id.tvTitleBarTitle);		
		if(textView!=null){  						                       
			textView.setText(R.string.strspquestion);	
			textView.setVisibility(View.VISIBLE);    
        }
		Button button = (Button) findViewById(R.id.btnTitleBarButton);
		if (button != null) {
			button.setTextColor(getResources().getColor(R.color.deep_sky_blue));
			button.setText(R.string.strSend);
			button.setVisibility(View.VISIBLE);
		}
		
		// Unlike the two views above, the back label is used without a null check, so the content
		// must provide tvTitleBarBack.
		TextView tvBack = (TextView) findViewById(R.id.tvTitleBarBack);
		tvBack.setText(R.string.strSPmain);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the spinner when the screen leaves view; if a reply comes later, the
		// receiver's isShowing check finds nothing to dismiss.
		if(progressHUD != null && progressHUD.isShowing()) progressHUD.dismiss();
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(onSendQuestionService);
		
		super.onDestroy();
	}
	
	public void onClickTitleBarBack(View view) {
        // Disabling the view blocks a second tap while finish() takes effect.
        view.setEnabled(false);
		goToSPMain();
	}	
	
	@Override 
    public void onBackPressed() { 
		goToSPMain();
    } 
	
	/**
	 * Both back paths end here. It only finishes, returning to the activity beneath.
	 */
	private void goToSPMain(){		
		finish();
	}

	public void onClickTitleBarButton(View view) {		
		// Empty text sends nothing. Text made only of spaces has a length above zero and is sent.
		if(!(etContent.getText().toString().length() > 0)){
			return;
		}
		SendQuestionService();
	}	
	
	////////////////////////////////////////////////////////////////////////////
	// 傳送問題(Begin)
	////////////////////////////////////////////////////////////////////////////	
	public void onMainClick(View view){
		hideSoftKeyboard(this); 
	}
	
	BroadcastReceiver onSendQuestionService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every reply ends the wait, whatever its code.
			if(progressHUD != null && progressHUD.isShowing()) progressHUD.dismiss();
			
			String result = intent.getStringExtra("result");
			if (result.equals("0")) {
				
				// apply() writes in the background, but the in-memory value is set before the
				// screen finishes.
				getSharedPreferences("prefSPSuggestion", MODE_PRIVATE)
				.edit().putBoolean("prefListNeedRefresh", true).apply();

				goToSPMain();
			} else {
				if (result.equals("4")) {
					// The code is appended in parentheses; for example, "4" shows the plan-expired
					// text followed by "(4)".
					ShowMsgDialog(result, getResources().getString( R.string.plan_expired) + "(" + result + ")");
				} else if (result.equals("2")) {
					ShowMsgDialog(result, getResources().getString( R.string.account_password_error)  + "(" + result + ")");
				} else {
					ShowMsgDialog(result, getResources().getString(R.string.upload_to_server_failed_try_again) + "(" + result + ")");
				}
			}
		}
	};
	
	private void SendQuestionService() {
		
		// The spinner and service start only when commonfun.haveInternet returns true. Otherwise a
		// dialog with an empty code is shown, and its OK button does nothing more.
		if(commonfun.haveInternet(this, true)){
			progressHUD.show();
			
			// Locale.US keeps the timestamp's digits and separators in ASCII whatever the device
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
			String question_date = sdf.format(new Date());
			Intent intent = new Intent();
			intent.setClass(this, SendQuestionService.class);
			intent.putExtra("question", etContent.getText().toString());
			intent.putExtra("questionDate", question_date);
			// All three header and week flags are fixed at "0" on this screen.
			intent.putExtra("headerIsWeekComment", "0");
	        intent.putExtra("headerServerId", "0");
	        intent.putExtra("isWeekComment", "0");
			startService(intent);
		}else{
			ShowMsgDialog("",getResources().getString(R.string.network_not_stable_try_again_later));
		}
	}
	
	/**
	 * Reached from the dialog for codes "4" and "2". It opens the main page class and finishes, so
	 * Back does not return here.
	 */
	private void GoMainPage()
	{
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		
		finish();
	}
	
	/**
	 * index is the reply code. On OK only "4" and "2" navigate; any other code, including the
	 * empty one from the network check, just closes the dialog.
	 */
	private void ShowMsgDialog(final String index,String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if(index.equals("4") || index.equals("2"))
					GoMainPage();
			}
		});		 
		builder.show();
	}
	
	/**
	 * Uses the focused view's window token; with no focused view or no input service it does
	 * nothing.
	 */
	public static void hideSoftKeyboard(Activity activity) { 
	    InputMethodManager inputMethodManager =  (InputMethodManager)  activity.getSystemService(Activity.INPUT_METHOD_SERVICE); 
	    View view = activity.getCurrentFocus();
	    if(inputMethodManager != null && view != null) {
	    	inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	    }
	} 
	////////////////////////////////////////////////////////////////////////////
	// 傳送問題(End)
	////////////////////////////////////////////////////////////////////////////
	
}
