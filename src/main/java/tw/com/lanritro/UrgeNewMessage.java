/*
 * Compose screen for an urge message: the title-bar button uploads the typed text through one of
 * two services. The screen closes with RESULT_OK once the upload broadcast reports "0". An empty
 * messId sends a new message to the groups in strGroupIdF; any other value posts a reply to that
 * message. The receiver is registered for UploadMsgReplyService in onCreate and removed in
 * onDestroy.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.ActivityNoMenu;

public class UrgeNewMessage extends ActivityNoMenu{
	private ProgressDialog progressDialog;
	/**
	 * Set from the "messId" extra. The send handler calls equals on it, so callers must pass the
	 * extra, empty for a new message.
	 */
	private String strMessid = "";
	private String strGroupIdF = "";
	/** 接收完成時傳送廣播用的 Receiver 元件*/
	private ResponseReceiver receiver;
	/** 完成接收時傳送的廣播 (需要加上目前的 appName )*/
	public static final String UploadMsgReplyService = SoHappyParameter.appName + "_UPLOAD_MSGREPLY_SERVICE";
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean hasTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.urge_newmessage);
		strMessid = getIntent().getStringExtra("messId");
		strGroupIdF = getIntent().getStringExtra("GroupIdF");
		// 設定[Title Bar]的出現方式
		if (hasTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		// 改變 [Title Bar]相關元件的屬性
		TextView txv = (TextView) findViewById(R.id.textView1);
		if (txv != null)
			txv.setText(R.string.strNewMessage);
		Button btn = (Button) findViewById(R.id.btnTitle);		
		if (btn != null) {
			btn.setText(R.string.strSend);
			btn.setVisibility(View.VISIBLE);
		}
		ImageView iv = (ImageView) findViewById(R.id.imgView_title);
		if (iv != null)
			iv.setVisibility(View.INVISIBLE);
		//監聽鍵盤
		 View.OnKeyListener keyListener = new View.OnKeyListener() {    
			  
			  @Override  
			     public boolean onKey(View v, int keyCode, KeyEvent event) {
				
					// The back key on the editor closes the screen on key down and on key up
					// without setting a result, so the caller sees a cancelled result. Returning
					// false also leaves the key to default handling.
					if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_BACK){					    
					    finish();  
					}
					 if( event.getAction() == KeyEvent.ACTION_UP && keyCode== KeyEvent.KEYCODE_BACK){		
						 
						    finish();  
						}
					
					return false;  
			     }  
			        };
		
		 TextView et = (TextView)findViewById(R.id.etMessage);
		 et.setOnKeyListener(keyListener);	 
		 
		// 註冊廣播		
		IntentFilter filter = new IntentFilter(UploadMsgReplyService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);		
		receiver = new ResponseReceiver();
		registerAppReceiver(receiver, filter);//register receiver        
	  }
    private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
    		registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
    	else
    		registerReceiver(r, f);
    }
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	unregisterReceiver(receiver);    	
    }
	  /**
	   * Returns without feedback when offline or when the text is blank after trimming, e.g. "
	   * "; the text itself is sent untrimmed.
	   */
	  public void onClickTitleBarButton(View view) {			
		  if (!commonfun.haveInternet(UrgeNewMessage.this, true))
			  return;	
		  String message = "";
		  TextView txv = (TextView)findViewById(R.id.etMessage);
		  message = String.valueOf(txv.getText());
		  if (message.trim().length()==0)
			  return;
		  progressDialog = ProgressDialog.show(UrgeNewMessage.this, "", getResources().getString(R.string.processing),true);
		  
		  //Call Service
		  Intent intent = new Intent();
		  // Only the new-message service also gets the group list under "groupIdFList".
		  if (strMessid.equals("")){
			  intent.setClass(UrgeNewMessage.this, ClassNameInfo.UgreUploadMyMsgServiceClass);
			  intent.putExtra("messId" ,strMessid);
			  intent.putExtra("message" ,message);
			  intent.putExtra("groupIdFList" ,strGroupIdF);
			  
		  }
		  else{
			  intent.setClass(UrgeNewMessage.this, ClassNameInfo.UgreUplaodMsgReplayServiceClass);
			  intent.putExtra("messId" ,strMessid);
			  intent.putExtra("message" ,message);
			  
		  }
		  startService(intent);	         
	  }
	  /**
	   * RESULT_OK is sent with no data; the caller only checks the code.
	   */
	  private void finishActivity(){
		  setResult(RESULT_OK, null);
		  finish();
	  }
	  /**
	   * Hides the progress dialog on any result. Only "0" closes the screen, so on other results
	   * the typed text stays for another try.
	   */
	  public class ResponseReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(progressDialog.isShowing()){
					progressDialog.cancel();
				}
				String Result = intent.getStringExtra("result");
				if (Result.equals("0")){	
					finishActivity();
				}				
			}
	  }    
	   
}
