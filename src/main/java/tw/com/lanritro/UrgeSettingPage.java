/*
 * An Android screen where the logged-in user creates or joins a group and sees the groups already
 * on record. Each time the screen resumes, CallService shows a progress dialog and starts
 * GetGroupListService. Broadcasts with that service's action reach ResponseReceiver, which parses
 * the XML group list into UrgeGroup objects and stores them through dbHelper. It then reloads
 * listUrgeGroup from the database and rebuilds the list adapter. Create, join and quit each send a
 * SOAP request on a worker thread, show the reply in PopConfirmDialog and then call CallService
 * again to refresh the list.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.service.GetGroupListService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SPTabSwitcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.UrgeGroup;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class UrgeSettingPage extends MainActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Values for currentStatus: 1 while the create panel is attached, 2 while the join panel is;
	 * it starts at IS_SETUP because onCreate detaches the join panel.
	 */
	private final int IS_SETUP=1,IS_JOIN=2;;
	public final int Done_COLOR = 0xFF827041,Up_COLOR=0xFF000000;
	/**
	 * Shared by CallService (shows it), ResponseReceiver and onStop (cancel it); a new dialog
	 * replaces it whenever the old one is no longer showing.
	 */
	private ProgressDialog progressDialog;
	private ResponseReceiver receiver;
	private int currentStatus = IS_SETUP;
	Button btnLeft,btnRight;
	ListView lvGroupAdded;
	View vGroupAdded;
	private SPTabSwitcher tabSwitcher;
	/**
	 * Replaced as a whole by ResponseReceiver with database rows. setAdapter and the row click
	 * listener both read this same list, so a row position maps straight to its group. It starts
	 * empty, so setAdapter keeps the section hidden until data arrives.
	 */
	List<UrgeGroup> listUrgeGroup = new ArrayList<UrgeGroup> ();
	private RelativeLayout rlSetUpArea,rlJoinArea;
	private TextView tvCreateUrgeJoin,tvCreateUrgeSet;
	private LinearLayout llUrgeSetting;
	/**
	 * Same value as Up_COLOR, 0xFF000000 in ARGB, used for the selected tab's text; nonfcous_color
	 * is used for the other tab.
	 */
	public final int fcous_color = -16777216;
	public final int nonfcous_color = -7109537;
	/**
	 * Tab index 0 shows the create panel and index 1 the join panel; any other index is ignored.
	 */
	SPTabSwitcher.OnItemClickLisener onItemClickLisener = new SPTabSwitcher.OnItemClickLisener(){
		@Override
		public void onItemClickLisener(View v,int index) {
			switch(index){
			case 0:
				onClickSetUp(v);
				break;
			case 1:
				
				onClickJoin(v);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; its result decides below whether
		// the custom title layout is applied.
		boolean hasFeature = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_setting);
		try {
			Intent lastintet = getIntent();
			// Only whether the "msg" extra exists matters, not its value; the dialog gets 0, so
			// its button only closes it.
			String s = lastintet.getStringExtra("msg");
			if(s!=null){
				Resources res=getResources();
				PopConfirmDialog(res.getString(R.string.you_havenot_set_group),0);
			}
			
			// Under a Thai locale the create and join button texts are set to 15dp.
			if(Locale.getDefault().getLanguage().equals("th")){
				Button btnCreate = (Button)findViewById(R.id.btnCreate);
				btnCreate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			}
			if(Locale.getDefault().getLanguage().equals("th")){
				Button btnCreate = (Button)findViewById(R.id.btnJoin);
				btnCreate.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
			}
			// title to custom--------------
			if (hasFeature) {
				// The custom title bar is installed only when not in landscape.
				if (orient != Configuration.ORIENTATION_LANDSCAPE) {
						getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
							R.layout.titlebar);
				}
			}
			TextView abText = (TextView) findViewById(R.id.textView1); 
			if(abText!=null){
				abText.setText(R.string.strUrgeSetting); 
			}
			// The shared title bar's button and image are hidden on this screen.
			final Button btnSave=(Button)findViewById(R.id.btnTitle);
			if(btnSave!=null){
				btnSave.setText(R.string.strSave); 
				btnSave.setVisibility(Button.INVISIBLE);
			}
			ImageView imgview =(ImageView)findViewById(R.id.imgView_title);
			if(imgview!=null){
				imgview.setVisibility(ImageView.INVISIBLE);
			}
			btnLeft = (Button)findViewById(R.id.bt_left);
			btnRight = (Button)findViewById(R.id.bt_right);
			if(btnRight != null){
				// The right tab starts unselected, matching the look setRightButton gives the left
				// tab.
				btnRight.setBackgroundDrawable(null);
			}
			vGroupAdded = findViewById(R.id.llGroupAdded);
			// The added-groups section stays hidden until setAdapter finds at least one group.
			vGroupAdded.setVisibility(View.INVISIBLE);
			lvGroupAdded = (ListView)findViewById(R.id.lvGroupAdded);
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position indexes listUrgeGroup, the list the adapter was built from; the
					// group's id, name, password and create date go to the group page as extras.
					UrgeGroup urgeGroup = listUrgeGroup.get(position);
					Intent intent =  new Intent();
					intent.putExtra("GroupIdF", urgeGroup.GroupIdF);
					intent.putExtra("GroupName", urgeGroup.GroupName);
					intent.putExtra("Pwd", urgeGroup.Pwd);
					intent.putExtra("CreateDate", urgeGroup.CreateDate);
					
					intent.setClass(UrgeSettingPage.this, ClassNameInfo.UrgNewMainPageClass);
					
					startActivity(intent);
				}
			};
			lvGroupAdded.setOnItemClickListener(onItemClickListener);
			llUrgeSetting = (LinearLayout)findViewById(R.id.llUrgeSetting);
			rlSetUpArea = (RelativeLayout)findViewById(R.id.rlSetUpArea);
			rlJoinArea = (RelativeLayout)findViewById(R.id.rlJoinArea);	
			tvCreateUrgeSet = (TextView)findViewById(R.id.tvCreateUrgeSet);
			tvCreateUrgeJoin = (TextView)findViewById(R.id.tvCreateUrgeJoin);
			// The join panel and its caption are detached rather than hidden. onClickSetUp and
			// onClickJoin test whether a panel is attached through findViewById, and the fields
			// keep the references needed to attach it again.
			if(llUrgeSetting != null){
				llUrgeSetting.removeView(rlJoinArea);
				llUrgeSetting.removeView(tvCreateUrgeJoin);
			}
			receiver = new ResponseReceiver();
	        IntentFilter filter = null;
	        // Only broadcasts carrying this action and the default category reach the receiver,
	        // and RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
	        filter = new IntentFilter(GetGroupListService.GetGroupList_Service);
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
		catch (Exception ex) {
			commonfun.sendErrLog(ex, UrgeSettingPage.this, "UrgeSettingPage onCreate Exception");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the group list on every resume, including when returning from a group's page.
		CallService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A dialog left open when the screen stops is cancelled; the next onResume shows a fresh
		// one.
		if(progressDialog!=null){
			if(progressDialog.isShowing()){
				progressDialog.cancel();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	/**
	 * Without a connection a toast is shown and no service or progress dialog starts. A dialog
	 * already showing is reused instead of stacking a second one. The stored last-updated value
	 * goes to the service as the LastUpdated extra.
	 */
	protected void CallService() {
		if(commonfun.haveInternet(UrgeSettingPage.this, false)){
			if(progressDialog==null)
				this.progressDialog = ProgressDialog.show(this, "",  getResources().getString(R.string.processing), true);
			else if(!progressDialog.isShowing()){
				this.progressDialog = ProgressDialog.show(this, "",  getResources().getString(R.string.processing), true);
			}
			Intent intnet = new Intent();
			String sLastUpd = dbHelper.getUrgeGroupLastUpdated();
			intnet.putExtra("LastUpdated", sLastUpd);
			intnet.setClass(UrgeSettingPage.this, GetGroupListService.class);
			this.startService(intnet);
		}else{
			Toast.makeText(this, R.string.not_connet_internet_try_again,Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Acts on the trimmed "result" extra. "0" does nothing. "2" logs the user out and forces a
	 * dialog whose only button opens the login screen. "4" calls goAndSetMemberPlan, and any other
	 * value is ignored.
	 */
	public void SetTitle(Intent it) {
		if(it!=null){
			String result = it.getStringExtra("result").trim();
			if(result.equals("0")){
			}else if(result.equals("2")){
					// The user is read before logoutUser so the user name is still available to
					// prefill the login screen.
					UserInfo user=dbHelper.getLoginUserInfo();
					dbHelper.logoutUser();
					final Intent it1 = new Intent();
					it1.putExtra("name",user.getUserName());
					it1.setClass(UrgeSettingPage.this, login.class);
					AlertDialog.Builder alertdialog = new AlertDialog.Builder(UrgeSettingPage.this);
				    LayoutInflater inflater = (LayoutInflater)UrgeSettingPage.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		            View layout = inflater.inflate(R.layout.center_text_dialog, null);
		            TextView tvMsg = (TextView)layout.findViewById(R.id.tvMessage);
		            tvMsg.setText(getString(R.string.cert_error));
		            alertdialog.setView(layout);
					alertdialog.setPositiveButton(R.string.submit,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									UrgeSettingPage.this.startActivity(it1);
									UrgeSettingPage.this.finish();
								}
							});
					AlertDialog dlg = alertdialog.create();
					// The dialog cannot be dismissed by tapping outside or by back, so its button
					// is the only way out, and that button ends this screen.
					dlg.setCanceledOnTouchOutside(false);
					dlg.setCancelable(false);
					dlg.show();
				} else if (result.equals("4")) {
					commonfun.goAndSetMemberPlan(UrgeSettingPage.this,true);
				} 
		}
	}

	public void onCreateUrge(View view) {
		// The call runs off the UI thread, which may not open a connection; its reply and a
		// failure are shown back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// An empty group name returns without any message or request.
					if(GetEditText(R.id.etUrgeName).length() == 0){
						return;
					}
					if(!commonfun.haveInternet(UrgeSettingPage.this, true))
						return;
					// Sends CreateGroupV2 with the account's user name and password plus the typed
					// group name.
					SoapObject rpc = new SoapObject("http://tempuri.org/", "CreateGroupV2");
					PropertyInfo proid = new PropertyInfo();
					proid.setName("id");
					proid.setValue(userinfo.getUserName());
					rpc.addProperty(proid);
					PropertyInfo propwd = new PropertyInfo();
					propwd.setName("password");
					propwd.setValue(userinfo.getUserPwd());
					rpc.addProperty(propwd);
					PropertyInfo proGuname = new PropertyInfo();
					proGuname.setName("groupName");
					proGuname.setValue(GetEditText(R.id.etUrgeName) );
					rpc.addProperty(proGuname);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					// dotNet makes ksoap2 encode the parameters the way an ASP.NET service
					// expects.
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
					HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Cheering.asmx");
					ht.call("http://tempuri.org/CreateGroupV2", envelope);
					final SoapObject result = (SoapObject) envelope.bodyIn;
					// The reply code is read from the "CreateGroupV2Result" property, trimmed and
					// compared as text.
					final String s = result.getProperty("CreateGroupV2"+"Result").toString().trim();
					runOnUiThread(new Runnable() {
						public void run() {
							try{
						 	   if (s.equals("0")) {
						 		  // On "0" the message is built from the typed name and the
						 		  // groupIdF and pwd returned. Passing 1 makes its OK button
						 		  // rebuild the list. The group flag is then set to "Y" locally,
						 		  // the field is cleared and the keyboard is hidden.
						 		  PopConfirmDialog(getResources().getString(R.string.you_have_set)+GetEditText(R.id.etUrgeName)+getResources().getString(R.string.group_please_groupID)+result.getProperty("groupIdF").toString().trim()+getResources().getString(R.string.and_password)+result.getProperty("pwd").toString()+getResources().getString(R.string.provide_to_your_friend),1);
						 		  dbHelper.updateHasGroup(userinfo.getUserId(),"Y");
						 		  EditText etName = (EditText)findViewById(R.id.etUrgeName);
						 		  etName.setText("");
						 		  InputMethodManager imm=(InputMethodManager)getSystemService(
					                      Context.INPUT_METHOD_SERVICE);
						 		  imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
						 		}else if(s.equals("2")){
						 		}else if(s.equals("3")){
						 			PopConfirmDialog(getResources().getString(R.string.name_already_exists),0);
						 		}else if(s.equals("4")){
						 		}
						 		// The list is refreshed after any reply code, not just success.
						 		CallService();
							}catch(Exception ex){
								// Also reached if a property used in the success message is
								// missing from the reply.
								PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again),0);
							}
						}
					});
				}catch(Exception ex){
					runOnUiThread(new Runnable() {
						public void run() {
							PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again),0);
						}
					});
				}
			}
		}).start();
	}
	public void onJoinUrge(View view) {
		// The call runs off the UI thread, which may not open a connection; its reply and a
		// failure are shown back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Both the group code and the group password must be non-empty, or nothing is
					// sent and no message is shown.
					if(GetEditText(R.id.etUrgeCode).length() == 0 || GetEditText(R.id.etUrgePwd).length() == 0){
						return;
					}
					if(!commonfun.haveInternet(UrgeSettingPage.this, true))
						return;
					SoapObject rpc = new SoapObject("http://tempuri.org/", "JoinGroupV2");
					PropertyInfo proid = new PropertyInfo();
					proid.setName("id");
					proid.setValue(userinfo.getUserName());
					rpc.addProperty(proid);
					PropertyInfo propwd = new PropertyInfo();
					propwd.setName("password");
					propwd.setValue(userinfo.getUserPwd());
					rpc.addProperty(propwd);
					PropertyInfo procode = new PropertyInfo();
					procode.setName("groupIdF");
					procode.setValue(GetEditText(R.id.etUrgeCode));
					rpc.addProperty(procode);
					PropertyInfo proGuPwd = new PropertyInfo();
					proGuPwd.setName("pwd");
					proGuPwd.setValue(GetEditText(R.id.etUrgePwd) );
					rpc.addProperty(proGuPwd);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
					HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Cheering.asmx");
					ht.call("http://tempuri.org/JoinGroupV2", envelope);
					final SoapObject result = (SoapObject) envelope.bodyIn;
					final String s = result.getProperty("JoinGroupV2"+"Result").toString().trim();
					runOnUiThread(new Runnable() {
						public void run() {
							try{
						 		// "0" shows the joined group's name from the reply and clears both
						 		// fields. "2" and "4" show nothing, and any other code shows the
						 		// join-failed message.
						 		if(s.equals("0")){
						 			String sgroupName = result.getProperty("groupName").toString();
						 			PopConfirmDialog(getResources().getString(R.string.you_have_been)+sgroupName+getResources().getString(R.string.groupmember_feel_free_to_use_function),1);
						 			EditText etCode = (EditText)findViewById(R.id.etUrgeCode);
						 			EditText etPwd = (EditText)findViewById(R.id.etUrgePwd);
						 			etCode.setText("");
						 			etPwd.setText("");
						 			InputMethodManager imm=(InputMethodManager)getSystemService(
					                      Context.INPUT_METHOD_SERVICE);
						 			imm.hideSoftInputFromWindow(etPwd.getWindowToken(), 0);
						 		}else if(s.equals("2")){
						 		}else if(s.equals("4")){
						 		}else{
						 			PopConfirmDialog(getResources().getString(R.string.failed_to_join_group_check_groupID_password),0);
	 			
						 		}
						 		CallService();
							}catch(Exception ex){
								PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again),0);
							}
						}
					});
				}catch(Exception ex){
					runOnUiThread(new Runnable() {
						public void run() {
							PopConfirmDialog(getResources().getString(R.string.internet_error_please_try_again),0);
						}
					});
				}
			}
		}).start();
	}
	public void onExitUrge(View view) {
		// The call runs off the UI thread, which may not open a connection; its reply and a
		// failure are shown back on it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// QuitGroup sends only the account's user name and password, with no group
					// identifier.
					if(!commonfun.haveInternet(UrgeSettingPage.this, true))
						return;
					SoapObject rpc = new SoapObject("http://tempuri.org/", "QuitGroup");
					PropertyInfo proid = new PropertyInfo();
					proid.setName("id");
					proid.setValue(userinfo.getUserName());
					rpc.addProperty(proid);
					PropertyInfo propwd = new PropertyInfo();
					propwd.setName("password");
					propwd.setValue(userinfo.getUserPwd());
					rpc.addProperty(propwd);
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					envelope.dotNet = true;
					envelope.setOutputSoapObject(rpc);
					HttpTransportGolden ht = new HttpTransportGolden("https://cloud1.service.example/WebService/Cheering.asmx");
					ht.call("http://tempuri.org/QuitGroup", envelope);
					SoapObject result = (SoapObject) envelope.bodyIn;
					final String s = result.getProperty("QuitGroupResult").toString().trim();
					runOnUiThread(new Runnable() {
						public void run() {
					 		// Only "0" shows a message and sets the local group flag to "N"; every
					 		// code still refreshes the list.
					 		if(s.equals("0")){
					 			PopConfirmDialog(getResources().getString(R.string.success_out),0);
					 			dbHelper.updateHasGroup(userinfo.getUserId(),"N");
					 		}else if(s.equals("2")){
					 		}else if(s.equals("4")){
					 		}else{
					 		}
					 		CallService();
						}
					});
				}catch(Exception ex){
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
	 * The field must be in the attached view tree, since findViewById does not search a detached
	 * panel.
	 */
	private String GetEditText(int id){
		EditText textbox = (EditText) findViewById(id);
		return textbox.getText().toString(); 
	}
	/**
	 * With iGotoAdded 1 the OK button also calls setAdapter; any other value only closes the
	 * dialog. The dialog is not cancelable, so the button is the only way to dismiss it.
	 */
	private void PopConfirmDialog(String msg,int iGotoAdded){
		// A reply that comes after the screen has closed shows nothing.
		if (isFinishing()) return;
		LayoutInflater inflater = LayoutInflater.from(this);  
		View viewFAQdlg = inflater.inflate(R.layout.urge_groupconfirm,null);
		TextView tvMsg=(TextView)viewFAQdlg.findViewById(R.id.cfmMsg);
		tvMsg.setText(msg);
		AlertDialog alertdlg = null;
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		if(iGotoAdded==1){
			alertBuilder.setCancelable(false)
			.setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	       	 	public void onClick(DialogInterface dialog, int id) {
	       		dialog.cancel();
	       		setAdapter();
	       		}
	       	});
		}
		else{
			alertBuilder.setCancelable(false)
			.setNegativeButton(R.string.submit, new DialogInterface.OnClickListener() {
	       	 	public void onClick(DialogInterface dialog, int id) {
	       		dialog.cancel();
	       		}
	       	});
		}
		
		alertdlg = alertBuilder.create(); 
		alertdlg.setView(viewFAQdlg);
		alertdlg.show();
	}
	/**
	 * findViewById returning null means the create panel is detached. It and its caption are then
	 * appended to llUrgeSetting, and the join pair is removed if attached.
	 */
	public void onClickSetUp(View v){
		currentStatus = IS_SETUP;
		setLeftButton();
		if(findViewById(R.id.rlSetUpArea)==null){
			llUrgeSetting.addView(rlSetUpArea);
			llUrgeSetting.addView(tvCreateUrgeSet);
			rlSetUpArea.clearFocus();
		}
		if(findViewById(R.id.rlJoinArea)!=null){
			llUrgeSetting.removeView(rlJoinArea);
			llUrgeSetting.removeView(tvCreateUrgeJoin);
		}
	}
	public void onClickJoin(View v){
		currentStatus = IS_JOIN;
		setRightButton();
		// The join panel is attached and made visible only when absent, so repeated taps do not
		// add it twice.
		if(findViewById(R.id.rlJoinArea)==null){
			llUrgeSetting.addView(rlJoinArea);
			llUrgeSetting.addView(tvCreateUrgeJoin);
			rlJoinArea.setVisibility(View.VISIBLE);
		}
		if(findViewById(R.id.rlSetUpArea)!=null){
			llUrgeSetting.removeView(rlSetUpArea);
			llUrgeSetting.removeView(tvCreateUrgeSet);
		}
	}

	/**
	 * The selected tab gets the tabswitcher_short background and fcous_color text; the other tab
	 * loses its background and takes nonfcous_color.
	 */
	private void setLeftButton(){
		btnLeft.setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft.setTextColor(this.fcous_color);
		btnRight.setBackgroundDrawable(null);
		btnRight.setTextColor(this.nonfcous_color);
	}
	private void setRightButton(){
		btnLeft.setBackgroundDrawable(null);
		btnLeft.setTextColor(this.nonfcous_color);
		btnRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight.setTextColor(this.fcous_color);
	}
	// 覆寫Android系統按鍵，避免使用者回上一頁
	@Override
	public void onBackPressed() {
		// The main page is opened and this screen finished, so back never returns to an earlier
		// screen here.
		Intent it = new Intent();
		it.setClass(UrgeSettingPage.this, ClassNameInfo.MyMainPageClass);
		startActivity(it);
		finish();
		return;
	}
	/**
	 * Every broadcast closes the progress dialog first. Only result "0" parses and stores the XML.
	 * Any other result, or any parse failure, falls through to reloading what the database already
	 * holds.
	 */
	public class ResponseReceiver extends BroadcastReceiver 
	{
		public void onReceive(Context context, Intent intent) 
		{		
			if(progressDialog!=null){
				if(progressDialog.isShowing()){
					progressDialog.cancel();
				}
			}
			String sServiceResult = intent.getStringExtra("result").trim();
			if(sServiceResult.equals("0")){
				try{
					// The LastUpdate extra is stored on every UrgeGroup of this batch.
					String sLastUpd = intent.getStringExtra("LastUpdate");
					String sXMLGroupInfo = intent.getStringExtra("groupList");
					Document doc = DocumentHelper.parseText(sXMLGroupInfo);
					 //取得根節點的內容
					Element root = doc.getRootElement();
					// Each GroupList child of the root becomes one group. For example, a child
					// whose MemberCount text is "3" gives an UrgeGroup with MemberCount 3, shown
					// later as "(3)".
					List<Element> listGroupList = root
						.elements("GroupList");
	
						String GroupIdF, Pwd, GroupName, CreateDate, JoinState,LastUpdated;
						int MemberCount;
						List<UrgeGroup> list = new ArrayList<UrgeGroup>();
						UrgeGroup bi;
						for (Element person : listGroupList) {
							GroupName = person.element("GroupName").getText();
							Pwd = person.element("Pwd").getText();
							CreateDate = person.element("CreateDate").getText();
							GroupIdF = person.element("GroupIdF").getText();
							JoinState = person.element("JoinState").getText();
							MemberCount = Integer.parseInt(person.element("MemberCount").getText());
							bi = new UrgeGroup(GroupIdF, GroupName, Pwd,
								CreateDate, JoinState,MemberCount,sLastUpd);
							list.add(bi);
						}
	                    // The batch is written only after every entry has parsed, so one malformed
	                    // entry leaves the database unchanged.
	                    dbHelper.updateUrgeGroupInfo(list);
				}catch (Exception ex) {
				}
			}
			// The list is reread from the database in every case, so stored groups still show when
			// the service result is not "0".
			listUrgeGroup = dbHelper.getUrgeGroupInfos();
			setAdapter();
		}
	}
	private void setAdapter(){
		// An empty list hides the section and leaves the old adapter in place; otherwise a new
		// adapter is built over listUrgeGroup.
		if(listUrgeGroup.size() == 0){
			vGroupAdded.setVisibility(View.INVISIBLE);
		}else{
			vGroupAdded.setVisibility(View.VISIBLE);
			ListItemAdapter listItemAdapter = new ListItemAdapter(UrgeSettingPage.this,R.layout.urge_added_item, listUrgeGroup);
			lvGroupAdded.setAdapter(listItemAdapter);
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Page changes trigger nothing; tabs are switched through onItemClickLisener, onClickSetUp and
	 * onClickJoin.
	 */
	@Override
	public void onPageSelected(int index) {
	}
	/**
	 * Renders one group per row as its name and its member count in parentheses.
	 */
	private class ListItemAdapter extends ArrayAdapter<UrgeGroup>{  
        int layoutResourceID;  
        List<UrgeGroup> listItems;  
  
        public ListItemAdapter(Context context,  
                int layoutResourceID, List<UrgeGroup> listItems) {  
            super(context, layoutResourceID, listItems);  
            this.layoutResourceID = layoutResourceID;  
            this.listItems = listItems;  
        }  
          
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) { 
            // A fresh row is inflated on every call; convertView is not reused.
            View v = getLayoutInflater().inflate(layoutResourceID, parent, false);  
  
            TextView tvName = (TextView) v.findViewById(R.id.tvName);
            
            UrgeGroup bik = listItems.get(position);
            String sName = bik.GroupName;  
            TextView tvCount = (TextView) v.findViewById(R.id.tvCount);
            tvCount.setText("("+bik.MemberCount+")");
            tvName.setText(sName);
            return v;  
  
        }  
    } 
	
}
