/*
 * Shows the user's partners in the current cheering group and that group's details, and lets the
 * user leave the group. onCreate registers ResponseReceiver for GetUrgeFriendService.
 * loadPartnerData then starts GetUrgePartnerService behind a progress dialog, and CallService
 * starts GetUrgeCurrentGroupService and registers another ResponseReceiver for its action. The
 * receiver sends the partner list to the list view and the group result to SetTitle, which writes
 * the has-group flag locally and fills the two title lines, or logs out or opens the member plan.
 * The title-bar button sends a QuitGroup SOAP request on a worker thread.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetUrgeCurrentGroupService;
import com.zendarel.service.GetUrgePartnerService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.UrgePartnerInfoAdapter;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class UrgePartnerListPage extends MainActivity{
	ProgressDialog myDialog;
	/** 接收完成時傳送廣播用的 Receiver 元件*/
	private ResponseReceiver receiver;
	/** 完成接收時傳送的廣播 (需要加上目前的 appName )*/
	public static final String GetUrgeFriendService = SoHappyParameter.appName + "_GET_URGEFRIEDN_SERVICE";
	/**
	 * Set when the partner broadcast arrives, not in onCreate.
	 */
	private ListView mGridMain;
	/** 完成接收時傳送的廣播 (需要加上目前的 appName )*/
	public static final String GetUrgeCurrentGroupService = SoHappyParameter.appName + "_GET_URGECURRENTGROUP_SERVICE";
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        boolean hasTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.urge_partner);
	        // Gets whether requestWindowFeature granted the custom title, and applies the title
	        // layout only in that case.
	        initialTitlebar(hasTitle);
	        //初始化動態註冊廣播接收器
			IntentFilter filter = new IntentFilter(GetUrgeFriendService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			receiver = new ResponseReceiver();
			registerAppReceiver(receiver, filter);//register receiver
	        // The partner list and the group details are requested one after the other and their
	        // broadcasts may arrive in either order; only the partner load shows the progress
	        // dialog.
	        loadPartnerData();
	        CallService();
	    }

	private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(r, f);
	}
	/**
	 * Closes a still-showing progress dialog when the screen stops, e.g. when the settings page
	 * opens over it.
	 */
	@Override
    protected void onStop(){
    	super.onStop();
    	if(myDialog!=null){
    		if (myDialog.isShowing())
    			myDialog.cancel();
    	}
    }
    
    @Override
    public void onDestroy(){    		
		unregisterReceiver(receiver);
		super.onDestroy();
    }
    /**
     * The title-bar button gets the strOutUrge text here; its click runs onExitUrge through
     * onClickTitleBarButton.
     */
    private void initialTitlebar(boolean hasTitle) {
		// 設定[Title Bar]的出現方式
		if (hasTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		// 改變 [Title Bar]相關元件的屬性
		TextView txv = (TextView) findViewById(R.id.textView1);
		if (txv != null)
			txv.setText(R.string.strMyPartner);
		Button btn = (Button) findViewById(R.id.btnTitle);
		if (btn != null)
			btn.setText(R.string.strOutUrge);
		ImageView iv = (ImageView) findViewById(R.id.imgView_title);
		if (iv != null)
			iv.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Function : 呼叫取得夥伴資料的 Service.<br/>
	 * 如果有網路，發出呼叫 Service 的指令。
	 */
	
	public void loadPartnerData(){
		// Offline, neither the dialog nor the request is made, and the list stays empty.
		if(commonfun.haveInternet(UrgePartnerListPage.this, true)){
			myDialog = ProgressDialog.show(UrgePartnerListPage.this, "", getResources().getString(R.string.processing),true);
			Intent intent =new Intent();
			intent.setClass(UrgePartnerListPage.this, GetUrgePartnerService.class);
			startService(intent);
		}
	}
	public void onExitUrge(View view){
		// The call runs off the UI thread, which may not open a connection; the confirmation and a
		// failure are shown back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
			
					if (!commonfun.haveInternet(UrgePartnerListPage.this, true))
						return;		
			
					// The request carries the stored user name as "id" and the stored password as
					// "password".
					SoapObject rpc = new SoapObject("http://tempuri.org/", "QuitGroup");
			
					PropertyInfo pi1= new PropertyInfo();
					pi1.setName("id");
					pi1.setValue(userinfo.getUserName());
					rpc.addProperty(pi1);
			
					PropertyInfo pi2= new PropertyInfo();
					pi2.setName("password");
					pi2.setValue(userinfo.getUserPwd());
					rpc.addProperty(pi2);

					//Create envelope
					SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);		
					envelope.bodyOut= rpc;
					// dotNet makes ksoap2 encode the body the way ASP.NET web services expect. The
					// request object is set both as bodyOut and through setOutputSoapObject.
					envelope.dotNet= true;
					envelope.setOutputSoapObject(rpc);
			
					HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.health-service.example/WebService/Cheering.asmx");
					ht.call("http://tempuri.org/QuitGroup", envelope);
				    // A reply body that is not a SoapObject throws a ClassCastException and lands
				    // in the catch below.
				    SoapObject response= (SoapObject)envelope.bodyIn;
		    
				    String value= response.getProperty("QuitGroupResult").toString();
				    // Only "0" counts as leaving. The local group flag becomes "N" and the status 1 dialog
				    // leads to the settings page. Other results give no feedback; a failed call shows the
				    // network error dialog.
				    if (value.trim().equals("0")){
				    	dbHelper.updateHasGroup(userinfo.getUserId(),"N");
				    	runOnUiThread(new Runnable() {
				    		public void run() {
				    			PopConfirmDialog(getResources().getString(R.string.success_out),1);
				    		}
				    	});
				    }
		    
				}catch(Exception ex){
					// Status 0 gives a dialog whose button only closes it.
					runOnUiThread(new Runnable() {
						public void run() {
							PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again),0);
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Function : Receiver Msg.<br/>
	 * 繼承 BroadcastReceiver 的一個 class，當收到廣播時，會自動呼叫其中的 onReceive 函數。
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {		
			// Both receiver instances run these checks, but each only gets the action of its own
			// filter. The partner branch replaces the list adapter with the "info" list and closes
			// the progress dialog.
			if (intent.getAction().equals(GetUrgeFriendService) ){
				mGridMain = (ListView) findViewById(R.id.gvPartner);
				
				mGridMain.setAdapter(new UrgePartnerInfoAdapter(UrgePartnerListPage.this,
						 intent.getParcelableArrayListExtra("info")));
				
				myDialog.dismiss();
				
			}
			if (intent.getAction().equals(GetUrgeCurrentGroupService) ){
				SetTitle(intent);
			}
		}
		
	}
	
	/**
	 * Sends the leave request at once, with no prompt before it.
	 */
	public void onClickTitleBarButton(View view) {	
		onExitUrge(view);
	}		
	
	/**
	 * The second argument of haveInternet is false here, unlike the other checks. Offline, the
	 * group service is not started and its receiver is not registered; a status 0 dialog says the
	 * group could not be loaded.
	 */
	protected void CallService(){
		if(commonfun.haveInternet(UrgePartnerListPage.this, false)){		
			Intent intent =new Intent();
			intent.setClass(UrgePartnerListPage.this, GetUrgeCurrentGroupService .class);		
			startService(intent);
			//初始化動態註冊廣播接收器
			IntentFilter filter = new IntentFilter(GetUrgeCurrentGroupService);
			filter.addCategory(Intent.CATEGORY_DEFAULT);		
			receiver = new ResponseReceiver();
			registerAppReceiver(receiver, filter);//register receiver
		}else{		
			String msg = getResources().getString(R.string.internet_unstable_cannot_load_cheer_group);
			PopConfirmDialog(msg,0);
		}
	}
	
	public void SetTitle(Intent intent){				
		try{
		// A missing extra makes trim throw a NullPointerException, which the catch below turns
		// into the internet error dialog.
		String Result = intent.getStringExtra("result").trim();
		TextView txvTitle =(TextView) findViewById(R.id.tvUrgeSetInfo);
		TextView txvTitle2 =(TextView) findViewById(R.id.tvUrgeSetInfo2);
		String strGroupNameTitle = "";
		//成功
		if (Result.equals("0")){
			String errMessage = "";
			String groupName = intent.getStringExtra("groupName");
						
			// A group name of "anyType{}" is treated as no group: the flag becomes "N" and only
			// the first line shows the not-joined text.
			if (groupName.trim().equals("anyType{}")){					
				errMessage = getResources().getString(R.string.havenot_join_any_group);					
				//改狀態
				dbHelper.updateHasGroup(userinfo.getUserId(),"N");
				txvTitle.setText(errMessage);
			}
			else{
				String join = getResources().getString(R.string.you_have_join);
				groupName = intent.getStringExtra("groupName").trim();
				String gid = getResources().getString(R.string.groupID);
				strGroupNameTitle = intent.getStringExtra("groupIdF").trim();
				String pwdStr = getResources().getString(R.string.group_password);
				String pwd = intent.getStringExtra("pwd").trim();
				String close = getResources().getString(R.string.down_brackets);
				
				// Otherwise the flag becomes "Y". The first line is the joined text, the name and
				// "」", e.g. name "Runners" ends in "Runners」". The second line joins the id label,
				// groupIdF, the password label, pwd and the closing string.
				dbHelper.updateHasGroup(userinfo.getUserId(),"Y");
				txvTitle.setText(join+groupName +"」");
				txvTitle2.setText(gid+strGroupNameTitle +pwdStr+pwd+close);				
			}
		} 
		else if(Result.equals("2")){
			//狀態2:登出並返回登入頁
			final UserInfo userinfo =  dbHelper.getLoginUserInfo();
			// The user is read before logoutUser so its name can still be passed to login as
			// "name". The dialog cannot be cancelled, so only its button leaves, opening login and
			// finishing this screen.
			dbHelper.logoutUser();
			
			final Intent it = new Intent();
			it.putExtra("name", userinfo.getUserName());
			it.setClass(UrgePartnerListPage.this, login.class);
			AlertDialog.Builder builder  = new AlertDialog.Builder(UrgePartnerListPage.this);
	    	
	    	LayoutInflater aLayoutInflater = LayoutInflater.from(UrgePartnerListPage.this);
	    	View aligmationLayout = aLayoutInflater.inflate(R.layout.center_text_dialog,null);
	    	final TextView txvMsg = (TextView) aligmationLayout.findViewById(R.id.tvMessage);
	    	txvMsg.setText(UrgePartnerListPage.this.getString(R.string.cert_error));
	    	builder.setView(aligmationLayout);
			builder.setPositiveButton(R.string.submit,new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UrgePartnerListPage.this.startActivity(it);
					UrgePartnerListPage.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(false);
			alert.setCancelable(false);
			alert.show();																		
		}
		else if(Result.equals("4")){
			// Result "4" hands over to commonfun.goAndSetMemberPlan and leaves the title lines
			// unchanged.
			commonfun.goAndSetMemberPlan(UrgePartnerListPage.this, true);
			Log.d("UrgeDebug", "UrgePartnerListPage goAndSetMemberPlan");
		}
		else{
			// Any other result shows the unknown-error text in the first line.
			txvTitle.setText(R.string.unknow_error);
		}
		
		}catch(Exception ex){
			// The OK button only closes the alert.
			AlertDialog.Builder builder = new AlertDialog.Builder(UrgePartnerListPage.this);
			builder.setMessage(R.string.internet_error);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {		
				}
			});
			builder.show();			
		}
	}
	
	/**
	 * Status 1 makes the button open UrgeSettingPage after closing the dialog; any other status
	 * only closes it. The dialog cannot be cancelled with back, so the button is the only way out.
	 */
	private void PopConfirmDialog(String txt,final int status){
		// A reply that comes after the screen has closed shows nothing.
		if (isFinishing()) return;
		//Dialog載入固定的Layout
		View aligmationLayout = LayoutInflater.from(
				UrgePartnerListPage.this).inflate(R.layout.urge_groupconfirm, null);
		TextView msg = (TextView) aligmationLayout.findViewById(R.id.cfmMsg);
		msg.setText(txt);
		AlertDialog.Builder builder = new AlertDialog.Builder(UrgePartnerListPage.this);
		
		 if (status ==1){
				builder.setCancelable(false)
				.setNegativeButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								Intent intent = new Intent();
								intent.setClass(UrgePartnerListPage.this, UrgeSettingPage.class);
								startActivity(intent);
							}
						});
			}
			else{
				builder.setCancelable(false)
				.setNegativeButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			}
		 
		AlertDialog alertDialog = builder.create();
		alertDialog.setView(aligmationLayout);
		alertDialog.show();	
	 
	}
	//返回時
	 @Override
	public void onBackPressed(){
			// Back opens the main page and finishes this one, instead of returning to the screen
			// below it.
			Intent intent = new Intent();
			intent.setClass(UrgePartnerListPage.this,ClassNameInfo.MyMainPageClass);
			startActivity(intent);
			finish();
	 }
}
