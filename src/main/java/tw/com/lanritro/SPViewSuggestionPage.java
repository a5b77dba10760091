/*
 * Shows a pull-to-refresh list of week comments fetched through GetWeekCommentsService. onCreate
 * registers ResponseReceiver for the service's broadcast action, shows a progress dialog and
 * starts the service. The receiver passes the returned XML to setWeekCommentsInfo, which rebuilds
 * listSPViewSuggestionInfo with one bitmap per entry and installs a new adapter through
 * loadComments. Pulling the list runs GetDataTask, which waits a second and then starts the
 * service again. Tapping an entry opens SPSuggestion with that entry's fields as extras, and the
 * receiver stays registered until onDestroy because results arrive asynchronously.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.zendarel.service.GetWeekCommentsService;
import com.zendarel.utility.MainListActivity;
import com.zendarel.utility.PullToRefreshListView;
import com.zendarel.utility.PullToRefreshListView.OnRefreshListener;
import com.zendarel.utility.SPViewSuggestionAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import tw.com.meldarix.wghserieslibrary.entity.SPViewSuggestionInfo;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class SPViewSuggestionPage extends MainListActivity {


	/**
	 * Broadcast action the receiver filters on, prefixed with SoHappyParameter.appName; the filter
	 * qualifies it with the class name because the imported service class has the same simple
	 * name.
	 */
	public static final String GetWeekCommentsService = SoHappyParameter.appName + "_GET_WEEK_COMMENTS_SERVICE";

	private ResponseReceiver receiver ;
	/**
	 * Backing list for the adapter; setWeekCommentsInfo clears and refills this same list rather
	 * than replacing it.
	 */
	private List<SPViewSuggestionInfo> listSPViewSuggestionInfo = new ArrayList();
	/**
	 * Only created when haveInternet passes in onCreate, so it can still be null when the receiver
	 * runs.
	 */
	private ProgressDialog progressDialog ;

	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and its result decides whether the
		// custom title layout is installed.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pull_to_refresh_sp);
		
		if ( customTitleSupported ) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_refresh);
		}
		TextView tvTitle = (TextView) findViewById(R.id.textView1);
		if (tvTitle != null) {
			tvTitle.setText(R.string.strSPSuggestion);
		}
		
		// The save button, refresh button and icon of the shared title layout are hidden, because
		// this page refreshes through the pull gesture.
		Button bn = (Button) findViewById(R.id.btnTitle);
		if (bn != null) {	
			bn.setText(R.string.strSave);
			bn.setVisibility(Button.INVISIBLE);
		}
		Button bnRefresh = (Button) findViewById(R.id.btnRefreshTitle);
		if (bnRefresh != null) {
			bnRefresh.setText("更新");
			bnRefresh.setVisibility(Button.INVISIBLE);
		}
		
		ImageView imgView = (ImageView) findViewById(R.id.imgView_title);
		if (imgView != null) {
			imgView.setVisibility(ImageView.INVISIBLE);
		}
			
		// Set a listener to be invoked when the list should be refreshed.
		((PullToRefreshListView) getListView()).setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		
		((PullToRefreshListView) getListView()).setDivider(null);
		((PullToRefreshListView) getListView()).setDividerHeight(0);
		

		IntentFilter filter = new IntentFilter(SPViewSuggestionPage.GetWeekCommentsService) ;
		filter.addCategory(Intent.CATEGORY_DEFAULT) ;
		receiver = new ResponseReceiver() ;
		// Registered before the service is started so the first result is not missed; onDestroy
		// unregisters it.
		registerReceiver(receiver, filter) ;
		
		if ( commonfun.haveInternet(this, true) ) {
			// The dialog appears only when haveInternet passes; the receiver cancels it on any
			// result.
			progressDialog = ProgressDialog.show(this, "", "處理中...", true);
		}
		// getSPCommentsService repeats the connectivity check, so with no connection neither the
		// dialog nor the request happens.
		getSPCommentsService();
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			// Any failure here, including a failed cast of the item, is shown as an alert with the
			// exception text, and SPSuggestion is not started.
			SPViewSuggestionInfo spViewSuggestionInfo = (SPViewSuggestionInfo)l.getItemAtPosition(position) ;
			Intent i = new Intent();
			i.setClass(SPViewSuggestionPage.this,SPSuggestion.class) ;
			i.putExtra("profileimgurl",spViewSuggestionInfo.getProfileImgUrl() ) ;
			i.putExtra("spname",spViewSuggestionInfo.getSPName() ) ;
			i.putExtra("phone",spViewSuggestionInfo.getPhone() ) ;
			i.putExtra("commentdate",spViewSuggestionInfo.getCommentDate() ) ;
			i.putExtra("comment",spViewSuggestionInfo.getComment() ) ;
			i.putExtra("commentid",spViewSuggestionInfo.getCommentId() ) ;
			i.putExtra("txdate",spViewSuggestionInfo.getTxDate() ) ;
			i.putExtra("isnews",spViewSuggestionInfo.getIsNews() ) ;
			i.putExtra("isQA",spViewSuggestionInfo.getIsQA() ) ;
			i.putExtra("NeedFeed",spViewSuggestionInfo.getNeedFeed() ) ;
			startActivity(i);
		}catch(Exception ex){
			AlertDialog.Builder dialog = new AlertDialog.Builder(SPViewSuggestionPage.this) ;
	        dialog.setMessage(ex.toString()) ;
	        dialog.show() ;
		}
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// Simulates a background job.
		protected String[] doInBackground(Void... params) {
			try {
				// Waits one second on the background thread, then onPostExecute runs on the UI
				// thread; an interruption is swallowed and the task still finishes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return new String[0];
		}

		@Override
		protected void onPostExecute(String[] result) {
			// This only starts the service, so onRefreshComplete hides the refresh header before
			// the new list arrives through the broadcast.
			getSPCommentsService();
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) getListView()).onRefreshComplete();

			super.onPostExecute(result);
		}
	}	

	public void getSPCommentsService() {
		if (commonfun.haveInternet(this, true)){
			Intent intent = new Intent() ;
			intent.setClass(SPViewSuggestionPage.this, GetWeekCommentsService.class) ;
			startService(intent) ;
		}
	}
	
	public void onDestroy(){
		super.onDestroy() ;
		unregisterReceiver(receiver) ;
	}
	
	public void loadComments(){
		// An empty list installs no adapter, so the list view keeps whatever adapter it already
		// had.
		if ( listSPViewSuggestionInfo.size() != 0 ) {
			SPViewSuggestionAdapter adapter = new SPViewSuggestionAdapter(this,listSPViewSuggestionInfo) ;
			setListAdapter(adapter) ;
		}
	}

	public void onClickTitleBarRefreshButton(View view){
		if ( commonfun.haveInternet(this, true) ) {
			// Clearing the adapter empties the screen until the receiver delivers new data.
			setListAdapter(null);
			getSPCommentsService();
		}	
	}
	
	//----- Broadcast -----//
	public class ResponseReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// The result extra picks the branch: "0" parses the infoxml extra, "2" logs the user
			// out and forces a return to login, "4" calls goAndSetMemberPlan, and any other value
			// only closes the progress dialog.
			if (intent.getStringExtra("result").equals("0")) {
				setWeekCommentsInfo(intent.getStringExtra("infoxml")) ;

			}else if (intent.getStringExtra("result").equals("2")) {
				// The login user is read before logoutUser so its name can be passed to the login
				// screen.
				UserInfo ui = dbHelper.getLoginUserInfo() ;
				dbHelper.logoutUser();
				Intent i = new Intent();
				i.putExtra("name", ui.getUserName());
				i.setClass(SPViewSuggestionPage.this, login.class); 
				AlertDialog.Builder builder = new AlertDialog.Builder(SPViewSuggestionPage.this);
				LayoutInflater inflter = LayoutInflater.from(SPViewSuggestionPage.this);
				View dialogView = inflter.inflate(R.layout.center_text_dialog, null);
				TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
				tvMessage.setText(SPViewSuggestionPage.this.getString(R.string.cert_error));
				builder.setView(dialogView);
				builder.setPositiveButton(R.string.submit, new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(i);
						SPViewSuggestionPage.this.finish();

					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				// The dialog can only be left through its button, which starts login and finishes
				// this page.
				alertDialog.setCancelable(false);
				alertDialog.show();
			} 
			else if (intent.getStringExtra("result").equals("4")) {
				commonfun.goAndSetMemberPlan(SPViewSuggestionPage.this, true);

			}

			
			// Runs after every branch so the progress dialog never stays up after a reply.
			if(progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
		}
	}
	
	//----- XML -----//
	public void setWeekCommentsInfo(String weekCommentsInfoXml){
		try{
			// A payload equal to "" or to anyType{} leaves the current list untouched; any other
			// payload clears the list before parsing.
			if ( !weekCommentsInfoXml.equals("") && !weekCommentsInfoXml.equals("anyType{}") ) {
				listSPViewSuggestionInfo.clear();
				
				Document doc = DocumentHelper.parseText(weekCommentsInfoXml) ;
				Element root = doc.getRootElement() ;
				
				// Each GetWeekComments child of the root becomes one entry; DisplayName, TxDate,
				// CommentDate, ProfileImgUrl, Comment, Abstract and CommentId must exist or the
				// null element throws and ends in the alert, while Phone defaults to empty and
				// isNews, isQA and NeedFeed default to "0".
				List nodes = root.elements("GetWeekComments");
				Iterator it = nodes.iterator();
				while (it.hasNext()) {
					Element keyVal = (Element) it.next();
					String DisplayName 			= keyVal.element("DisplayName").getText() ;
					String TxDate 				= keyVal.element("TxDate").getText() ;
					String CommentDate 			= keyVal.element("CommentDate").getText() ;
					String ProfileImgUrl 		= keyVal.element("ProfileImgUrl").getText() ;
					String Comment 				= keyVal.element("Comment").getText() ;
					String Abstract 			= keyVal.element("Abstract").getText() ;
					String Phone 				= keyVal.element("Phone") == null ? "": keyVal.element("Phone").getText() ;
					String CommentId 			= keyVal.element("CommentId").getText() ;
					String IsNews 				= keyVal.element("isNews") == null ? "0": keyVal.element("isNews").getText() ;
					String IsQA 				= keyVal.element("isQA") == null ? "0": keyVal.element("isQA").getText() ;
					String NeedFeed 			= keyVal.element("NeedFeed") == null ? "0": keyVal.element("NeedFeed").getText() ;
					
					// The picture name is the URL's last path segment, e.g. a/b/face.png gives
					// face.png; a null or empty URL gives pic_mug_shot.
					String strPicName = (ProfileImgUrl == null || ProfileImgUrl.isEmpty()) ? "pic_mug_shot" : ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/") + 1, ProfileImgUrl.length());
					
					Bitmap bmpPic = null;
					// Names containing pic_mug_shot use the bundled drawable, names found by
					// CheckPicExist load from local storage, and any other picture is downloaded,
					// saved and recorded in dbHelper only when the download returned a bitmap, so
					// later parses skip the download.
					if (strPicName.contains("pic_mug_shot"))
					{						
						bmpPic = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mug_shot2);
					}
					else if (dbHelper.CheckPicExist(strPicName))
					{
						bmpPic = commonfun.loadBitmap(this, strPicName, 85);
					}
					else
					{
						Bitmap bitmap = commonfun.getBitmapFromURL(ProfileImgUrl);
						commonfun.saveBitmap(this, strPicName, bitmap);
						if (bitmap != null)
							dbHelper.InsertPic(strPicName);
						
						bmpPic = commonfun.loadBitmap(this, strPicName, 85);
					}
					// CommentId must parse as an int; otherwise NumberFormatException aborts the
					// parse, keeping the entries added so far but never reaching loadComments.
					SPViewSuggestionInfo spViewSuggestionInfo = new SPViewSuggestionInfo(bmpPic,ProfileImgUrl,DisplayName,TxDate,CommentDate,Comment,Abstract,Phone,Integer.valueOf(CommentId),IsNews,IsQA,NeedFeed) ;
					listSPViewSuggestionInfo.add(spViewSuggestionInfo) ;
				}
				loadComments() ;
			}
		}catch(Exception ex){
			AlertDialog.Builder dialog = new AlertDialog.Builder(this) ;
	        dialog.setMessage(ex.toString()) ;
	        dialog.show() ;
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back always opens the main page class from ClassNameInfo and finishes this page instead
		// of returning to the previous activity.
		intent.setClass(SPViewSuggestionPage.this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		this.finish();
	}
	
}
