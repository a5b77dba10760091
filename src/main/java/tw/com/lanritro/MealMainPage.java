/*
 * Meal home screen that shows a cached meal summary, refreshes it through GetMealMainService when
 * the device is online, and links to the new-record and view-record screens. onCreate registers
 * ResponseReceiver for the service's action before starting the service, so the reply broadcast
 * can be caught. The receiver logs out, redirects to the member plan, or passes infohtml to
 * setMealInfo, which stores the HTML and pulls values from fixed positions into text views.
 * onRestart repeats the refresh and the unuploaded count, and onDestroy unregisters the receiver.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetMealMainService;
import com.zendarel.utility.MainActivity;

public class MealMainPage extends MainActivity {
	/**
	 * Broadcast action matched both by the receiver's IntentFilter and by the check in onReceive.
	 */
	public static final String GetMealMainService = SoHappyParameter.appName + "_GET_MEALMAIN_SERVICE";
	public static final String GetMealLimitService = SoHappyParameter.appName + "_GET_MEALLIMIT_SERVICE";

	private AlertDialog alertDialog;
	private View rlNew;
	private View rlView;
	private ResponseReceiver receiver;

	private TextView tvNotUploadCount;
	private TextView tvViewMeal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean blnTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_main);
		if (blnTitle) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView tv = (TextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(R.string.strMeal);
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.INVISIBLE);
		}
		ImageView img = (ImageView) findViewById(R.id.imgView_title);
		if (img != null) {
			img.setVisibility(View.INVISIBLE);
		}		
		//設定上次更新時間
		TextView tvUpdateTime = (TextView) findViewById(R.id.tvUpdateTime);
		commonfun.GetNowTimeTitle(tvUpdateTime,this);
				
		// Registered before GetMealMainService() starts the service, so a reply sent right away is
		// still received.
		IntentFilter filter = new IntentFilter(GetMealMainService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		registerReceiver(receiver, filter);

		GetMealMainService();

		rlNew = findViewById(R.id.rlNew);
		rlNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// NewOrEdit true opens the record screen in new-record mode.
				bundle.putBoolean("NewOrEdit", true);
				intent.putExtras(bundle);
				intent.setClass(MealMainPage.this, ClassNameInfo.NewOrEditMealRecordClass);
				MealMainPage.this.startActivity(intent);
				// Finishes this page when leaving, so the two target screens must start it again
				// to come back.
				MealMainPage.this.finish();
			}
		});

		rlView = findViewById(R.id.rlView);
		rlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MealMainPage.this, ViewMealRecord.class);
				MealMainPage.this.startActivity(intent);
				MealMainPage.this.finish();
			}
		});
		// A message passed in as upload_msg is shown once in a dialog on arrival.
		if (this.getIntent().getStringExtra("upload_msg") != null) {
			alertDialog = getAlertMessageDialog("", this.getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}

		tvViewMeal = (TextView) findViewById(R.id.tvViewMeal);
		setNotUploadCount();
	}

	/**
	 * Colors the view-meal label blue when any meal record for this user is not uploaded, black
	 * otherwise, and shows the count followed by the no_upload_count suffix.
	 */
	public void setNotUploadCount() {
		int notUploadCount = dbHelper.getNotUploadMealRecordCountByUserId(userinfo.getUserId());
		if (notUploadCount > 0) {
			tvViewMeal.setTextColor(Color.BLUE);
		}
		else {
			tvViewMeal.setTextColor(Color.BLACK);
		}
		tvNotUploadCount = (TextView) findViewById(R.id.tvNotUploadCount);
		tvNotUploadCount.setText(String.valueOf(notUploadCount) + getResources().getString(R.string.no_upload_count));
	}

	@Override
	public void onBackPressed() {
		// Swallows the back key, so this page is left only through its two links.
		return; 
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Runs the refresh again on return so the summary and the count stay current.
		GetMealMainService();//取得飲食資料
		setNotUploadCount();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows the cached HTML first, then starts the service if online; the fresh HTML arrives later
	 * through ResponseReceiver.
	 */
	private void GetMealMainService() {
		String myInfohtml = dbHelper.GetHtmlData(userinfo.getUserName(), "ol_MealHtml");
		// Skips null, empty and "anyType{}" cache values so that parsing is not attempted on them.
		if (myInfohtml != null && myInfohtml.length() > 0 && !myInfohtml.equals("anyType{}"))
			setMealInfo(myInfohtml);
		if (commonfun.haveInternet(this,true)) {
					Intent intent = new Intent();
					intent.setClass(this, GetMealMainService.class);
					startService(intent);
				}
	}

	//接收wss回傳出來的資料
	private void setMealInfo(String myInfohtml) {
		try {
			// Stores the HTML under ol_MealHtml on every call, including when it was just read
			// from that cache.
			dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MealHtml", myInfohtml);
			if (!myInfohtml.equals("")) {
				// Positional parse: the page is split on "<td" and fixed cells (3, 6, 7, 9, 10,
				// 12, 13) are read; each value is the text after the last '>' before a "</span>".
				// Example: a piece " class='a'>12" yields "12".
				String[] arrInfo = myInfohtml.split("<td");
				// Within cell 3, the piece after the first "<span" holds the day count and the
				// piece after the third holds the week count.
				String[] arrSubSummaryOfMeal = arrInfo[3].split("<span");
				String[] arrDaysOfMeal = arrSubSummaryOfMeal[1].split("</span>");
				String strDaysOfMeal = arrDaysOfMeal[0].substring(arrDaysOfMeal[0].lastIndexOf(">") + 1);
				String[] arrWeeksOfMeal = arrSubSummaryOfMeal[3].split("</span>");
				String strWeeksOfMeal = arrWeeksOfMeal[0].substring(arrWeeksOfMeal[0].lastIndexOf(">") + 1);
				SetTextView(R.id.tvInfoData, getResources().getString(R.string.first) + "<font color='#4169E1'>" + strDaysOfMeal+ "</font>" 
				+getResources().getString(R.string.day)+" ( " +getResources().getString(R.string.first) + 
				"<font color='#4169E1'>"+ strWeeksOfMeal + "</font>"	+getResources().getString(R.string.week)+")");
				

				String[] arrDailySummaryOfBeverage = arrInfo[6].split("</span>");
				String strBeverageType = "<font color='#4169E1'>" + arrDailySummaryOfBeverage[0].substring(arrDailySummaryOfBeverage[0].lastIndexOf(">") + 1) + "</font>"+getResources().getString(R.string.beverage)+"，";
				// The second span in cell 6 holds the dessert value shown next to the beverage
				// value.
				String strDessertType = "<font color='#4169E1'>" + arrDailySummaryOfBeverage[1].substring(arrDailySummaryOfBeverage[1].lastIndexOf(">") + 1) + "</font>"+getResources().getString(R.string.dessert);
				SetTextView(R.id.tvSubSummaryOfMeal, strBeverageType + strDessertType);

				String[] arrSummaryOfMealData = arrInfo[7].split("</span>");
				String strSummaryOfMealData = "<font color='#4169E1'>" +arrSummaryOfMealData[0].substring(arrSummaryOfMealData[0].lastIndexOf(">") + 1) + "</font>"+getResources().getString(R.string.day) ;
				SetTextView(R.id.tvSummaryOfMealData, strSummaryOfMealData );
				
				
				String[] arrDrinkSummaryOfBeverage = arrInfo[9].split("</span>");
				String strDrinkSummaryOfBeverage = getResources().getString(R.string.every_week)+"< <font color='#4169E1'>" + arrDrinkSummaryOfBeverage[0].substring(arrDrinkSummaryOfBeverage[0].lastIndexOf(">") + 1)+"</font>"+getResources().getString(R.string.beverage_unit);
				SetTextView(R.id.tvSubSummaryOfDrink, strDrinkSummaryOfBeverage);

				String[] arrSummaryOfDrinkData = arrInfo[10].split("</span>");
				String strSummaryOfDrinkData ="<font color='#4169E1'>" + arrSummaryOfDrinkData[0].substring(arrSummaryOfDrinkData[0].lastIndexOf(">") + 1) + "</font>"+getResources().getString(R.string.week);
				
				SetTextView(R.id.tvSummaryOfDrinkData, strSummaryOfDrinkData);

				String[] arrDrinkSummaryOfDessert = arrInfo[12].split("</span>");
				String strDrinkSummaryOfDessert = getResources().getString(R.string.every_week)+"< <font color='#4169E1'>" + arrDrinkSummaryOfDessert[0].substring(arrDrinkSummaryOfDessert[0].lastIndexOf(">") + 1)+"</font>"+getResources().getString(R.string.dinner_unit);
				SetTextView(R.id.tvSubSummaryOfDessert, strDrinkSummaryOfDessert);

				String[] arrSummaryOfDessertData = arrInfo[13].split("</span>");
				String strSummaryOfDessertData = "<font color='#4169E1'>" + arrSummaryOfDessertData[0].substring(arrSummaryOfDessertData[0].lastIndexOf(">") + 1) + "</font>"+getResources().getString(R.string.week);
				
				SetTextView(R.id.tvSummaryOfDessertData, strSummaryOfDessertData);
			}
		} catch (Exception ex) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(ex.toString());
			dialog.show();
		}
	}

	private void SetTextView(int id, String text) {
		TextView tv = (TextView) this.findViewById(id);
		
		// Html.fromHtml renders the font color tags built in setMealInfo.
		tv.setText(Html.fromHtml(text), BufferType.SPANNABLE);
	}

	
	private AlertDialog getAlertMessageDialog(final String Title,final String Message)
	{
		AlertDialog.Builder builder =	new AlertDialog.Builder(this);			
	
		LayoutInflater factory = LayoutInflater.from(this);
		View textLayout = factory.inflate(R.layout.center_text_dialog, null);
	
		TextView tvMessage = (TextView)textLayout.findViewById(R.id.tvMessage);
		tvMessage.setText(Message);
		
		builder.setView(textLayout);
		// The submit button has an empty handler, so it only closes the dialog.
		builder.setPositiveButton(R.string.submit,	new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){

			}
			});	

			return builder.create();
	}

	public class ResponseReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GetMealMainService)) {
				// A result of "2" logs out, "4" opens the member plan, and any other value is
				// treated as a summary to parse.
				if (intent.getStringExtra("result").equals("2")) {
					commonfun.Logout(MealMainPage.this);
				} else if(intent.getStringExtra("result").equals("4")) {
					commonfun.goAndSetMemberPlan(MealMainPage.this, true);
				} else {
					setMealInfo(intent.getStringExtra("infohtml"));
				}
			}
		}
	}
}
