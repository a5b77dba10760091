/*
 * Shows one urge message passed in as the "msgData" extra, with its sender, avatar, age, text and
 * mark and reply counts, and lists the replies to it. onCreate registers ResponseReceiver for
 * GetUrgeMessageReplyService. SetData then fills the header, and loadMessageReplyData starts the
 * reply service behind a progress dialog. On a "0" result the receiver stores the replies it got
 * in the local database, then rebuilds the list from the database for this message id and
 * mGroupIdF; the dialog is dismissed on any result. The title-bar button opens UrgeNewMessage for
 * a result, and RESULT_OK raises the reply count by one and reloads.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.UrgeMessageReplyInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.UrgeMessageReplyInfo;
import tw.com.meldarix.wghserieslibrary.entity.UrgeRecentlyMsgInfo;

public class UrgeMessageReplyPage extends ActivityNoMenu {	

	/**
	 * Message shown by the page, read from the "msgData" extra in onCreate. SetData, the receiver
	 * and the title-bar button all call methods on it, so the caller must supply it.
	 */
	UrgeRecentlyMsgInfo msgdata;	
	ProgressDialog myDialog;
	public static ListView mGridMain;
	private List<UrgeRecentlyMsgInfo> listUrgeRecentlyMsgInfo = new ArrayList<UrgeRecentlyMsgInfo>();
	/**
	 * Group filter for the database query of replies; onCreate replaces this default with the
	 * "GroupIdF" extra.
	 */
	String mGroupIdF = "";
	
	/** 接收完成時傳送廣播用的 Receiver 元件*/
	private ResponseReceiver receiver;
	/** 完成接收時傳送的廣播 (需要加上目前的 appName )*/
	public static final String GetUrgeMessageReplyService = SoHappyParameter.appName + "_GET_URGEMESSAGEREPLY_SERVICE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content; the custom title
		// layout is applied only if the feature was granted.
		boolean hasTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.urge_msgreply);
		msgdata = getIntent().getParcelableExtra("msgData");
		mGroupIdF = getIntent().getStringExtra("GroupIdF");
		// 設定[Title Bar]的出現方式
		if (hasTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		// 改變 [Title Bar]相關元件的屬性
		TextView txv = (TextView) findViewById(R.id.textView1);
		if (txv != null)
			txv.setText(R.string.strMessageReply);
		Button btn = (Button) findViewById(R.id.btnTitle);
		if (btn != null) {
			btn.setText(R.string.strReply);
			btn.setVisibility(View.VISIBLE);
		}
		ImageView iv = (ImageView) findViewById(R.id.imgView_title);
		if (iv != null)
			iv.setVisibility(View.INVISIBLE);
		
		// The receiver is registered before the service is started below, so the result broadcast
		// of the first load has a listener.
		IntentFilter filter = new IntentFilter(GetUrgeMessageReplyService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);		
		receiver = new ResponseReceiver();
		registerAppReceiver(receiver, filter);//register receiver
		SetData();
		loadMessageReplyData(msgdata);
	}

	/**
	 * From Android 13 (API 33) the receiver is registered as not exported, so broadcasts from
	 * other apps do not reach it; older releases lack that flag and use the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver r, IntentFilter f) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(r, f, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(r, f);
	}
	/**
	 * Fills the header from msgdata. It runs again after a reply is posted, so the raised reply
	 * count is shown.
	 */
	public void SetData(){
		UrgeRecentlyMsgInfo msgdata1 = msgdata;
		//頭像
		ImageView imgView = (ImageView) findViewById(R.id.ivAvatar);
		imgView.setImageResource(R.drawable.pic_mug_shot2);
		//取得網路圖片
		try{
			// The file name is the part of the URL after the last "/", e.g. "a/b/face.png" gives
			// "face.png". A URL with no "/" is used whole. A null, empty or default-image URL maps
			// to the placeholder name.
			String imageFile = "";
			String strUrl =  msgdata1.getProfileImgUrl();
			if (strUrl == null || strUrl.isEmpty() || strUrl.contains("expert_default_image"))
                imageFile="pic_mug_shot";
            else
            	imageFile =strUrl.substring(strUrl.lastIndexOf("/") + 1, strUrl.length());
			// Placeholder names skip loading, so the default drawable set above stays; it also
			// stays when the bitmap is null or loading throws.
			if (!imageFile.contains("pic_mug_shot")) {
				Bitmap bm1 = commonfun.loadBitmap(UrgeMessageReplyPage.this,imageFile,80);
				if (bm1 != null)
						imgView.setImageBitmap(bm1);
			}					
		}catch(Exception ex){
			ex.printStackTrace();
		}
		//發送者名稱
		TextView maintitle = (TextView) findViewById(R.id.tvName);
		maintitle.setText(msgdata1.getSenderName());
		
		//時間區間
		setDateTime(msgdata1);
		
		//留言內容
		setContent(msgdata1);
		
		//用戶贊
		ImageView ivGood = (ImageView) findViewById(R.id.ivGood);						
		// Each of the three icons takes its "_g" image when its count is above zero and its "_f"
		// image otherwise; clearing the click listener leaves tapping with no action on this page.
		if (msgdata1.getMark1Count()>0)
			ivGood.setImageResource(R.drawable.icon_hand_good_g);
		else
			ivGood.setImageResource(R.drawable.icon_hand_good_f);
		ivGood.setOnClickListener(null);
		
		//用戶噓
		ImageView ivBad = (ImageView) findViewById(R.id.ivBad);
		if (msgdata1.getMark3Count()>0)
			ivBad.setImageResource(R.drawable.icon_hand_bad_g);
		else							
			ivBad.setImageResource(R.drawable.icon_hand_bad_f);
		ivBad.setOnClickListener(null);
		
		//回複
		ImageView ivReply = (ImageView) findViewById(R.id.ivReply);					
		if (msgdata1.getRelayCount()>0)
			ivReply.setImageResource(R.drawable.icon_message_g);
		else
			ivReply.setImageResource(R.drawable.icon_message_f);
		ivReply.setOnClickListener(null);
		
		//數量
		TextView tvGoodCount = (TextView) findViewById(R.id.tvGoodCount);	
		tvGoodCount.setText(String.valueOf(msgdata1.getMark1Count()));
		
		TextView tvBadCount = (TextView) findViewById(R.id.tvBadCount);	
		tvBadCount.setText(String.valueOf(msgdata1.getMark3Count()));
		
		TextView tvReplyCount = (TextView) findViewById(R.id.tvReplyCount);	
		tvReplyCount.setText(String.valueOf(msgdata1.getRelayCount()));
	}
	/**
	 * Only with a connection: it shows an indeterminate progress dialog and starts the reply
	 * service. The message id goes as text under "msid", and the value stored in the database for
	 * that id goes under "LastUpdated". Offline, neither the dialog nor the request is made, so
	 * the list stays as it was.
	 */
	public void loadMessageReplyData(UrgeRecentlyMsgInfo data){
		if(commonfun.haveInternet(UrgeMessageReplyPage.this, true)){
			myDialog = ProgressDialog.show(UrgeMessageReplyPage.this, "", getResources().getString(R.string.processing),true);
			listUrgeRecentlyMsgInfo.add(data);
			Intent intent =new Intent();
			String strMsg = String.valueOf(data.getMessId());
			intent.putExtra("msid",strMsg);
			String strLastUpdated = dbHelper.getUrgeMessageReplyLastUpdated(strMsg);
			intent.putExtra("LastUpdated", strLastUpdated);
			intent.setClass(UrgeMessageReplyPage.this, ClassNameInfo.GetUrgeMsgReplyServiceClass);
			startService(intent);
		}
	}
	
	/**
	 * The scrolling movement method lets message text longer than the view be scrolled inside it.
	 */
	protected void setContent(UrgeRecentlyMsgInfo data){
		TextView txv = (TextView)findViewById(R.id.tvContent);
		String strContent = data.getMessage();
		txv.setText(strContent);
		//增加滑動效果
		txv.setMovementMethod(new ScrollingMovementMethod());
	}
	
	/**
	 * Shows the creation date as the difference to now computed by GetDateTimeUtil, wrapped in
	 * parentheses.
	 */
	protected void setDateTime(UrgeRecentlyMsgInfo data){
		TextView txv = (TextView)findViewById(R.id.tvMinutesAgo);
		String strCurrentCompareTime = data.getCreateDate();
		GetDateTimeUtil getDateTimeUtil = new GetDateTimeUtil(); 
		String strDiff = getDateTimeUtil.compareCurrentTime(strCurrentCompareTime,UrgeMessageReplyPage.this);
		txv.setText("("+strDiff+")");		
	}
	
	/**
	 * Function : Receiver Msg.<br/>
	 * 繼承 BroadcastReceiver 的一個 class，當收到廣播時，會自動呼叫其中的 onReceive 函數。
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The list view is looked up on each broadcast, so mGridMain is set before
			// setListAdapter runs.
			mGridMain = (ListView) findViewById(R.id.gvMsgReply);
			/**
			 * 比較接收到的結果字串，如果是 "0"，表示讀取成功，反之
			 */
			String strResult = intent.getStringExtra("result").trim();
			if (strResult.equals("0")){
				String lastUpdate = intent.getStringExtra("LastUpdate");
				List<UrgeMessageReplyInfo> listItems = intent.getParcelableArrayListExtra("info");
				// A missing "info" list skips storing, but the list is still rebuilt from the
				// database. Each reply is saved under the current message id together with this
				// broadcast's "LastUpdate" value.
				if (listItems !=null){
					for(int i=0; i< listItems.size();i++){
						UrgeMessageReplyInfo data = listItems.get(i);
						String messid = msgdata.getMessId() +"";
						dbHelper.updateUrgeMessageReplyInfo(messid,data,lastUpdate);
					}
				}
				// 先取得資料庫中現有的資料
				String strMsgid = msgdata.getMessId() +"";
				// The list shows the database rows, not only this broadcast, so replies stored by
				// earlier loads appear too, filtered by mGroupIdF.
				List<Parcelable> dbListItems = (dbHelper.getUrgeMessageReplyInfos(strMsgid,mGroupIdF));
				setListAdapter(dbListItems);
			}

			// 關閉讀取中畫面
			myDialog.dismiss();
		}
		
	}
	
	/**
	 * 使用 Adapter 的方式進行內容的設定。
	 */
	protected void setListAdapter(List<Parcelable> listitems){
        /* 載入gridmainAdapter */
        UrgeMessageReplyInfoAdapter gridmainAdapter = new UrgeMessageReplyInfoAdapter(UrgeMessageReplyPage.this,listitems);
        mGridMain.setAdapter(gridmainAdapter);
	}

	/**
	 * Sends messId as a non-empty string and no GroupIdF, so UrgeNewMessage takes its reply path;
	 * request code 1 is matched in onActivityResult.
	 */
	public void onClickTitleBarButton(View view) {	
		Intent intent = new Intent();
		intent.putExtra("messId", String.valueOf(msgdata.getMessId()));
		intent.setClass(UrgeMessageReplyPage.this, UrgeNewMessage.class);
		
		startActivityForResult(intent,1);
	}
	@Override 
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1 with RESULT_OK counts as a posted reply. The count is raised locally,
		// e.g. 3 becomes 4, before the header is redrawn and replies are fetched again. A
		// cancelled or backed-out compose changes nothing.
		if (requestCode == 1) {

			if(resultCode == RESULT_OK){

				msgdata.setRelayCount(msgdata.getRelayCount()+1);
				SetData();
				loadMessageReplyData(msgdata);
		 
			}
			
		}

	}
	 
	@Override
	public void onDestroy(){
		unregisterReceiver(receiver);
		super.onDestroy();
	}			
	
}
