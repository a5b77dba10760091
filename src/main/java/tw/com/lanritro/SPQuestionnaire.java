/*
 * Shows a five-question yes/no questionnaire, encodes the answers into one feed string and sends
 * it with a comment id to SendGratificationService, then waits for a broadcast reply. Each Yes or
 * No handler highlights one side of a button pair through setLeftButton or setRightButton and
 * records "1" or "0" in spYorN. Answering No to question 3 also opens a multi-choice dialog whose
 * OK button builds selectedStr. The title-bar button assembles and sends the feed. The receiver
 * registered in onCreate closes the progress dialog, then either moves to the new main page or
 * shows a message chosen by the result code.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.SendGratificationService;
import com.zendarel.utility.ActivityNoMenu;

public class SPQuestionnaire extends ActivityNoMenu {
	
	/**
	 * Labels for the question-3 dialog. Their order fixes the order of digits in selectedStr, and
	 * selected is indexed the same way.
	 */
	private static String[] arr_meal_type_name  = new String[] {"全穀根莖類", "豆魚肉蛋類", "蔬菜類", "水果類", "低脂乳品類", "油脂與堅果種子類"}; 
	public static final String SendGratificationService = SoHappyParameter.appName + "_SED_GRATIFICATION_SERVICE";
	
	private ProgressDialog progressDialog;
	/**
	 * Questions are numbered 1 to 5. Loops start at 1 and run while below this value, so index 0
	 * of btnLeft, btnRight and spYorN is never used.
	 */
	private int questionnaire_number = 6;
	Button [] btnLeft = new Button[6];
	Button [] btnRight = new Button[6];
	/**
	 * Text colour of the highlighted side of a pair (opaque black); nonfcous_color is used for the
	 * other side.
	 */
	public final int fcous_color = 0xff000000;
	public final int nonfcous_color = 0xff93845f;
	/**
	 * Checked state of the six labels, indexed 0 to 5, unlike the question arrays. It is passed to
	 * the dialog, so earlier ticks reappear when the dialog opens again.
	 */
	boolean[] selected = {false, false, false, false, false, false};
	/**
	 * Only question 3 is true here. SendGratificationService appends selectedStr only for
	 * questions that are true here and answered "0".
	 */
	boolean[] isMultiChoice = {false, false, false, true, false, false};
	/**
	 * Stays empty until the question-3 dialog's OK is pressed; after that it holds "3A" plus one
	 * digit per label.
	 */
	String selectedStr = "";
	/**
	 * Answer for each question, "1" for yes and "0" for no; onCreate starts questions 1 to 5 at
	 * "1".
	 */
	String[] spYorN = new String[6];
	
	private String commentid = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean isMenu = false;
		isMenu = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.spquestionnaire);
		
		if (isMenu) {
			// The custom title layout is used only when the feature request succeeded.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView textView = (TextView) findViewById(R.id.textView1);
		if (textView != null) {
			textView.setText(R.string.strspquestionnaire);
			textView.setVisibility(View.VISIBLE);
		}
		Button button = (Button) findViewById(R.id.btnTitle);
		if (button != null) {
			button.setText(R.string.strSend);
			button.setVisibility(View.VISIBLE);

		}
		ImageView imageview = (ImageView) findViewById(R.id.imgView_title);
		if (imageview != null) {
			imageview.setVisibility(View.INVISIBLE);
		}		

		
		// 取得button物件參考
		btnLeft[1] = (Button) findViewById(R.id.bt_left1);
		btnRight[1] = (Button) findViewById(R.id.bt_right1);
		btnRight[1].setBackgroundDrawable(null); // 預設右邊不是被點選的狀態
		
		btnLeft[2] = (Button) findViewById(R.id.bt_left2);
		btnRight[2] = (Button) findViewById(R.id.bt_right2);
		btnRight[2].setBackgroundDrawable(null); // 預設右邊不是被點選的狀態
		
		btnLeft[3] = (Button) findViewById(R.id.bt_left3);
		btnRight[3] = (Button) findViewById(R.id.bt_right3);
		btnRight[3].setBackgroundDrawable(null); // 預設右邊不是被點選的狀態
		
		btnLeft[4] = (Button) findViewById(R.id.bt_left4);
		btnRight[4] = (Button) findViewById(R.id.bt_right4);
		btnRight[4].setBackgroundDrawable(null); // 預設右邊不是被點選的狀態
		
		btnLeft[5] = (Button) findViewById(R.id.bt_left5);
		btnRight[5] = (Button) findViewById(R.id.bt_right5);
		btnRight[5].setBackgroundDrawable(null); // 預設右邊不是被點選的狀態

		// Every answer starts as "1", matching the cleared right-hand buttons above.
		for(int i = 1 ; i <questionnaire_number ; i ++){
			spYorN[i] = "1";
		}
		
        // Without a commentid extra, the id sent stays at its empty default.
        if(getIntent().getExtras()!=null && getIntent().getExtras().getString("commentid") !=null)
        {
        	commentid = getIntent().getExtras().getString("commentid");
        }
        
        // Registered here and unregistered in onDestroy, so a reply that arrives after onStop is
        // still handled.
        IntentFilter filter = new IntentFilter(SendGratificationService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(onSendGratificationService, filter);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Closes the progress dialog when the screen stops; a new one is created on every send.
		if(progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(onSendGratificationService);
		
		super.onDestroy();
	}

	public void onClickTitleBarButton(View view) {
		SendGratificationService();
	}

	
	private void SendGratificationService() {
		String strfeed = "" ;

		// Indeterminate dialog that stays up until the reply or onStop closes it.
		progressDialog = ProgressDialog.show(this, "", "處理中...", true);
		
		Intent intent = new Intent();
		intent.setClass(this, SendGratificationService.class);
		
		// Feed layout is five answer digits, a colon, then selectedStr if question 3 is "0".
		// Example: answers yes, yes, no, yes, no with labels 0 and 2 ticked give "11010:3A101000";
		// all yes gives "11111:".
		for(int i = 1 ; i <questionnaire_number ; i ++){
			strfeed += spYorN[i];
		}
		strfeed+=":";
		for(int i = 1 ; i <questionnaire_number ; i ++){
			if(isMultiChoice[i] && spYorN[i].equals("0") ){
				strfeed+= selectedStr;
			}
		}
		Log.i("SPQuestionnaire", "strfeed ="+strfeed);
		intent.putExtra("commentId", commentid);
		intent.putExtra("feed", strfeed);
		startService(intent);
	}

	BroadcastReceiver onSendGratificationService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
			
			// Both getExtras() and the result string are used without checks, so the reply must
			// carry a "result" extra.
			String result = intent.getExtras().getString("result");
			if (result.equals("0")) {
				GoToSPNewPage();
			} else {
				if (result.equals("4")) {
					// Codes other than "0" show a message with the code in parentheses, such as
					// "(2)". Only "4" and "2" navigate from the dialog's OK button.
					ShowMsgDialog(result, "減重計畫到期(" + result + ")");
				} else if (result.equals("2")) {
					ShowMsgDialog(result, "帳號或密碼錯誤(" + result + ")");
				} else {
					ShowMsgDialog(result, "上傳至伺服器失敗,請重新傳送一次(" + result + ")");
				}
			}
		}
	};
	
	/**
	 * Starts the main page without finishing, so the questionnaire stays beneath it.
	 */
	private void GoMainPage() {
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
	}

	private void ShowMsgDialog(final String index, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (index.equals("4") || index.equals("2"))
					GoMainPage();
			}
		});
		builder.show();
	}
	
	/**
	 * On success the questionnaire is replaced by SPNewMainPageClass; finish() keeps Back from
	 * returning to the answered form.
	 */
	protected void GoToSPNewPage(){
		Intent i=new Intent();
		i.setClass(this, ClassNameInfo.SPNewMainPageClass);		
		startActivity(i);
		finish();
	}
	
	public void onClickYes1(View view)
	{
		setLeftButton(1);
		spYorN[1] = "1";
	}
	
	public void onClickNo1(View view)
	{
		setRightButton(1);
		spYorN[1] = "0";
	}
	
	public void onClickYes2(View view)
	{
		setLeftButton(2);
		spYorN[2] = "1";
	}
	
	public void onClickNo2(View view)
	{
		setRightButton(2);
		spYorN[2] = "0";
	}

	public void onClickYes3(View view)
	{
		setLeftButton(3);
		spYorN[3] = "1";
	}
	
	public void onClickNo3(View view)
	{
		setRightButton(3);
		// The dialog does not block, so spYorN[3] is already "0" by the time its OK can be
		// pressed.
		showDialogButtonClick();
		spYorN[3] = "0";
	}
	
	public void onClickYes4(View view)
	{
		setLeftButton(4);
		spYorN[4] = "1";
	}
	
	public void onClickNo4(View view)
	{
		setRightButton(4);
		spYorN[4] = "0";
	}
	
	public void onClickYes5(View view)
	{
		setLeftButton(5);
		spYorN[5] = "1";
	}
	
	public void onClickNo5(View view)
	{
		setRightButton(5);
		spYorN[5] = "0";
	}
	
	/**
	 * Marks question i as yes: the left button gets the tab drawable and the focus colour, and the
	 * right button loses its background. setRightButton mirrors this.
	 */
	private void setLeftButton(int i)
	{
		btnLeft[i].setBackgroundResource(R.drawable.tabswitcher_short);
		btnLeft[i].setTextColor(fcous_color);
		btnRight[i].setBackgroundDrawable(null);
		btnRight[i].setTextColor(nonfcous_color);
	}
	
	private void setRightButton(int i)
	{
		btnLeft[i].setBackgroundDrawable(null);
		btnLeft[i].setTextColor(nonfcous_color);
		btnRight[i].setBackgroundResource(R.drawable.tabswitcher_short);
		btnRight[i].setTextColor(fcous_color);
	}
	
	private void showDialogButtonClick() {
		if(null != arr_meal_type_name) { 
	        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	        // Because setCancelable(false) is set below, the dialog closes only through OK, so
	        // selectedStr is rebuilt every time the dialog is shown.
	        builder.setTitle("我還缺少"); 
	        //設定顯示的選項內容及點選後要執行的動作 
	        builder.setMultiChoiceItems(arr_meal_type_name,selected,new DialogInterface.OnMultiChoiceClickListener() { 
	                // Each tick updates selected at once, so changes made before OK stay in
	                // selected even though only OK rebuilds selectedStr.
	                @Override
					public void onClick(DialogInterface dialog, int which, 
	                                boolean isChecked) { 
	                    //設定新選項的值 
	                    selected[which] = isChecked; 
	                } 
	            }) .setCancelable(false) 
	        //設定ok按鈕要執行的動作 
	        .setPositiveButton("確定", new DialogInterface.OnClickListener() { 
	            @Override
				public void onClick(DialogInterface dialog, int which) { 
	            	// Rebuilt from scratch on each OK: "3A", then one digit per label in list
	            	// order, "1" if ticked. Example: only the fourth label ticked gives
	            	// "3A000100".
	            	selectedStr = "3A";
	                for(int i = 0; i < selected.length;i++)
	                {
	                	if(selected[i] == true)
	                	{
	                		selectedStr += "1";
	                	}
	                	else
	                		selectedStr += "0";
	                		
	                }
	            } 
	        }); 
	        AlertDialog alertDialog = builder.create(); 
	        alertDialog.show(); 
	    } 
	}
	
}
