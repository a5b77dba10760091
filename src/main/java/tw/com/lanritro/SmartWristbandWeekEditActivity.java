/*
 * Lets the user pick the repeat days for an alarm and returns them to the caller under
 * SmartWristbandAlarmEditActivity.WEEKS. Seven check fields, each 0 or 1, mirror seven check-mark
 * images. A row click flips one field and its image, and refreshWeeks then rebuilds the weeks
 * string from all seven. refreshWeeksView does the reverse once at creation, turning the incoming
 * string into fields and images. The string lists day numbers 1 to 7 in ascending order, with "0"
 * meaning no day chosen.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

public class SmartWristbandWeekEditActivity extends MainActivity {
	/**
	 * Check marks shown for the chosen days; weekNIv pairs with checkN.
	 */
	private ImageView week1Iv, week2Iv, week3Iv, week4Iv, week5Iv, week6Iv,
			week7Iv;
	/**
	 * A field is 1 when its day is chosen; day n in the weeks string maps to checkn.
	 */
	private int check1 = 0, check2 = 0, check3 = 0, check4 = 0, check5 = 0,
			check6 = 0, check7 = 0;
	/**
	 * Comma-separated day numbers, for example "2,4,6", or "0" when none is chosen.
	 */
	private String weeks;

	public void onClickTitleBarButton(View view) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; titlebar_new is installed only
		// if that request succeeded.
		boolean bar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.smart_wristband_week_edit_layout);
		if (bar) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar_new);
		}
		// setActionBar looks up views in the title layout, so it runs after that layout is
		// installed.
		setActionBar();
		week1Iv = (ImageView) findViewById(R.id.ImageView1);
		week2Iv = (ImageView) findViewById(R.id.ImageView2);
		week3Iv = (ImageView) findViewById(R.id.ImageView3);
		week4Iv = (ImageView) findViewById(R.id.ImageView4);
		week5Iv = (ImageView) findViewById(R.id.ImageView5);
		week6Iv = (ImageView) findViewById(R.id.ImageView6);
		week7Iv = (ImageView) findViewById(R.id.ImageView7);
		RelativeLayout sun = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Each row listener below works the same way: flip its flag, show or hide its mark, then
		// rebuild weeks so the string always matches the flags.
		sun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check1 == 1) {
					check1 = 0;
					week1Iv.setVisibility(View.INVISIBLE);
				} else {
					check1 = 1;
					week1Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout mon = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		mon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check2 == 1) {
					check2 = 0;
					week2Iv.setVisibility(View.INVISIBLE);
				} else {
					check2 = 1;
					week2Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout tue = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		tue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check3 == 1) {
					check3 = 0;
					week3Iv.setVisibility(View.INVISIBLE);
				} else {
					check3 = 1;
					week3Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout wed = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		wed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check4 == 1) {
					check4 = 0;
					week4Iv.setVisibility(View.INVISIBLE);
				} else {
					check4 = 1;
					week4Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout thu = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		thu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check5 == 1) {
					check5 = 0;
					week5Iv.setVisibility(View.INVISIBLE);
				} else {
					check5 = 1;
					week5Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout fri = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		fri.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check6 == 1) {
					check6 = 0;
					week6Iv.setVisibility(View.INVISIBLE);
				} else {
					check6 = 1;
					week6Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		RelativeLayout sat = (RelativeLayout) findViewById(R.id.RelativeLayout7);
		sat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (check7 == 1) {
					check7 = 0;
					week7Iv.setVisibility(View.INVISIBLE);
				} else {
					check7 = 1;
					week7Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});
		// Read after the listeners are set up; refreshWeeksView then applies it to the fields and
		// marks.
		weeks = getIntent().getStringExtra(SmartWristbandAlarmEditActivity.WEEKS);
		refreshWeeksView();
	}

	/**
	 * Adapts the shared title bar to this screen: the save button and chart area are hidden, and
	 * the list area shows a left arrow as the way back.
	 */
	public void setActionBar() {
		Button btnTitle = (Button) findViewById(R.id.btnTitle);
		if (btnTitle != null) {
			btnTitle.setText(R.string.strSave);
			btnTitle.setVisibility(View.INVISIBLE);
		}

		RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
		if (rl_btnlist != null) {
			rl_btnlist.setVisibility(View.VISIBLE);
			rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
			Button btn_list = (Button) findViewById(R.id.btn_list);
			btn_list.setVisibility(View.INVISIBLE);
		}

		RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
		if (rl_btnchart != null) {
			rl_btnchart.setVisibility(View.INVISIBLE);
		}

		TextView tv = (TextView) findViewById(R.id.textView1);
		if (tv != null)
			tv.setText(R.string.strRepeat);
	}

	/**
	 * Goes through onBackPressed so the same check for an empty choice applies.
	 */
	public void goToHistoryList(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the screen closes only through finish here. With
		// no day chosen, a toast appears and the screen stays open.
		if (!"0".equals(weeks)){
			Intent intent = new Intent();
			intent.putExtra(SmartWristbandAlarmEditActivity.WEEKS, weeks);
			setResult(Activity.RESULT_OK, intent);
		    finish();
		}
		else{
			Toast.makeText(this,R.string.no_choose_any_item, Toast.LENGTH_SHORT).show();
		}
	}
	private void refreshWeeks(){
		// Starts from "0" and goes through the days in order. The first chosen day replaces "0"
		// and later ones append ",n", so checks 2 and 5 give "2,5", and no checks leave "0".
		weeks="0";
		if(check1==1){
			weeks="1";
		}
		if(check2==1){
			if(weeks.equals("0")){
				weeks="2";
			}else{
				weeks+=",2";
			}
		}
		if(check3==1){
			if(weeks.equals("0")){
				weeks="3";
			}else{
				 weeks+=",3";
			}
		}
		if(check4==1){
			if(weeks.equals("0")){
				weeks="4";
			}else{
				 weeks+=",4";
			}
		}
		if(check5==1){
			if(weeks.equals("0")){
				weeks="5";
			}else{
				 weeks+=",5";
			}
		}
		if(check6==1){
			if(weeks.equals("0")){
				weeks="6";
			}else{
				weeks+=",6";
			}
		}
		if(check7==1){
			if(weeks.equals("0")){
				weeks="7";
			}else{
				 weeks+=",7";
			}
		}	
	}
	/**
	 * Clears every flag and mark first, so only the days listed in weeks end up set. Keys outside
	 * "1" to "7" fall into the default branch, so "1,9" selects only day 1.
	 */
	private void refreshWeeksView(){
		check1 = 0;
		check2 = 0;
		check3 = 0;
		check4 = 0;
		check5 = 0;
		check6 = 0;
		check7 = 0;
		week1Iv .setVisibility(View.INVISIBLE);
		week2Iv .setVisibility(View.INVISIBLE);
		week3Iv .setVisibility(View.INVISIBLE);
		week4Iv .setVisibility(View.INVISIBLE);
		week5Iv .setVisibility(View.INVISIBLE);
		week6Iv .setVisibility(View.INVISIBLE);
		week7Iv .setVisibility(View.INVISIBLE);
		// "0" stands for no day, so there is nothing to parse.
		if(weeks.equals("0")){
			return;
		}
		for(String key:weeks.split(",")){
			switch(key){
				case "1":
					check1=1;
					week1Iv.setVisibility(View.VISIBLE);
					break;
				case "2":
					check2=1;
					week2Iv.setVisibility(View.VISIBLE);
					break;
				case "3":
					check3=1;
					week3Iv.setVisibility(View.VISIBLE);
					break;
				case "4":
					check4=1;
					week4Iv.setVisibility(View.VISIBLE);
					break;
				case "5":
					check5=1;
					week5Iv.setVisibility(View.VISIBLE);
					break;
				case "6":
					check6=1;
					week6Iv.setVisibility(View.VISIBLE);
					break;
				case "7":
					check7=1;
					week7Iv.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}	
		}
	}
}
