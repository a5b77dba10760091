/*
 * Shows a member's point balance and three swipeable lists: points earned, points used, and points
 * about to expire. Online, a rule-info service runs first, and its success broadcast starts a
 * point-info request for the current month with type ALL. That reply updates the header, saves it
 * to the local database, and refreshes the visible list. Offline, the header and lists come from
 * the local database through setHeadValue and setView. Tapping a list's footer loads the previous
 * month. The type, *More, current*Date and *NoMore fields carry the paging state between a request
 * and its broadcast reply.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetPointInfoService;
import com.zendarel.service.GetRuleInfoService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.entity.PointInfo;
import tw.com.meldarix.wghserieslibrary.entity.PointRecord;

/**
 * The onUpdateTimeListener callback is implemented below with an empty body.
 */
public class PointDetailActivity extends MainActivity implements ViewPager.OnPageChangeListener, onUpdateTimeListener{
	
	private final String TAG = "PointDetailActivity";
	
	private ResponseReceiver receiver;
    /**
     * Broadcast action that the receiver compares each incoming intent against; it shares its name
     * with the imported service class, but GetPointInfoService.class still resolves to the class.
     */
    public static String GetPointInfoService = "GET_POINT_INFO_SERVICE";
    /**
     * These lists are owned here and the same instances are handed to the adapters, so rows appear
     * once a list is filled and notifyDataSetChanged is called.
     */
    private ArrayList<PointInfo> rewardRecord, redeemRecord, EXPDateRecord;  
	private DetailAdapter rewardAdapter, redeemAdapter, EXPDateAdapter;  
	private ListView reward_list, redeem_list, EXPDate_list;  
	private View rewardView, redeemView, EXPDateView;  
	private LinearLayout reward_foot_more_lin, redeem_foot_more_lin, 
						 reward_foot_noData_lin, redeem_foot_noData_lin, 
						 reward_foot_loading_lin, redeem_foot_loading_lin, 
						 reward_lin, redeem_lin, EXPDate_lin;
	public static String GetRuleInfoService = "GET_RULE_INFO_SERVICE";  
    private int type;
    /**
     * ALL is only used for the first point request after the rule reply, so that both tabs' paging
     * fields are taken from one answer.
     */
    public static int REWARD_TYPE = 1 , REDEEM_TYPE = 2, ALL = 3, EXPDATE_TYPE = 4;
    private ProgressDialog progressDialog;
    private Button earnedBtn , usedBtn, deadlineBtn;
    private ViewPager pointsViewPager;  
    /**
     * currentView holds the last selected page, so onPageSelected does nothing for the page
     * already shown. rewardMore and redeemMore hold the server's "more" counts; the footer fetch
     * only runs while the count is above zero.
     */
    private int currentView = 0, REWARD_VIEW = 0, REDEEM_VIEW = 1, EXPDATE_VIEW = 2, rewardMore = 0, redeemMore = 0;  
    TextView tvEarned,tvUsed,tv_point_value,tv_show_date;
    private ScrollView redeem_scroll, reward_scroll, EXPDate_scroll;
    /**
     * Empty until a month has been loaded. getDate parses these as yyyy-MM-dd and falls back to
     * today when they are empty. language is a tag such as "zh-tw" that is passed to getRuleDesc.
     */
    private String currentRewardDate = "", currentRedeemDate = "", language;
    /**
     * Once true, setView skips loading for that tab and footer taps on it do nothing.
     */
    private boolean rewardNoMore = false, redeemNoMore = false;
    /**
     * getDate sets both fields: startDate is the first day of the computed month, and currentDate
     * is its first seven characters (yyyy-MM), used as a month key.
     */
    public String currentDate, startDate;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, and the custom title
        // layout can only be set afterwards.
        boolean isHaveCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.point_detail);
        if(isHaveCustomTitle == true)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
        setActionBar();
        CommonFunction.setFragmentTab(this.findViewById(R.id.fragment_tab), 1);
        
        // init creates the receiver and the record lists, so it must run before setIntentFilter
        // registers the receiver and before the adapters are built.
        init();
        
    	setIntentFilter();
    	
    	MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
    	LayoutInflater inflater = LayoutInflater.from(this);
		try
		{
			rewardView = inflater.inflate(R.layout.point_earned_list, null);
			redeemView = inflater.inflate(R.layout.point_used_list, null);
			EXPDateView = inflater.inflate(R.layout.point_deadline_list, null);
		} catch (Exception e){	
			e.printStackTrace();
		}
		// The page order 0 = earned, 1 = used, 2 = expiring must match the indexes used in
		// ClickBtn, onPageSelected and the receiver's switch.
		ArrayList<View> list = new ArrayList<View>();
		list.add(rewardView);
		list.add(redeemView);
		list.add(EXPDateView);
		myViewPagerAdapter.getView(list);
		pointsViewPager.setAdapter(myViewPagerAdapter);
		pointsViewPager.setOnPageChangeListener(this);
		// Each paged list gets its own footer with three rows (more, no data, loading), and
		// showData or the click handler keeps exactly one of them visible.
		View rewardFootView = inflater.inflate(R.layout.main_footview, null);
		reward_foot_more_lin = (LinearLayout) rewardFootView.findViewById(R.id.show_more_lin);
		reward_foot_noData_lin = (LinearLayout) rewardFootView.findViewById(R.id.noData_lin);
		reward_foot_loading_lin = (LinearLayout) rewardFootView.findViewById(R.id.loading_lin);
		View redeemFootView = inflater.inflate(R.layout.main_footview, null);
		redeem_foot_more_lin = (LinearLayout) redeemFootView.findViewById(R.id.show_more_lin);
		redeem_foot_noData_lin = (LinearLayout) redeemFootView.findViewById(R.id.noData_lin);
		redeem_foot_loading_lin = (LinearLayout) redeemFootView.findViewById(R.id.loading_lin);
		reward_lin = (LinearLayout) rewardView.findViewById(R.id.reward_lin);
		reward_scroll = (ScrollView) rewardView.findViewById(R.id.reward_scroll);
		reward_list = (ListView) rewardView.findViewById(R.id.reward_list);
		// The footer is added before setAdapter, which older platform versions require.
		reward_list.addFooterView(rewardFootView);
		rewardAdapter = new DetailAdapter(this, REWARD_TYPE, rewardRecord);
		reward_list.setAdapter(rewardAdapter);
		reward_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer sits right after the data rows, so its position equals the record
				// count; with 5 records the rows are 0 to 4 and the footer is 5.
				if (position == rewardRecord.size()){	// 整頁看完後, 優先處理更多的跳轉
					if (rewardNoMore == false){
						// Online, the request is only sent while the server reported more records;
						// with rewardMore at 0 the tap does nothing.
						if (commonfun.haveInternet(PointDetailActivity.this, false)){
							if (rewardMore > 0){
								reward_foot_loading_lin.setVisibility(View.VISIBLE);
								reward_foot_more_lin.setVisibility(View.GONE);
								reward_foot_noData_lin.setVisibility(View.GONE);	
								
								// Asks for the month before currentRewardDate (diff -1), so
								// earlier months are fetched one at a time.
								startGetPointInfoService(-1, currentRewardDate, REWARD_TYPE);
								
								// The receiver reads type when the reply arrives and then updates
								// only the reward paging fields.
								type = REWARD_TYPE;
							}
						}
						else{
							// Offline, setView steps back one month itself, using local record
							// counts.
							setView(-1, currentRewardDate, REWARD_TYPE, rewardNoMore);
						}
					}					
				}
			}
		});
		
		redeem_lin = (LinearLayout) redeemView.findViewById(R.id.redeem_lin);
		redeem_scroll = (ScrollView) redeemView.findViewById(R.id.redeem_scroll);
		redeem_list = (ListView) redeemView.findViewById(R.id.redeem_list);
		redeem_list.addFooterView(redeemFootView);
		redeemAdapter = new DetailAdapter(this, REDEEM_TYPE, redeemRecord);
		redeem_list.setAdapter(redeemAdapter);
		// Mirrors the reward handler for the used-points list, using the redeem paging fields.
		redeem_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position == redeemRecord.size()){
					if (redeemNoMore == false){
						if (commonfun.haveInternet(PointDetailActivity.this, false)){
							if (redeemMore > 0){
								redeem_foot_loading_lin.setVisibility(View.VISIBLE);
								redeem_foot_more_lin.setVisibility(View.GONE);
								redeem_foot_noData_lin.setVisibility(View.GONE);
								
								startGetPointInfoService(-1, currentRedeemDate, REDEEM_TYPE);
							
								type = REDEEM_TYPE;
							}
						}	
						else{
							setView(-1, currentRedeemDate, REDEEM_TYPE, redeemNoMore);
						}
					}					
				}
			}
		});
		
		EXPDate_lin = (LinearLayout) EXPDateView.findViewById(R.id.EXPDate_lin);
		EXPDate_scroll = (ScrollView) EXPDateView.findViewById(R.id.EXPDate_scroll);
		EXPDate_list = (ListView) EXPDateView.findViewById(R.id.EXPDate_list);
		// The expiring list has no footer; setDeadlineBtn reloads its whole content each time the
		// tab is shown.
		EXPDateAdapter = new DetailAdapter(this, EXPDATE_TYPE, EXPDateRecord);
		EXPDate_list.setAdapter(EXPDateAdapter);
		
		// Online, the rule service is started and its broadcast chains the point request. Offline,
		// the header and the earned tab are filled straight from the local database.
		if (commonfun.haveInternet(this, false)){
			startGetRuleInfoService();	
		}
		else{
			setHeadValue();

			setView(0, currentRewardDate, REWARD_TYPE, rewardNoMore);	
		}
    }
	
	private void init(){
		tv_point_value = (TextView)  findViewById(R.id.tv_point_value);
		tv_show_date   = (TextView)  findViewById(R.id.tv_show_date);
		tvEarned   = (TextView) findViewById(R.id.tvEarned);
		tvUsed     = (TextView) findViewById(R.id.tvUsed);
		pointsViewPager = (ViewPager) findViewById(R.id.pointsViewPager);
		earnedBtn = (Button) findViewById(R.id.earnedBtn);
		usedBtn = (Button) findViewById(R.id.usedBtn);
		deadlineBtn = (Button) findViewById(R.id.deadlineBtn);
		
		receiver = new ResponseReceiver();
		rewardRecord = new ArrayList<PointInfo>();
		redeemRecord = new ArrayList<PointInfo>();
		EXPDateRecord = new ArrayList<PointInfo>();
		
		language = getLanguage();
	}
	
	private String getLanguage(){
		Locale current = Locale.getDefault();
		// Builds the language code plus the lower-cased country; for zh_TW this gives "zh-tw".
		String language = current.getLanguage() +"-"+ current.getCountry().toLowerCase();
		
		return language;
	}
    
    private void setIntentFilter(){
    	IntentFilter intentFilter = new IntentFilter(GetRuleInfoService);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);//加入category
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        
        IntentFilter intentFilter2 = new IntentFilter(GetPointInfoService);
        intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);//加入category
        // The same receiver instance is registered for both actions, so the single
        // unregisterReceiver in onDestroy removes both registrations.
        ContextCompat.registerReceiver(this, receiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
    }  
    
    private void startGetRuleInfoService(){
    	// This dialog stays up through the chained point request and is cancelled by the receiver
    	// or in onDestroy.
    	progressDialog = ProgressDialog.show(this, "", 
				getResources().getString(R.string.processing), true); 
    	
		Intent intent = new Intent(PointDetailActivity.this, GetRuleInfoService.class); 
		
		startService(intent);
    }
    
    /**
     * getDate turns diff and currentDate into the target month; for example, a March date with
     * diff -1 gives the first and last day of February plus the stored version for that month and
     * type.
     */
    private void startGetPointInfoService(int diff, String currentDate, int type){
    	ArrayList<String> date = getDate(diff, currentDate, type);

    	Intent intent2 = new Intent(PointDetailActivity.this, GetPointInfoService.class);
    	intent2.putExtra("startDate", date.get(0));
    	intent2.putExtra("endDate", date.get(1));
    	intent2.putExtra("version", date.get(2));
    	// Both tabs' current dates are always sent, whatever type is requested.
    	intent2.putExtra("currentRewardDate", currentRewardDate);
    	intent2.putExtra("currentRedeemDate", currentRedeemDate);
    	intent2.putExtra("type", type);
    	
    	Log.d(TAG, "currentRewardDate = "+currentRewardDate+"currentRedeemDate = "+currentRedeemDate+"type = "+type+" version"+date.get(2));
    	
    	startService(intent2);
    }
    
    /**
     * Runs for both registered actions. Result "0" means success; the other codes only log, close
     * the dialog, or show a toast.
     */
    public class ResponseReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {    	
        	if (intent.getAction().equals(GetRuleInfoService)){
        		String result = intent.getStringExtra("result");
        		
        		if (result.equals("0")){ // 成功
        			// On rule success, the current month is requested (diff 0); on the first visit
        			// currentRewardDate is empty, so getDate uses today.
        			startGetPointInfoService(0, currentRewardDate, ALL);

        			// ALL makes the point reply update both tabs' more counts and dates.
        			type = ALL;
        		}
        		else if (result.equals("1")){ // 網路連線異常
        			Log.d(TAG, "GetRuleInfoService Exception");
        			
        			// A failed rule request ends the chain here, so no point request is made and
        			// the lists stay as they were.
        			if (progressDialog != null && progressDialog.isShowing()){
    					progressDialog.cancel();
    				}
        		}
        		else if (result.equals("2")){ // 帳號密碼錯誤
        			Log.d(TAG, "GetRuleInfoService 帳號密碼錯誤");
        			
        			if (progressDialog != null && progressDialog.isShowing()){
    					progressDialog.cancel();
    				}
        		}
        		else{ // 未知錯誤
        			Log.d(TAG, "GetRuleInfoService 未知錯誤");
        			
        			if (progressDialog != null && progressDialog.isShowing()){
    					progressDialog.cancel();
    				}
        		}
        	}
        	else if (intent.getAction().equals(GetPointInfoService)) {
        		String result = intent.getStringExtra("result");
        		
        		if (result.equals("0")){ // 成功
        			String total = intent.getStringExtra("total");
        			String earned = intent.getStringExtra("earned");
        			String used = intent.getStringExtra("used");
        			
        			// Only the paging fields of the tab that made the request are overwritten, so
        			// a reward page load leaves the redeem state alone.
        			if (type == ALL){
	        			rewardMore = intent.getIntExtra("rewardMore", 0);
	        			redeemMore = intent.getIntExtra("redeemMore", 0);	        				        			
	        			currentRewardDate = intent.getStringExtra("currentRewardDate");
	        			currentRedeemDate = intent.getStringExtra("currentRedeemDate");
        			}
        			else if (type == REWARD_TYPE){
        				rewardMore = intent.getIntExtra("rewardMore", 0);	        			
	        			currentRewardDate = intent.getStringExtra("currentRewardDate");	        				        			        				
        			}
        			else if (type == REDEEM_TYPE){       				
	        			redeemMore = intent.getIntExtra("redeemMore", 0);	                				
	        			currentRedeemDate = intent.getStringExtra("currentRedeemDate");	
        			}
        			
        			tv_point_value.setText(total);
        			tvEarned.setText(earned);
        			tvUsed.setText(used);
        			
        			// The header and the time of this refresh are saved, so an offline visit can
        			// show them later through setHeadValue.
        			String dateTime = CommonFunction.getDateTime();
        			tv_show_date.setText(dateTime);
        			
        			dbHelper.addPointsRecord(userinfo.getUserName(), total, earned, used, dateTime); 
        			
        			// Only the visible page is rebuilt, and showData appends to that tab's list.
        			// The expiring page (2) is skipped because it reads the database whenever it
        			// is selected.
        			int currentItem = pointsViewPager.getCurrentItem();
    	        	switch(currentItem){
    	        	case 0:
    	        		Log.d(TAG, "999 onReceive currentRewardDate = " + currentRewardDate + " rewardNoMore = " + String.valueOf(rewardNoMore));
    	        		setView(0, currentRewardDate, REWARD_TYPE, rewardNoMore);	  
    	        		break;
    	        	case 1:
    	        		Log.d(TAG, "REDEEM_VIEW currentDate = " + currentDate);
    	        		setView(0, currentRedeemDate, REDEEM_TYPE, redeemNoMore);
    	        		break;
    	        	case 2:
    	        		break;
    	        	}	
        		}
        		else if (result.equals("1")){ // 網路連線異常
        			Log.d(TAG, "GetPointInfoService Exception");
        			
        			// The result code is appended to the message, so "1" gives the text followed
        			// by "(1)".
        			Toast.makeText(PointDetailActivity.this, context.getResources().getString(R.string.network_not_stable_stop_upload) + "("+ result + ")", Toast.LENGTH_LONG).show();
        		}
        		else if (result.equals("2")){ // 帳號密碼錯誤
        			Log.d(TAG, "GetPointInfoService 帳號密碼錯誤");
        			
        			Toast.makeText(PointDetailActivity.this, context.getResources().getString(R.string.network_not_stable_stop_upload) + "("+ result + ")", Toast.LENGTH_LONG).show();
        		}
        		else{ // 未知錯誤
        			Log.d(TAG, "GetPointInfoService 未知錯誤");
        			
        			Toast.makeText(PointDetailActivity.this, context.getResources().getString(R.string.network_not_stable_stop_upload) + "("+ result + ")", Toast.LENGTH_LONG).show();
        		}
        		
        		// The dialog is closed whatever the result, because this reply ends the request
        		// chain.
        		if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.cancel();
				}
        	}        	
        }
    }
    
    /**
     * Returns [startDate, endDate, version] and also sets the startDate and currentDate fields,
     * which setView relies on.
     */
    private ArrayList<String> getDate(int diff, String currentDate, int type){
    	ArrayList<String> date = new ArrayList<String>();
    	String s;
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	Calendar ca2 = null;
    	// An empty date means nothing has been loaded yet, so the month is worked out from today.
    	if (currentDate.equals("")){ // 第一次進入
    		ca2 = Calendar.getInstance();
    	}
    	else{
    		Date d;
			try {
				d = sdf.parse(currentDate);
				
	    		ca2 = Calendar.getInstance();
	    		ca2.setTime(d);	 
			} catch (ParseException e) {						
				e.printStackTrace();
			}
    	}
    	    	
		// The month is shifted first and the day then set to 1, so startDate is always the first
		// day of the target month.
		ca2.add(Calendar.MONTH, diff);
		ca2.set(Calendar.DAY_OF_MONTH, 1);
		startDate = sdf.format(ca2.getTime());
		date.add(startDate);
		
		// getActualMaximum is taken after the month is set, so the end is 28, 29, 30 or 31 as that
		// month requires.
		ca2.set(Calendar.DAY_OF_MONTH, ca2.getActualMaximum(Calendar.DAY_OF_MONTH));
		s = sdf.format(ca2.getTime());
		date.add(s);	
		
		// startDate has the form yyyy-MM-dd, so its first seven characters give the yyyy-MM key
		// used for database lookups.
		this.currentDate = startDate.substring(0, 7);
		String version = dbHelper.selectVersionByPointInfo(this.currentDate, type);
		date.add(version);
		
		Log.d(TAG, "getDate() startDate = " + startDate+" endDate = " + s + " version = " + version);
    	
    	return date;
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Cancelling the dialog here keeps it from outliving the window when the activity is
		// destroyed mid-request.
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.cancel();
		}
		
		unregisterReceiver(receiver); 
	}
	
	/**
	 * Hides the title button and the chart button, shows the back-arrow area with its own button
	 * hidden, and sets the points title.
	 */
	public void setActionBar() {
		Button actionBar = (Button)this.findViewById(R.id.btnTitle);
		if (actionBar != null) {
			actionBar.setVisibility(View.INVISIBLE);
		}
		RelativeLayout llActionbar = (RelativeLayout)this
				.findViewById(R.id.rl_btnlist);
		if (llActionbar != null) {
			llActionbar.setVisibility(View.VISIBLE);
			llActionbar.setBackgroundResource(R.drawable.arrow_left);

			//原本的Button改隱藏
			Button btnAB = (Button)this.findViewById(R.id.btn_list);
			btnAB.setVisibility(View.INVISIBLE);			
		}
		RelativeLayout llbtnchart = (RelativeLayout)this.findViewById(R.id.rl_btnchart);
		if(llbtnchart != null){
			llbtnchart.setVisibility(View.INVISIBLE);
		}
		TextView tv = (TextView)this.findViewById(R.id.textView1);
		if(tv != null){
			tv.setText(R.string.point_title);
		}

	}
	
	/**
	 * 左上角的頁面按鈕，左箭頭用
	 * @param view
	 */
	public void goToHistoryList(View view){
		// The left arrow goes through onBackPressed, so both routes lead to the main page.
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		//回到首頁
		Intent intent = new Intent();
		// Back always opens the main page and finishes this screen, instead of returning to
		// whatever was shown before.
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		finish();
	}
	
	public void setPointsValue(){
		// Shows "--" in both fields when the user has no stored points record.
		PointRecord mPointRecord = dbHelper.selectLastPoints(userinfo.getUserName());
		
		if (mPointRecord == null){
			tv_point_value.setText("--");
			tv_show_date.setText("--");
		}
		else{
			tv_point_value.setText(String.valueOf(mPointRecord.getPoints()));
			tv_show_date.setText(mPointRecord.getDate());
		}
	}
	
	/**
	 * 「使用規則」按鈕的功能。跳轉到點數兌換使用規則頁
	 * @param v
	 */
	public void onUseTermClick(View v){
		//判斷有無網路
		if(commonfun.haveInternet(this, false)){
			// The activity finishes after starting the rules page, and onStop would also finish it
			// once that page covers this one.
			Intent it = new Intent();
    		it.setClass(this, PointUseTermActivity.class);
    		startActivity(it);
    		finish();
		}else{
			Toast.makeText(this, R.string.internet_error, Toast.LENGTH_SHORT).show();
		} 
	}
	
	@Override
	public void goToTabPoints(View view) {
		//just for overriding
	}

	/**
     * 切換頁面 
     */
	public void ClickBtn(View view) {
		// setCurrentItem fires onPageSelected when the page changes, and that runs the same button
		// styling again for the new position.
		switch (view.getId()){
	      case R.id.earnedBtn:
	    	  setEarnedBtn();
	    	  pointsViewPager.setCurrentItem(0);
	    	  break;
	      case R.id.usedBtn:
	    	  setUsedBtn();
	    	  pointsViewPager.setCurrentItem(1);
	    	  break;
	      case R.id.deadlineBtn:
	    	  setDeadlineBtn();
	    	  pointsViewPager.setCurrentItem(2);
	    	  break;
		}			
	}

	private void setEarnedBtn() {
		earnedBtn.setBackgroundResource(R.drawable.btn_background);
		earnedBtn.setTextColor(getResources().getColor(R.color.white));
		
		usedBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		usedBtn.setTextColor(getResources().getColor(R.color.point_gray));
		deadlineBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		deadlineBtn.setTextColor(getResources().getColor(R.color.point_gray));
	}
	
	private void setUsedBtn() {
		usedBtn.setBackgroundResource(R.drawable.btn_background);
		usedBtn.setTextColor(getResources().getColor(R.color.white));
		
		earnedBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		earnedBtn.setTextColor(getResources().getColor(R.color.point_gray));
		deadlineBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		deadlineBtn.setTextColor(getResources().getColor(R.color.point_gray));
		
    	// Both branches do the same thing: the used tab is loaded only while its list is empty,
    	// and setView itself picks between server and local counts.
    	if (commonfun.haveInternet(PointDetailActivity.this, false)){
    		if (redeemRecord.size() == 0){
				setView(0, currentRedeemDate, REDEEM_TYPE, redeemNoMore);
			}
    	}
    	else{
    		if (redeemRecord.size() == 0){
				setView(0, currentRedeemDate, REDEEM_TYPE, redeemNoMore);
			}
    	}
	}
	
	private void setDeadlineBtn() {
		deadlineBtn.setBackgroundResource(R.drawable.btn_background);
		deadlineBtn.setTextColor(getResources().getColor(R.color.white));
		
		usedBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		usedBtn.setTextColor(getResources().getColor(R.color.point_gray));
		earnedBtn.setBackgroundColor(getResources().getColor(R.color.gray4));
		earnedBtn.setTextColor(getResources().getColor(R.color.point_gray));
		
		// Expiry records are looked up relative to the current time, and the shared list is
		// refilled in place because the adapter holds this same instance.
		String dateTime = CommonFunction.getDateTime();
		ArrayList<PointInfo> record =  dbHelper.getPointEXPInfo(dateTime);		
				
		if (EXPDateRecord.size() > 0){
			EXPDateRecord.clear();
		}
		EXPDateRecord.addAll(record);
		
		// A list with no records is hidden and the empty-state layout is shown instead.
		if (EXPDateRecord.size() > 0){
			EXPDateAdapter.notifyDataSetChanged();
			
			EXPDate_lin.setVisibility(View.GONE);
			EXPDate_scroll.setVisibility(View.VISIBLE);
		}
		else{
			EXPDate_lin.setVisibility(View.VISIBLE);
			EXPDate_scroll.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// The guard skips repeat selections of the same page; the setCurrentItem call inside
		// targets the page already selected.
		if (currentView != position){
			switch(position){
			case 0:
				setEarnedBtn();
				pointsViewPager.setCurrentItem(0);
				break;
			case 1:
				setUsedBtn();
				pointsViewPager.setCurrentItem(1);
				break;
			case 2:
				setDeadlineBtn();
				pointsViewPager.setCurrentItem(2);
				break;
			}
			
			currentView = position;
		}
	}
	
    /**
     * Static, so it keeps no hidden reference to the activity; flag picks which half of the row
     * layout is used and how a record is printed.
     */
    public static class DetailAdapter extends BaseAdapter
    {

    	int flag;
    	Context ctx;
    	ArrayList<PointInfo> recordList = new ArrayList<PointInfo>();
    	
    	public DetailAdapter(Context ctx, int type, ArrayList<PointInfo> record){
    		this.ctx = ctx;
    		flag = type;    		
    		// The list is held by reference, so changes the activity makes to its list show after
    		// notifyDataSetChanged.
    		recordList = record;
    	}
    	
    	public void setList(ArrayList<PointInfo> list){
    		this.recordList = list;
    	}
    	
    	/**
    	 * Clears the list that is shared with the activity, not a copy.
    	 */
    	public void clear(){
    		recordList.clear();
    	}
    	
		public int getCount() {
			return recordList.size();
		}

		public Object getItem(int position) {
			return recordList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder holder = new viewHolder();
			// A recycled view already has the right half set up, because each adapter instance has
			// a single flag and serves a single list.
			if (null == convertView){
				convertView = View.inflate(ctx, R.layout.points_record_item, null);
				holder.lin1 = (LinearLayout) convertView.findViewById(R.id.points_lin1);
				holder.lin2 = (LinearLayout) convertView.findViewById(R.id.points_lin2);
				holder.points_line = (LinearLayout) convertView.findViewById(R.id.points_line);
				
				// Earned and used rows use the first half of the item layout; expiring rows hide
				// it together with the divider line.
				if (flag == REWARD_TYPE || flag == REDEEM_TYPE){
					holder.lin2.setVisibility(View.GONE);
			    	
					holder.title = (TextView) convertView.findViewById(R.id.titleTV);
			    	holder.date  = (TextView) convertView.findViewById(R.id.dateTV);
			    	holder.points = (TextView) convertView.findViewById(R.id.pointsTV);
				}
				else if (flag == EXPDATE_TYPE){
					holder.lin1.setVisibility(View.GONE);
					holder.points_line.setVisibility(View.GONE);
					
					holder.title = (TextView) convertView.findViewById(R.id.deadlineTitleTV);
			    	holder.date  = (TextView) convertView.findViewById(R.id.deadlineTV);
			    	holder.points = (TextView) convertView.findViewById(R.id.deadlinePointsTV);
				}
				
				convertView.setTag(holder);
		    }
			else{
				holder = (viewHolder) convertView.getTag();			
			}		
			
			// Earned points without a minus sign get a plus sign, so "20" shows as "+20" while
			// "-5" stays "-5".
			if (flag == REWARD_TYPE){
				holder.title.setText(recordList.get(position).getRuleDesc());
				if (recordList.get(position).getPoint().indexOf("-") > -1){
					holder.points.setText(recordList.get(position).getPoint());
				}
				else{
					holder.points.setText("+"+recordList.get(position).getPoint());
				}
				
				holder.date.setText(recordList.get(position).getRecordTime());	
			}
			else if (flag == REDEEM_TYPE){
				holder.points.setText(recordList.get(position).getPoint());
				holder.date.setText(recordList.get(position).getRecordTime());	
				// A used row is titled with the order-number label followed by the order number.
				holder.title.setText(ctx.getResources().getString(R.string.order_number) + " " + recordList.get(position).getPurchaseOrderNumber());
			}
			else if (flag == EXPDATE_TYPE){
				holder.title.setVisibility(View.GONE);
				
				// Keeps the first ten characters of the expiry value, the yyyy-MM-dd part of a
				// longer timestamp, so the value must have at least ten characters.
				String date = recordList.get(position).getTotalEXPDate().substring(0,10);
				holder.date.setText(date);
				holder.points.setText(recordList.get(position).getTotalPoints());	
			}
			
			return convertView;
		}
		
		/**
		 * Caches the row's views in the tag, so recycled rows skip the findViewById lookups.
		 */
		class viewHolder
    	{
    		TextView title, date, points;
    		LinearLayout lin1, lin2;
    		LinearLayout points_line;
    	}
		
    }

	@Override
	public void onUpdateTime(String date) {
		
	}
	
	/**
	 * Appends the month's records to the tab's list instead of replacing them, so older months
	 * pile up below the ones already shown. It then sets the footer and the empty-state layouts
	 * from more.
	 */
	public void showData(String currentDate, int type, int more){
        if (type == REWARD_TYPE){
        	// An empty date means no month is known; nothing is read, and only the footer and
        	// empty-state layouts are updated.
        	if (!currentDate.equals("")) { 
        		this.currentDate = currentDate.substring(0, 7);
        		// Category "1" selects earned records for the yyyy-MM month; each record gets its
        		// rule description in the device language before it is added.
        		ArrayList<PointInfo> record = dbHelper.getPointRecord(this.currentDate, "1");
        		Log.d(TAG, "record = " + record.size());
        			    		
        		if (record.size() > 0){	        			   
			    	for (int i = 0; i < record.size(); i++){
			    		String ruleDesc = dbHelper.getRuleDesc(record.get(i).getRuleID(), language);
			    		
			    		record.get(i).setRuleDesc(ruleDesc);
			    		
			    		rewardRecord.add(record.get(i));
			    	}	 	    	
	    		}	  
        	}
        	
        	// On this tab only exactly 0 shows the "no more data" row; any other value shows the
        	// "more" row.
        	if (more == 0){
				Log.d(TAG, "999 showData more = " + 0);
				reward_foot_more_lin.setVisibility(View.GONE);
				reward_foot_noData_lin.setVisibility(View.VISIBLE);   //已完成全部載入	
				reward_foot_loading_lin.setVisibility(View.GONE);
			}
			else{
				Log.d(TAG, "999 showData more != " + 0);
				reward_foot_more_lin.setVisibility(View.VISIBLE);
				reward_foot_noData_lin.setVisibility(View.GONE);
				reward_foot_loading_lin.setVisibility(View.GONE);
			}
			
    		if (rewardRecord.size() > 0){	 
    			rewardAdapter.notifyDataSetChanged();
    			
    			reward_lin.setVisibility(View.GONE);
    			reward_scroll.setVisibility(View.VISIBLE);
    		}
    		else{
    			reward_lin.setVisibility(View.VISIBLE);
    			reward_scroll.setVisibility(View.GONE);
    		}
	    	
        }
        else if (type == REDEEM_TYPE){
        	Log.d(TAG, "REDEEM_VIEW currentDate = " + this.currentDate);
        	if (!currentDate.equals("")) { 			
	    		this.currentDate = currentDate.substring(0, 7);
	    		// Category "2" selects used records for the month.
	    		ArrayList<PointInfo> record = dbHelper.getPointRecord(this.currentDate, "2");  	    			    		
	    		
	    		if (record.size() > 0){		    		   
			    	for (int i = 0; i < record.size(); i++){
			    		String ruleDesc = dbHelper.getRuleDesc(record.get(i).getRuleID(), language);
			    		
			    		record.get(i).setRuleDesc(ruleDesc);
			    		
			    		redeemRecord.add(record.get(i));
			    	}	        			    		
	    		}
        	}
    		
    		// On this tab only a positive count shows the "more" row; zero or negative shows the
    		// "no more data" row.
    		if (more > 0){
    			redeem_foot_more_lin.setVisibility(View.VISIBLE);
    			redeem_foot_noData_lin.setVisibility(View.GONE);
    			redeem_foot_loading_lin.setVisibility(View.GONE);				
    		}
    		else{
    			redeem_foot_more_lin.setVisibility(View.GONE);
    			redeem_foot_noData_lin.setVisibility(View.VISIBLE);  //已完成全部載入
    			redeem_foot_loading_lin.setVisibility(View.GONE);
    		}
    		
    		if (redeemRecord.size() > 0){		    			   			    
    			redeemAdapter.notifyDataSetChanged();
    			
    			redeem_lin.setVisibility(View.GONE);
    			redeem_scroll.setVisibility(View.VISIBLE);
    		}
    		else{
    			redeem_lin.setVisibility(View.VISIBLE);
    			redeem_scroll.setVisibility(View.GONE);
    		}    			    		    		    	
        }
	}
	
	public void setHeadValue(){
		// Entries are read in the order total, earned, used, date; with no stored record the
		// header is left unchanged.
		ArrayList<String> pointsRecord = dbHelper.getPointsRecord();
		
		if (pointsRecord.size() > 0){
			tv_point_value.setText(pointsRecord.get(0));
			tvEarned.setText(pointsRecord.get(1));
			tvUsed.setText(pointsRecord.get(2));
			tv_show_date.setText(pointsRecord.get(3));
		}		
	}
	
	/**
	 * Resolves which month a tab shows and how much older data is left, loads it through showData,
	 * and saves the date and noMore state back into that tab's fields.
	 */
	private void setView(int diff, String currentDate, int type, boolean isNoMore){	
		// The returned list is ignored; the call is made for its side effect of setting startDate
		// and this.currentDate.
		getDate(diff, currentDate, type);
		// Offline, the tab moves to the first day of the computed month, so repeated diff -1 calls
		// step back one month at a time. Online, the server-supplied date is kept.
		if (!commonfun.haveInternet(PointDetailActivity.this, false)){
			currentDate = startDate;
		}

    	if (!isNoMore){
        	Log.d(TAG, "999 setView currentDate = "+currentDate);
        	
        	int more = 0;
        	// more is only assigned inside this check, so it is always 0 when the date is empty.
        	if (!currentDate.equals("")){
        		Log.d(TAG, "setView substring = "+currentDate.substring(0, 7));	
        		
        		if (commonfun.haveInternet(PointDetailActivity.this, false)){
	            	if (type == REWARD_TYPE){
	            		more = rewardMore;
	            	}
	            	else if (type == REDEEM_TYPE){
	            		more = redeemMore;
	            	}
        		}
        		else{
	            	// Offline, the count of older records comes from the local database for the
	            	// yyyy-MM month and type.
	            	more = dbHelper.recordMoreByPointInfo(currentDate.substring(0, 7), type);
        		}
        	}
        	
    		Log.d(TAG, "setView currentDate = "+ currentDate +" more = "+more+" noMore = "+String.valueOf(isNoMore));
        	
        	// Because more is 0 whenever the date is empty, this branch runs exactly when no month
        	// is known; the tab is then marked as finished and shows its empty state.
        	if (currentDate.equals("") && more == 0){    		
        		Log.d(TAG, "999 setView more = " + 0);
        		
        		isNoMore = true;
        		
        		showData(currentDate, type, more);
        	}
        	else{
        		Log.d(TAG, "999 setView more != " + 0);        		
        		
        		showData(currentDate, type, more);
        	}
    	}    	
    	
    	// The tab's date and noMore flag are saved even when loading was skipped, so the next
    	// footer tap or tab switch starts from here.
    	if (type == REWARD_TYPE){
    		currentRewardDate = currentDate;
    		rewardNoMore = isNoMore;
    	}
    	else if (type == REDEEM_TYPE){
    		currentRedeemDate = currentDate;
    		redeemNoMore = isNoMore;
    	}
    }
	
    @Override
    protected void onStop() {
        // finish here also leads to onDestroy, which unregisters the receiver, so a reply that
        // arrives after the screen is left is not handled.
        super.onStop();
        // Leaving the screen closes it
        finish();
    }
	
}
