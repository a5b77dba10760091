/*
 * Shows a service provider's page in a WebView and lets the user apply for or cancel that
 * provider's service. onCreate reads the provider's values from the launching intent, prepares the
 * confirmation texts by status and registers two receivers. A confirmed dialog starts
 * ApplySPService or RejectSPService behind a progress dialog, and either receiver's reply goes to
 * spNotificate, which tells SPMainPage through a broadcast on success or shows a toast on failure.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.ApplySPService;
import com.zendarel.service.RejectSPService;
import com.zendarel.utility.ActivityNoMenu;

public class SPApply extends ActivityNoMenu{

	/**
	 * Action names prefixed with the app name; this screen's receivers listen for the first two.
	 */
	public static final String ApplySPService=SoHappyParameter.appName+"_Apply_SP_SERVICE";
	public static final String CancelSPService=SoHappyParameter.appName+"_CANCEL_SP_SERVICE";
	public static final String CheckSPPermission=SoHappyParameter.appName+"_Check_SP_Permission";
	public static final String SetSPSerialNo=SoHappyParameter.appName+"_Set_SP_SerialNo";

	private int customerid;
	private int spid;
	private int status;
	private String spname;
	private String url;
	private boolean openreg;
	
	private WebView webview = null;
	private WebSettings websetting=null;
	private ProgressDialog progressDialog;
	private String strMessage;
	private String strConfirm;
	private String strCancel;

	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
		boolean titileBarExist = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.sp_apply);
		
		Intent int_goal = getIntent();
		
		// getExtras() must be non-null, so the launching intent has to carry extras, as
		// SPMainPage's grid click supplies; a missing int or boolean key reads as 0 or false.
		url=int_goal.getExtras().getString("url");
		customerid=int_goal.getExtras().getInt("customerid");
		spid=int_goal.getExtras().getInt("spid");
		status=int_goal.getExtras().getInt("status");
		spname=int_goal.getExtras().getString("spname");
		openreg=int_goal.getExtras().getBoolean("openreg");

		//啟用指定網址連結的WebView
		//清除 Cache
		webview=(WebView) findViewById(R.id.wvSPApply);
		webview.clearCache(true);

		//再來我們要設定網頁屬性 要使內部的JS環境可以執行我們要將JavaScriptEnable此變數變成可執行的狀態
		websetting=webview.getSettings();
		websetting.setJavaScriptEnabled(true);
		// 縮放比例可調
		websetting.setBuiltInZoomControls(true);

		// Links the page follows to http or https addresses are handed to another app through
		// ACTION_VIEW and not loaded here; any other scheme returns false and stays in this
		// WebView.
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {  
					view.getContext().startActivity(  
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
					return true;  
				} else {  
					return false;  
				}  
			}
		});
		
		//這裡是選擇要顯示的網頁檔
		webview.loadUrl(url);	
		
		if(titileBarExist)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.titlebar);
		}
		
        TextView tvTitle=(TextView)findViewById(R.id.textView1);
		if (tvTitle!=null)
		{
			tvTitle.setText(R.string.strSPExplain);
		}
		
		Button btnTitle=(Button)findViewById(R.id.btnTitle);
		if (btnTitle!=null) 
		{	
			if (openreg)
			{
				// The layout's apply/cancel button is offered where the dialog's texts are prepared.
				findViewById(R.id.btnApplyOrCancel).setVisibility(View.VISIBLE);
				// Status picks the texts: 1201 prepares the cancel question and every other status
				// prepares the apply question, which the confirm dialog later shows.
				if (status==1201)
				{
					// 取消申請
					btnTitle.setText(R.string.strSPCancel);
					strMessage=getResources().getString(R.string.are_you_sure_to_cancel)+spname+getResources().getString(R.string.online_teaching_service);
					strConfirm=getResources().getString(R.string.yes);
					strCancel=getResources().getString(R.string.no);
					btnTitle.setVisibility(View.INVISIBLE);
				}
				else
				{
					// 申請服務 未申請(1200)、拒絕申請(1202)
					btnTitle.setText(R.string.strSPApply);
					strMessage=getResources().getString(R.string.you_have_read_treaty);
					strConfirm=getResources().getString(R.string.submit);
					strCancel=getResources().getString(R.string.strCancel);
					btnTitle.setVisibility(View.VISIBLE);
				}	
			}
			else btnTitle.setVisibility(View.INVISIBLE);
			
			// Whatever the branches chose, the title button ends invisible here.
			btnTitle.setVisibility(Button.INVISIBLE);
		}
		
		ImageView imgTitle=(ImageView)findViewById(R.id.imgView_title);
		if (imgTitle!=null) imgTitle.setVisibility(View.INVISIBLE);	
		
		IntentFilter getSPService=new IntentFilter(ApplySPService);
		IntentFilter cancelSPService=new IntentFilter(CancelSPService);
		
		getSPService.addCategory(Intent.CATEGORY_DEFAULT);
		cancelSPService.addCategory(Intent.CATEGORY_DEFAULT);
		
		// Each registerReceiver here is paired with an unregisterReceiver in onDestroy, so replies
		// are only heard while this screen exists.
		registerReceiver(onApplySPService,getSPService);
		registerReceiver(onCancelSPService,cancelSPService);
	}
	
 	public void onDestroy(){
 		super.onDestroy(); 		
 		unregisterReceiver(onApplySPService);
 		unregisterReceiver(onCancelSPService);
 		if(progressDialog!=null && progressDialog.isShowing())
 			progressDialog.dismiss();
 	}
 	
 	/**
 	 * Both receivers do the same work: close the progress dialog shown when the service started
 	 * and pass the boolean "ok" extra to spNotificate.
 	 */
 	BroadcastReceiver onApplySPService=new BroadcastReceiver()
 	{
 		public void onReceive(Context context,Intent intent)
 		{
 			if(progressDialog!=null && progressDialog.isShowing())
 				progressDialog.cancel();
 			
 			boolean bRet=intent.getExtras().getBoolean("ok");
 			spNotificate(bRet);
 		}
 	};
 	
 	BroadcastReceiver onCancelSPService=new BroadcastReceiver()
 	{
 		public void onReceive(Context context,Intent intent)
 		{
 			if(progressDialog!=null && progressDialog.isShowing())
 				progressDialog.cancel();
 			
 			boolean bRet=intent.getExtras().getBoolean("ok");
 			spNotificate(bRet);
 		}
 	};   
 	
 	/**
 	 * The status sent is the one this screen was opened with, before the change; for example a
 	 * cancel started from 1201 sends 1201, and SPMainPage then shows its cancel message. On
 	 * failure the screen stays open.
 	 */
 	public void spNotificate(boolean bRet)
 	{
		if (bRet)
		{
			Intent intSPNotification = new Intent();
			intSPNotification.setAction(SPMainPage.SPNotification);
			intSPNotification.addCategory(Intent.CATEGORY_DEFAULT);
			intSPNotification.putExtra("spname", spname);
			intSPNotification.putExtra("status", status);
			sendBroadcast(intSPNotification);
			finish();
		}
		else
			Toast.makeText(SPApply.this, getResources().getString(R.string.operate_failed_try_again_later), Toast.LENGTH_SHORT).show();				
 	}

	/**
	 * Has the public View signature that Android's layout onClick attribute calls; it only opens
	 * the confirmation dialog.
	 */
	public void onClickTitleBarButton(View v)
	{
		showConfirmApplyOrCancelSPDialog();
	}
	
	private void showConfirmApplyOrCancelSPDialog()
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(SPApply.this);
		builder.setTitle("")
		.setCancelable(false)
		.setPositiveButton(strConfirm, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Only 1201 cancels and only 1200 or 1202 apply; any other status leaves the
				// confirm button doing nothing.
				if(status==1201){
					rejectSPService();
				} else if(status==1200 || status==1202){
					applySPService();
				}
			}
		})
		.setNegativeButton(strCancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		
		AlertDialog dialog = builder.create();
		LayoutInflater factory = LayoutInflater.from(SPApply.this);
		final View textEntryView = factory.inflate(R.layout.center_text_dialog, null);
		
		TextView tvMessage=(TextView)textEntryView.findViewById(R.id.tvMessage);
		tvMessage.setText(strMessage);
		
		dialog.setView(textEntryView);
		dialog.show();
	}	
	
	public void applySPService()
	{
		Intent intApplySPService=new Intent();
		// ApplySPService here names the imported service class, not this class's action string of
		// the same name, since a class literal takes a type.
		intApplySPService.setClass(SPApply.this, ApplySPService.class);
		intApplySPService.putExtra("customerid", customerid);
		intApplySPService.putExtra("spid", spid);
		startService(intApplySPService);
		// Shown after the service starts and cancelled by a receiver when the reply arrives;
		// onDestroy dismisses it if it is still showing.
		progressDialog= ProgressDialog.show(this,"",getResources().getString(R.string.processing), true);
	}  	
	
	public void rejectSPService()
	{
		Intent intRejectSPService=new Intent();
		intRejectSPService.setClass(SPApply.this, RejectSPService.class);
		intRejectSPService.putExtra("customerid", customerid);
		intRejectSPService.putExtra("spid", spid);
		startService(intRejectSPService);
		progressDialog= ProgressDialog.show(this,"",getResources().getString(R.string.processing), true);
	} 	
	
	/**
	 * Opens SPTreaty with the provider name, using the same View signature as a layout onClick
	 * handler.
	 */
	public void onClick(View v)
	{
		Intent intSPTreaty = new Intent();
		intSPTreaty.setClass(SPApply.this,SPTreaty.class);
		intSPTreaty.putExtra("spname", spname);
		startActivity(intSPTreaty);
	}
}
