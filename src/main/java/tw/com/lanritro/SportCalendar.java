/*
 * Shows a month calendar marking the days on which the logged-in user has sport records, lists the
 * records of a picked day, and drives upload and download of those records. onCreate checks the
 * login and builds the title bar, day grid and record list around the lastPickedDate string
 * (yyyy/MM/dd), then registers three broadcast receivers. When started with the NewOrEdit extra
 * set to true while online, it offers to upload unsent records and, on a background thread, asks a
 * SOAP service how many server records could be downloaded. Services report back through
 * broadcasts. Each receiver closes the shared progress dialog and restarts this activity through a
 * Back method, which can carry a message that is shown when the new instance opens.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zallaNo.adapter.CalendarAdapter;
import com.zallaNo.adapter.DayOfWeekAdapter;
import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.DownLoadSportRecordService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SportRecordByDateAdapter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportGolden;

import tw.com.meldarix.wghserieslibrary.entity.SportRecord;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * dbHelper, userinfo and commonfun are not declared here and come from the superclass; userinfo is
 * filled by checkLogin, and nearly every later method reads it.
 */
public class SportCalendar extends MainActivity
{
	private static final String TAG = SportCalendar.class.getSimpleName();

	/**
	 * Action names that registerFilter listens on, so the upload and download services can send
	 * their results back.
	 */
	public static final String UploadSportRecordService = SoHappyParameter.appName + "_UPLOAD_SPORT_RECORD_SERVICE";
	public static final String DownLoadSportRecordService = SoHappyParameter.appName + "_DOWN_LOAD_SPORT_RECORD_SERVICE";

	private CalendarAdapter daysAdapter;
	private GridView gvSportRecord;
	private GetDateTimeUtil getTimeUtil;
	/**
	 * Selected day as yyyy/MM/dd. It starts as today, day clicks replace it, and refreshCalendar
	 * resets it to the first day of the shown month.
	 */
	private String lastPickedDate;
	/**
	 * onPreviousClick and onNextClick move it one month at a time and always pin the day to 1.
	 */
	private Calendar month;// calendar instance for this month
	private final int TEXT_COLOR = 0xff898989;
	private final int FOCUS_COLOR = 0xff000000;
	/**
	 * Static, so the cell index outlives this instance and carries over into the new ones that the
	 * Back methods start.
	 */
	private static int lastFocusedPosition = 0;
	/**
	 * Shared by all three service calls; whichever receiver answers cancels it if it is still
	 * showing.
	 */
	private ProgressDialog pd;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// If the stored user has an empty name, the login screen starts and this activity
		// finishes, but the rest of onCreate still runs.
		checkLogin();//載入未登入頁面

		// Android requires requestWindowFeature before setContentView; the returned flag says
		// whether the custom title layout may be applied.
		boolean isShow = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.calendar);
		try
		{
			initTitleBar(isShow);
			month = Calendar.getInstance();//拿取現在時間
			getTimeUtil = new GetDateTimeUtil();
			lastPickedDate = getTimeUtil.getToDayWithoutHHmm();//拿現在時間格式為"yyyy/MM/dd"及預設lastPickedDate為今天
			// month and lastPickedDate must be set before this point, because the header, day grid
			// and record list all read them.
			initHeader();
			initCalendar();

			initSportData();

			// The receivers stay registered until onDestroy removes them.
			registerFilter();

			// Back(String) passes this extra so the new instance can show an upload or network
			// message.
			if (this.getIntent().getStringExtra("upload_msg") != null)
			{
				this.showMessageDialog(this.getIntent().getStringExtra("upload_msg"));
			}

			// BackAndCheck sets this extra, so after a finished download both checks run again on
			// the new instance.
			if (getIntent().getBooleanExtra("NewOrEdit", false))
			{
				if (commonfun.haveInternet(this, false)) {
					// The upload check runs on the UI thread because it may show a dialog. The
					// count query blocks on the network, so it gets its own thread.
					checkNotUploadData();
					new Thread(new Runnable() {
						public void run() {
							checkNotDownLoadData();
						}
					}).start();
				} else {
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		}
		catch (Exception e)
		{
			commonfun.sendErrLog(e, this, "SportCalendar onCreate Exception");
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		unregisterFilter();
	}

	private void initTitleBar(boolean isShow)
	{
		// The custom title layout is applied only if the window feature was granted; the view
		// lookups below tolerate it being absent.
		if (isShow)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView textView = (TextView) findViewById(R.id.textView1);
		if (textView != null)
		{
			textView.setText(R.string.str30DaysSportRecord);
		}
		Button btn = (Button) findViewById(R.id.btnTitle);
		if (btn != null)
		{
			btn.setText(R.string.strToday);
			btn.setVisibility(View.VISIBLE);
		}
		ImageView img = (ImageView) findViewById(R.id.imgView_title);
		if (img != null)
		{
			img.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Starts a fresh copy of this screen, which resets the shown month and the picked day to
	 * today.
	 */
	public void onClickTitleBarButton(View view)
	{
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		startActivity(intent);
		finish();
	}

	private void initHeader()
	{
		// set adapter for days of week header
		GridView gvHeader = (GridView) findViewById(R.id.gvDayOfWeek);
		gvHeader.setAdapter(new DayOfWeekAdapter(this));

		// display localized month/year header
		((TextView) findViewById(R.id.title)).setText(DateFormat.format(
			"MMMM yyyy", month));
		// Starts hidden because the current month is shown and later months cannot be browsed to.
		findViewById(R.id.ivNext).setVisibility(View.INVISIBLE);
	}

	private void initCalendar()
	{
		// setup and set adapter for days
		GridView gvDays = (GridView) findViewById(R.id.gvDays);
		// The adapter receives lastPickedDate so it can highlight the picked day; setTextColor
		// gets the normal and focus text colours plus two further colour values.
		daysAdapter = new CalendarAdapter(this, month,lastPickedDate);//取得lastPickedDate
		daysAdapter.setTextColor(TEXT_COLOR, FOCUS_COLOR, 0xFFFFFFFF, 0xFFCDCACB);
		daysAdapter.setItems(loadGrid());//顯示哪幾天有運動紀錄
		gvDays.setAdapter(daysAdapter);

		gvDays.setOnItemClickListener(onDaysItemClickListener);
	}

	/**
	 * Returns the day-of-month strings of this user's records in the shown month, without
	 * duplicates, kept as text with any leading zero. On any database or parse failure it shows
	 * the error and returns null.
	 */
	private ArrayList<String> loadGrid()
	{
		ArrayList<String> loadDaysDate = null;
		try{
			loadDaysDate = new ArrayList<>();
			SportRecord[] datas = dbHelper.getSportRecordByUserId(userinfo.getUserId());//回傳查到的運動紀錄資訊
			for ( SportRecord spData :  datas){
				String sportDate = spData.getRecordTime();
				String year , month , day;
				// split always returns at least one element, so this branch is taken, and element
				// [0] is the date part whether or not a time follows. For example, a record date
				// ending "/03/05 08:30" yields month "03" and day "05".
				if( sportDate.split(" ").length > 0 ){ //有時間 yyyy/MM/dd hh:mm
					year  = sportDate.split(" ")[0].split("/")[0];
					month = sportDate.split(" ")[0].split("/")[1];
					day   = sportDate.split(" ")[0].split("/")[2];
				}else{ //沒時間 yyyy/MM/dd
					year  = sportDate.split("/")[0];
					month = sportDate.split("/")[1];
					day   = sportDate.split("/")[2];
				}
				// Record months are 1-based and Calendar months are 0-based. Month "03" matches
				// when Calendar.MONTH is 2.
				if( (Integer.parseInt(year) == this.month.get(Calendar.YEAR)) &&
						(Integer.parseInt(month) == (this.month.get(Calendar.MONTH)+1)) ){
					//若loadDaysDate沒有加day
					if( !loadDaysDate.contains(day) )
						loadDaysDate.add(day);
				}
			}
		}
		catch(Exception ex){
			loadDaysDate = null;
			this.showMessageDialog(ex.toString());
			StringWriter stFault = new StringWriter();
			ex.printStackTrace(new PrintWriter(stFault));
		}
		return loadDaysDate;
	}

	/**
	 * Moves back one month with the day set to 1, so a current day of 31 cannot roll over into the
	 * following month.
	 */
	public void onPreviousClick(View v)
	{
		//若這個月是1月份則set前一個年的最後一個月
		//else set  前1個月
		if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH))
		{//getActualMinimum(Calendar.MONTH)，固定為(0)1月分
			// January goes to the highest month (December) of the previous year.
			month.set((month.get(Calendar.YEAR) - 1),
				month.getActualMaximum(Calendar.MONTH), 1);//set(year,month,day)
		}
		else
		{
			month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) - 1, 1);
		}

		//若現在月份應小於或等於現在時間應顯示next
		if ((month.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR))
			|| (month.get(Calendar.MONTH) <= Calendar.getInstance().get(Calendar.MONTH) - 1))
		{
			// Example: if the current month is March (MONTH 2), stepping back to February gives 1
			// <= 1, so the next arrow reappears.
			findViewById(R.id.ivNext).setVisibility(View.VISIBLE);
		}
		refreshCalendar();
	}

	/**
	 * v is the next arrow itself, so its visibility can be switched directly.
	 */
	public void onNextClick(View v)
	{
		//若month是12月則設為下一年的1月
		//else month設為下一個月
		if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH))
		{
			month.set((month.get(Calendar.YEAR) + 1),
				month.getActualMinimum(Calendar.MONTH), 1);
		}
		else
		{
			month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1);
		}
		//若現在year與month都大於現在計算月份則只顯示previous
		if ((month.get(Calendar.YEAR) >= Calendar.getInstance().get(Calendar.YEAR))
				&& (month.get(Calendar.MONTH) >= Calendar.getInstance().get(Calendar.MONTH)))
		{
			// Hides the arrow once the shown month has reached the current year and month, so
			// future months stay out of reach.
			v.setVisibility(View.INVISIBLE);
		}
		else
		{
			v.setVisibility(View.VISIBLE);
		}
		refreshCalendar();
	}

	/**
	 * Runs after every month step. It points the pick at day 1 of the new month (MONTH 0 gives a
	 * date ending "/01/01" after padding), then reloads the record list, the title and the marked
	 * days.
	 */
	private void refreshCalendar()
	{
		//基準月份 改為1日
		lastPickedDate = month.get(Calendar.YEAR)+"/"+commonfun.putZeroIn2Digit(""+(month.get(Calendar.MONTH)+1))+"/01";
		SportRecordByDateAdapter srbdadapter = new SportRecordByDateAdapter(this,lastPickedDate, userinfo.getUserId());
		this.gvSportRecord.setAdapter(srbdadapter);
		//refresh title
		((TextView) findViewById(R.id.title)).setText(DateFormat.format(
			"MMMM yyyy", month));

		//refresh days
		daysAdapter.refreshData(lastPickedDate);//更改lastPickedDate資料
		// refreshData must run before setItems so the marks apply to the new month.
		daysAdapter.setItems(loadGrid());//顯示哪幾日有紀錄
		daysAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles a tap on a day cell: highlights it, restores the previously highlighted cell when
	 * both picks fall in the same month, and loads that day's records.
	 */
	private AdapterView.OnItemClickListener onDaysItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){

			TextView tv = (TextView) view.findViewById(R.id.tvCalendarItemDate);

			// Blank cells pad the grid before the first day and after the last day, and they
			// ignore taps.
			if (!tv.getText().equals("")){
				Calendar calendar = Calendar.getInstance();
				//設定被點選的日期
				calendar.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), Integer.parseInt(tv.getText().toString()),0,0);
				//假如被點選的日期小於現在時間將顯示該日的運動紀錄
				if( calendar.before(Calendar.getInstance()) ){
					// The candidate calendar is set to hour 0, minute 0 of the tapped day, so
					// today and past days pass the check and future days do nothing.
					String strDate = ""+month.get(Calendar.YEAR)+"/"+commonfun.putZeroIn2Digit(""+(month.get(Calendar.MONTH)+1))+"/"+commonfun.putZeroIn2Digit((String)(tv.getText()));
					// Tapping the already picked day changes nothing.
					if (!lastPickedDate.equals(strDate)){
						boolean isCurrentMonth = getTimeUtil.isToday(lastPickedDate);
						boolean isChangeMonth = isChangeMonth(lastPickedDate, strDate);
						tv.setTextColor(FOCUS_COLOR);
						if( getTimeUtil.isToday(strDate) ){
							view.setBackgroundResource(R.drawable.item_background_today_pressed);
						}else{
							view.setBackgroundResource(R.drawable.item_background_pressed);
						}
						lastPickedDate = strDate;//更改被選取的日期
						// isChangeMonth is true when the old and new picks share the same yyyy/MM.
						if( isChangeMonth ){
							//若是第一次被選擇
							if( daysAdapter.isFirstPick() ){
								// On the first pick in this grid, the adapter supplies the
								// starting cell: today's position when the previous pick was
								// today, otherwise its stored focus.
								if( isCurrentMonth )
									lastFocusedPosition = daysAdapter.getTodayPosition();//GridView(gvDays)內第幾個View
								else
									lastFocusedPosition = daysAdapter.getLastFocusedPosition();
							}
							// Gives the previously focused cell its unpicked look again: a today
							// style when the old pick was today, plain grey otherwise.
							View child = parent.getChildAt(lastFocusedPosition);
							TextView tv2 = (TextView) child.findViewById(R.id.tvCalendarItemDate);
							if( isCurrentMonth ){
								child.setBackgroundResource(R.drawable.item_background_today_50);
								tv2.setTextColor(0xFFFFFFFF);
							}else{
								child.setBackgroundResource(R.drawable.item_background_50);
								tv2.setTextColor(TEXT_COLOR);
							}
						}
						// Remembered so the next tap can undo this highlight.
						lastFocusedPosition = position;
						SportRecordByDateAdapter srbdadapter = new SportRecordByDateAdapter(SportCalendar.this,strDate,userinfo.getUserId());
						gvSportRecord.setAdapter(srbdadapter);
					}

				}
			}
		}
	};

	// 兩個日期是否在同一個月份 (yyyy/MM)
	private boolean isChangeMonth(String d1,String d2){
		// Compares the first seven characters. Two dates ending "/03/05" and "/03/21" in the same
		// year give true. Both strings need at least seven characters, or substring throws.
		return d1.substring(0,7).equals(d2.substring(0,7));
	}

	/**
	 * At start, shows the records of lastPickedDate, which is today, and wires up the tap handler
	 * for them.
	 */
	private void initSportData()
	{
		gvSportRecord = (GridView)findViewById(R.id.gvSportRecord);
		SportRecordByDateAdapter srba = new SportRecordByDateAdapter(this, lastPickedDate, userinfo.getUserId());
		gvSportRecord.setAdapter(srba);
		gvSportRecord.setOnItemClickListener(onSportItemClickListener);
	}

	/**
	 * Opens a detail or edit screen for the tapped record and finishes this activity, so the other
	 * screen has to bring the user back.
	 */
	private AdapterView.OnItemClickListener onSportItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id)
		{
			SportRecord data = (SportRecord) parent.getItemAtPosition(position);
			if (data != null)
			{
				try
				{
					// A null sport type makes the String switch throw NullPointerException. The
					// catch below shows it in a dialog.
					switch (data.getSportType())
					{
						// These two ranges of type codes open the detail screen, which receives
						// the record under the key "spData".
						case "2115":
						case "2116":
						case "2117":
						case "2118":
						case "2119":
						case "2120":
						case "2121":
						case "2122":
						case "2123":
						case "2134":
						case "2135":
						case "2136":
						case "2137":
						case "2138":
						case "2139":
						case "2140":
						case "2141":
						{
							Intent intent = new Intent();
							intent.putExtra("spData", data);
							intent.setClass(SportCalendar.this, SportBiofitDetailActivity.class);
							startActivity(intent);
							SportCalendar.this.finish();
							break;
						}
						// Type 420 opens nothing.
						case "420":
							break;
						default:
						{
							// Every other type opens the edit screen, which receives the record
							// under the key "sptData" with NewOrEdit set to false.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("NewOrEdit", false);
							intent.putExtra("sptData", data);
							intent.putExtras(bundle);
							intent.setClass(SportCalendar.this, ClassNameInfo.NewOrEditSportRecordClass);
							startActivity(intent);
							SportCalendar.this.finish();
							break;
						}
					}
				}
				catch(Exception ex){
					SportCalendar.this.showMessageDialog(ex.toString());
					StringWriter stFault = new StringWriter();
					ex.printStackTrace(new PrintWriter(stFault));
				}
			}
		}
	};

	/**
	 * First upload stage: sends the records flagged "N" to the upload service. The progress dialog
	 * cannot be cancelled, so it stays until onUploadSportRecordService closes it.
	 */
	private void uploadSportRecordService(SportRecord[] spDatas){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, ClassNameInfo.SportRecordUploadServiceClass);
		intent.putExtra("FromActivity", SportCalendar.class.toString());
		intent.putExtra("SptDatas", spDatas);
		startService(intent);
		pd = ProgressDialog.show(SportCalendar.this, "", getResources().getString(R.string.processing), true, false);
	}

	/**
	 * Second upload stage: reads the records flagged "Y". If there are none, the screen simply
	 * restarts. Otherwise only the first record's sport type and automeasure value go to the JSON
	 * upload service.
	 */
	private void uploadJsonSportRecordService(){
		SportRecord[] spDatas = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId() , null , "Y");
		if( spDatas.length == 0 ){
			this.Back();
		}else{
			Intent intent = new Intent();
			intent.setClass(SportCalendar.this, SportRecordJsonUploadService.class);
			intent.putExtra("SportType", spDatas[0].getSportType());
			intent.putExtra("AutoMeasure", spDatas[0].getautomeasure());
			startService(intent);
			// Showing a dialog on a finishing activity fails, so the progress dialog is skipped in
			// that case.
			if( !isFinishing() ){
				pd = ProgressDialog.show(SportCalendar.this, "", getResources().getString(R.string.processing), true, false);
			}
		}
	}

	/**
	 * Starts the download service with no extras. The broadcast from onDownLoadSportRecordService
	 * closes the dialog.
	 */
	private void downLoadSportRecordService(){
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, DownLoadSportRecordService.class);
		startService(intent);
		pd = ProgressDialog.show(SportCalendar.this, "", getResources().getString(R.string.downloading_exercise_data), true, false);
	}

	/**
	 * Registers one receiver per service result action, each with the default category.
	 */
	private void registerFilter(){
		IntentFilter filter1= new IntentFilter(UploadSportRecordService);
		filter1.addCategory(Intent.CATEGORY_DEFAULT);

		registerAppReceiver(onUploadSportRecordService, filter1);

		IntentFilter filter2= new IntentFilter(SportRecordJsonUploadService.ServerName);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);

		registerAppReceiver(onUploadJsonSportRecordService, filter2);

		IntentFilter filter = new IntentFilter(DownLoadSportRecordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerAppReceiver(onDownLoadSportRecordService, filter);
	}

	/**
	 * From API 33 the receiver is registered as not exported, so broadcasts from other apps do not
	 * reach it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			SportCalendar.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			SportCalendar.this.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Each call has its own try block, because unregisterReceiver throws for a receiver that was
	 * never registered (for example if onCreate failed early), and one failure must not skip the
	 * others.
	 */
	private void unregisterFilter(){
		try{
			SportCalendar.this.unregisterReceiver(onUploadSportRecordService);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try{
			SportCalendar.this.unregisterReceiver(onUploadJsonSportRecordService);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		try{
			SportCalendar.this.unregisterReceiver(onDownLoadSportRecordService);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Result of the first upload stage. A true "result" moves on to the JSON stage, false restarts
	 * the screen with the failure message, and missing extras only close the dialog.
	 */
	private BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			if( (pd!=null) && (pd.isShowing()) )
				pd.cancel();
			Bundle bResult = intent.getExtras();
			if( bResult != null ){
				boolean isOK = bResult.getBoolean("result");
				if( isOK ){
					uploadJsonSportRecordService();
				}else{
					//上傳運動紀錄失敗
					Back(getResources().getString(R.string.exerciseRecord_upload_failed));
				}
			}
		}
	};

	/**
	 * Result of the JSON stage: "0" restarts the screen quietly, "2" means the login credential
	 * was rejected and the user is logged out, and anything else, including a missing value,
	 * restarts the screen with the failure message.
	 */
	private BroadcastReceiver onUploadJsonSportRecordService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			if( (pd!=null) && (pd.isShowing()) )
				pd.cancel();
			String result = intent.getStringExtra("result");
			if( "0".equals(result) ){
				Back();
			}else if( "2".equals(result) ){
				//登入憑證異常，無法上傳
				showUserLogoutDialog();
			}else{
				//上傳運動紀錄失敗
				Back(getResources().getString(R.string.exerciseRecord_upload_failed));
			}
		}
	};

	/**
	 * Result of the download: "0" restarts the screen with the checks enabled; anything else shows
	 * a connection toast and restarts the screen without them.
	 */
	private BroadcastReceiver onDownLoadSportRecordService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent){
			if( (pd!=null) && (pd.isShowing()) )
				pd.cancel();

			String result = intent.getStringExtra("result");
			if( "0".equals(result) ){
				Toast.makeText(SportCalendar.this, R.string.finish_download, Toast.LENGTH_SHORT).show();
				BackAndCheck();
			}else{
				Toast.makeText(SportCalendar.this, R.string.cannot_connect_to_internet, Toast.LENGTH_SHORT).show();
				Back();
			}
		}
	};

	/**
	 * Loads the logged-in user into userinfo. An empty user name counts as not logged in.
	 */
	private void checkLogin()
	{
		userinfo = dbHelper.getLoginUserInfo();
		if (userinfo.getUserName().length() == 0)
		{
			Intent intent = new Intent();
			intent.setClass(SportCalendar.this, login.class);
			startActivity(intent);
			SportCalendar.this.finish();
		}
	}

	/**
	 * The user is read before logoutUser so the login screen can be given the old name as the
	 * "name" extra.
	 */
	private void showUserLogoutDialog()
	{
		Dialog dialog = null;
		final UserInfo OldUserFile = dbHelper.getLoginUserInfo();
		dbHelper.logoutUser();
		LayoutInflater inflater = LayoutInflater.from(SportCalendar.this);
		View loginview = inflater.inflate(R.layout.center_text_dialog, null);
		((TextView) loginview.findViewById(R.id.tvMessage)).setText(getString(R.string.cert_error));
		final Intent logoutIntent = new Intent();
		logoutIntent.putExtra("name", OldUserFile.getUserName());
		logoutIntent.setClass(SportCalendar.this, login.class);
		final AlertDialog.Builder alert = new AlertDialog.Builder(SportCalendar.this);
		alert.setView(loginview);
		alert.setPositiveButton(R.string.submit,
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					SportCalendar.this.startActivity(logoutIntent);
					SportCalendar.this.finish();
				}
			}
		);
		dialog = alert.create();
		// The dialog cannot be dismissed, so the user must press the button that goes to login.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Shows msg with a single button that only closes the dialog.
	 */
	private void showMessageDialog(String msg)
	{
		Dialog dialog = null;
		LayoutInflater inflater = LayoutInflater.from(SportCalendar.this);
		View loginview = inflater.inflate(R.layout.center_text_dialog, null);
		((TextView) loginview.findViewById(R.id.tvMessage)).setText(msg);
		final AlertDialog.Builder alert = new AlertDialog.Builder(SportCalendar.this);
		alert.setView(loginview);
		alert.setPositiveButton(R.string.submit, null);
		dialog = alert.create();
		dialog.show();
	}

	/**
	 * Runs on a background thread. It sends the server ids of the local records, and the service
	 * replies with how many records are still unsent to this device and an estimated time.
	 */
	private void checkNotDownLoadData() {
		StringBuilder strId = new StringBuilder();
		SportRecord[] datas;
		try {
			datas = dbHelper.getSportRecordByUserId(userinfo.getUserId());//取得資料庫sport_record資料
			// Joins the ids with commas: server ids 7, 9 and 12 become "7,9,12".
			if (datas != null) {
				for (int j = 0; j < datas.length; j++) {
					strId.append("");
					strId.append(datas[j].getServerId());
					if (j != datas.length - 1) {
						strId.append(",");
					}
				}
			}
		} catch (Exception e) {
			StringWriter stFault = new StringWriter();
				e.printStackTrace(new PrintWriter(stFault));
		}

		try {
			//call sport Json GetSportRecordCount
			SoapObject request = new SoapObject("http://tempuri.org/", "GetSportRecordCount");//NameSpace,SoapMethodName

			PropertyInfo property = new PropertyInfo();
			property.setName("userAccount");
			property.setValue(userinfo.getUserName());//輸入使用者名稱
			request.addProperty(property);

			property = new PropertyInfo();
			property.setName("password");
			property.setValue(userinfo.getUserPwd());//輸入密碼
			request.addProperty(property);

			property = new PropertyInfo();
			property.setName("strId");//已有的serverId
			property.setValue(strId.toString());
			request.addProperty(property);

			// Setting dotNet to true makes ksoap2 encode the request the way an ASP.NET service
			// expects.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			new MarshalDate().register(envelope);

			HttpTransportGolden arp = new HttpTransportGolden("https://cloud1.records.example/WebService/HistoryRecord.asmx");
			arp.debug = false;

			arp.call("http://tempuri.org/GetSportRecordCount", envelope);//調用webservice

			SoapObject response = (SoapObject) envelope.bodyIn;
			// result is only logged. Only jsonSportCount decides whether the dialog is offered.
			int result = Integer.parseInt(response.getProperty("GetSportRecordCountResult").toString());
			int Count = Integer.parseInt(response.getProperty("jsonSportCount").toString());
			double dblCount = Double.parseDouble(response.getProperty("jsonSportCost").toString());

			Log.i(TAG, "result =" + result);
			Log.i(TAG, "jsonSportCount=" + Count);
			Log.i(TAG, "jsonSportCost=" + dblCount);
			Log.d(TAG, "jsonSportCount=" + Count + " jsonSportCost=" + dblCount);
			if(Count>0){
				// Dialogs must be built on the UI thread, so the result is handed over with
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						// A count that comes after the screen has closed shows nothing.
						if (!isFinishing())
							getDownLoadDialog(Count, Math.round(dblCount), getResources().getString(R.string.photo_spend_lots_of_time)).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the download prompt. Example: cost 0.4 rounds to 0, is raised to 1, and prints as
	 * "1.0" because seconds is a double.
	 */
	private AlertDialog getDownLoadDialog(int count, double seconds, String otherMsg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(SportCalendar.this);
		LayoutInflater inflater = LayoutInflater.from(SportCalendar.this);
		View loginview = inflater.inflate(R.layout.center_titled_on_dialog, null);

		if( seconds < 1 )
			seconds = 1;
		((TextView) loginview.findViewById(R.id.tvTitle))
				.setText(getResources().getString(R.string.confirm_download_total) + String.valueOf(count) + getResources().getString(R.string.how_many_data_spend) + seconds + getResources().getString(R.string.second) + "？");
		((TextView) loginview.findViewById(R.id.tvLine2)).setText(otherMsg);

		String strButton = "";
		// The button label caps the count at 200, so a count of 350 shows 200 on the button while
		// the title still shows 350.
		if( count > 200 )
			strButton = getResources().getString(R.string.download_confirm)+"200"+ getResources().getString(R.string.download_count);
		else
			strButton = getResources().getString(R.string.download_confirm)+String.valueOf(count)+getResources().getString(R.string.download_count);


		alert.setView(loginview);
		alert.setPositiveButton(strButton, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Network access is checked again at the moment of the click, because it may have
				// dropped since the dialog opened.
				if (commonfun.haveInternet(SportCalendar.this, false)) {
					downLoadSportRecordService();
				} else {
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		});
		alert.setNegativeButton(R.string.strCancel, null);
		return alert.create();
	}

	/**
	 * Prompts only when the user has at least one unsent record.
	 */
	private void checkNotUploadData(){
		int Count = dbHelper.getNotUploadSportRecordCountByUserId(userinfo.getUserId());
		if( Count != 0 ){
			getAlertDialog(getResources().getString(R.string.upload_confirm), getResources().getString(R.string.photo_spend_lots_of_time)).show();
		}
	}

	/**
	 * On confirm, the first stage runs if any records are flagged "N"; otherwise it goes straight
	 * to the JSON stage.
	 */
	private AlertDialog getAlertDialog(String titlemsg, String meg)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(SportCalendar.this);
		LayoutInflater inflater = LayoutInflater.from(SportCalendar.this);
		View loginview = inflater.inflate(R.layout.center_titled_on_dialog, null);
		((TextView) loginview.findViewById(R.id.tvTitle)).setText(titlemsg);
		((TextView) loginview.findViewById(R.id.tvLine2)).setText(meg);
		alert.setView(loginview);
		alert.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (commonfun.haveInternet(SportCalendar.this, false)) {
					SportRecord[] spDatas = dbHelper.getNotUploadSportRecordByUserId(userinfo.getUserId() , null , "N");
					if( spDatas.length > 0 )
						uploadSportRecordService(spDatas);
					else
						uploadJsonSportRecordService();
				} else {
					Back(getResources().getString(R.string.network_not_stable_try_again_later));
				}
			}
		});
		alert.setNegativeButton(R.string.strCancel, null);
		return alert.create();
	}


	/**
	 * Back leaves for the new-record screen with NewOrEdit set to true instead of returning to the
	 * previous activity.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, ClassNameInfo.NewOrEditSportRecordClass);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		SportCalendar.this.finish();
	}

	/**
	 * Restarts this screen with no extras, so no message is shown and no checks run.
	 */
	private void Back()
	{
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		startActivity(intent);
		SportCalendar.this.finish();

	}

	/**
	 * Restarts this screen with NewOrEdit set to true, so the upload and download checks run
	 * again.
	 */
	private void BackAndCheck()
	{
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		SportCalendar.this.finish();
	}

	/**
	 * Restarts this screen and passes MSG as "upload_msg", which onCreate shows in a dialog.
	 */
	private void Back(String MSG)
	{
		Intent intent = new Intent();
		intent.setClass(SportCalendar.this, SportCalendar.class);
		intent.putExtra("upload_msg", MSG);
		startActivity(intent);
		SportCalendar.this.finish();

	}
}
