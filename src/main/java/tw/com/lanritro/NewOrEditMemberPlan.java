/*
 * Shows a form for creating or editing a weight-loss plan: height, start and target weight and
 * body fat, three meal windows, a fasting window, an activity level and a daily calorie reduction.
 * onCreate registers four broadcast receivers and then starts services for gender, birthday and
 * any existing plan; the receivers write their replies into isMale, mAge (shown in etAge) and the
 * form through setData. Text watchers call calculatorWeight, which rebuilds the BMI labels and
 * msg_wgtcontor; setDaykal reads msg_wgtcontor to pick a calories-per-kilogram factor, and
 * HealthNeedKal subtracts the chosen reduction. The title-bar button validates with
 * checkDataComplete, builds a MemberPlan in getData and sends it to a save service, whose receiver
 * stores the plan locally and opens the main page. The static fields DayrExerciseNO,
 * ReducingCalorieNO, dayneedkal and msg1 to msg4 are shared by all instances and keep their values
 * between openings of the screen.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetMemberGenderService;
import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetUserInfoEncryptedService;
import com.zendarel.service.NewOrUpdateMemberPlanService;
import com.zendarel.service.SetUserSettingService;
import com.zendarel.utility.MainActivity;
import com.landaNix.picker.DatePicker;
import com.landaNix.picker.OneItemPicker;
import com.landaNix.picker.TimePicker2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.selvotor.utility.WebViewPopupWindow;

import tw.com.meldarix.wghserieslibrary.entity.MealLimit;
import tw.com.meldarix.wghserieslibrary.entity.MemberData;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

/**
 * commonfun and dbHelper, used throughout for network checks, time formatting, navigation and
 * local storage, are inherited members rather than fields declared in this class.
 */
public class NewOrEditMemberPlan extends MainActivity {
  /**
   * Only one of these three buttons carries the highlighted background and focus colour at a time;
   * onClickleft, onClickcenter and onClickright each set all three.
   */
  private Button btnkalLeft, btnkalCenter, btnkalRight;// 活動量左中右按鈕
	/**
	 * etAge and etdayreducekal are plain TextViews despite their names. etAge is filled from the
	 * user-info reply, and etdayreducekal mirrors ReducingCalorieNO. tvdayneedkal shows
	 * dayneedkal, and tvHealthNeedKal shows dayneedkal minus the reduction.
	 */
	private TextView tvPlanStart, etAge, tvBMIdescr1, tvBMIdescr2, tvdayneedkal, tvHealthNeedKal,etdayreducekal;
  /**
   * The meal and fasting fields hold HH:mm text written only by the time-picker dialogs. The
   * weight, height and body-fat fields are typed by the user and checked by the text watchers.
   */
  private EditText etBreakfastStart, etBreakfastEnd, etLunchStart,
      etLunchEnd, etDinnerStart, etDinnerEnd, etFastStart, etFastEnd, etPlanEnd,
      etInitWeight, etTargetWeight, etHeight, etInitBodyFat,
      etTargetBodyFat;
  /**
   * Shown while a plan fetch or save is running. It is cancelled by both plan receivers and by
   * onStop.
   */
  private ProgressDialog progressDialog;
  /**
   * Stays 18 until the user-info reply arrives, so BMI labels use the adult cutoffs until then.
   */
  private int mAge = 18;
  /**
   * Activity level, one of 60, 70 or 80, chosen by the three buttons. Because the field is static,
   * the last choice is highlighted again the next time the screen opens.
   */
  public static int DayrExerciseNO = 60;// 活動量
  /**
   * Daily calorie reduction, kept to a multiple of 100 from 0 to 500 by checkMaxReduceCalorie and
   * the wheel picker.
   */
  public static int ReducingCalorieNO = 0;
  /**
   * Defaults to female until the gender reply or a loaded plan sets it.
   */
  private boolean isMale = false;
  /**
   * BMI of the initial and target weights from the latest calculatorWeight run; 0 until both
   * height and that weight are filled.
   */
  private double Ftbmi = 0, Tgbmi = 0;
  /**
   * Notice shown when the screen is opened with the "msg" extra.
   */
  private AlertDialog alertDialog;
  /**
   * -1 means no saved plan has been loaded. getData sends it as the plan id, and updateLocalData
   * uses it to choose between a new-plan record and an update.
   */
  private int memberPlanId = -1;
  /** The current weight of the plan setData loaded; an edited plan saves it as the user's weight. */
  private float curWeight = 0;
  /**
   * Cleared when the screen is opened with "msg" (a plan already exists), so the plan is not
   * fetched.
   */
  private boolean hasDieat = true;
  /**
   * The plan dates are kept as yyyy/MM/dd so resetPlanInterval can restore them. The four *EndSec
   * strings hold the seconds part recovered from a loaded plan's end times, and getData appends
   * them before subtracting a second; they stay "00" for a new plan.
   */
  private String mPlanStartDate = "",mPlanEndDate = "", mBkEndSec = "00", mLunEndSec = "00",
      mDinEndSec = "00", mForEndSec = "00";
  /**
   * The plan last sent to the save service, kept so the save receiver can write it to the local
   * database.
   */
  private MemberPlan mUpdateMP;
  /**
   * Calories needed per day, never set below 1200 by setDaykal. It is static, so the value
   * survives between openings.
   */
  public static int dayneedkal = 1200;// 一天需要卡路里
  /**
   * BMI message for the initial weight only. setDaykal and the save receiver test which of msg1 to
   * msg4 it contains.
   */
  private String msg_wgtcontor = "";
  /**
   * Category texts for underweight, normal, overweight and obese, in that order. getBmiMessage
   * reloads them on every call.
   */
  public static String msg1, msg2, msg3, msg4;
  /**
   * Text colours for the selected and unselected activity button, and for overweight versus other
   * BMI labels.
   */
  public final int fcous_color = Color.BLACK;
  public final int nonfcous_color = 0xff93845f;
  public final int over_color = Color.RED;
  public final int normal_color = Color.BLUE;

  /**
   * Sets up the title bar, registers the service receivers, builds the form and then starts the
   * three data requests, so every reply has a registered receiver.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On Android, requestWindowFeature must come before setContentView. The custom title layout
    // can only be applied when this request returned true.
    boolean isCustonTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.my_plan);
    
    // Loaded before any watcher or activity button runs, so setDaykal's contains checks never see
    // null texts.
    msg1 = getResources().getString(R.string.weight_under);
    msg2 = getResources().getString(R.string.weight_good);
    msg3 = getResources().getString(R.string.weight_over);
    msg4 = getResources().getString(R.string.obesity);
    
    // Skipped when the custom title feature was refused, because the title layout cannot be set
    // then.
    if (isCustonTitle) {
      getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
          R.layout.titlebar);
    }
    TextView txtTitle = (TextView) findViewById(R.id.textView1);
    if (txtTitle != null) {
      txtTitle.setText(R.string.strMemberPlan);
    }
    Button btnTitle = (Button) findViewById(R.id.btnTitle);
    if (btnTitle != null) {
      btnTitle.setText(R.string.strSave);
      btnTitle.setVisibility(View.VISIBLE);
    }
    // 隱藏左上角圖示
    ImageView imgViewTitle = (ImageView) findViewById(R.id.imgView_title);
    if (imgViewTitle != null)
      imgViewTitle.setVisibility(View.INVISIBLE);

    int orientation = getResources().getConfiguration().orientation;

    // A "msg" extra means a plan already exists. The notice is shown, and hasDieat is cleared so
    // getMemberPlanService will not fetch it.
    if (getIntent().getStringExtra("msg") != null) {
      alertDialog = getAlertNoNetworkDialog(
          "",
          getResources().getString(R.string.have_weight_plan));
      hasDieat = false;
      alertDialog.show();
    }

    // Without a connection, the screen forwards to the main page with "msg" and "item" extras.
    // finish() only schedules the close, so onCreate keeps running and the receivers below are
    // still registered, which the unregister calls in onDestroy expect.
    if (!commonfun.haveInternet(this, false)) {
      Intent intent = new Intent();
      intent.setClass(this, ClassNameInfo.MyMainPageClass);
      intent.putExtra("msg", "true");
      intent.putExtra("item", getResources()
          .getString(R.string.lose_weight_plan));
      startActivity(intent);
      finish();
    }

    // Each receiver listens for the action named by its service's ServiceName, in the default
    // category.
    IntentFilter filterGender = new IntentFilter(GetMemberGenderService.ServiceName);
    IntentFilter filterAge = new IntentFilter(GetUserInfoEncryptedService.ServiceName);
    IntentFilter filterPlan = new IntentFilter(GetMemberPlanService.ServiceName);
    IntentFilter filterNewPlan = new IntentFilter(NewOrUpdateMemberPlanService.ServiceName);
    filterGender.addCategory(Intent.CATEGORY_DEFAULT);
    filterAge.addCategory(Intent.CATEGORY_DEFAULT);
    filterPlan.addCategory(Intent.CATEGORY_DEFAULT);
    filterNewPlan.addCategory(Intent.CATEGORY_DEFAULT);
    registerReceiver(onGetMemberGenderService, filterGender);
    registerReceiver(onGetUserInfoService, filterAge);
    registerReceiver(onGetMemberPlanService, filterPlan);
    registerReceiver(onNewOrUpdateMemberPlanService, filterNewPlan);
		// initialViews must run before initialPlanInterval, which writes to tvPlanStart and
		// etPlanEnd. The receivers above are registered before the three services start, so no
		// reply arrives unheard.
		initialViews();
		initialPlanInterval();
		getMemberGenderService();
		getUserInfoService();
		getMemberPlanService();

		// 針對剛註冊完成的會員作初始設定
		if(getIntent().hasExtra("isRegister") &&
				getIntent().getStringExtra("isRegister").equals("true")) {
      // Runs only when "isRegister" is exactly "true". It starts SetUserSettingService with the
      // five type extras below.
      Intent service = new Intent(NewOrEditMemberPlan.this,
          SetUserSettingService.class);
      service.putExtra("bp_type", 0);
      service.putExtra("glu_type", 1);
      service.putExtra("weight_type", 0);
      service.putExtra("height_type", 0);
      service.putExtra("temperature_type", 0);
      startService(service);
    }
	}

	/**
	 * Closes a still-showing progress dialog when the screen leaves view, so it does not stay open
	 * over another screen.
	 */
	protected void onStop() {
		super.onStop();
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		}
	}
	
	/**
	 * Unregisters the four receivers that onCreate registered, before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
	  unregisterReceiver(onGetMemberGenderService);
	  unregisterReceiver(onGetUserInfoService);
	  unregisterReceiver(onGetMemberPlanService);
	  unregisterReceiver(onNewOrUpdateMemberPlanService);
	  super.onDestroy();
	}
	
	/**
	 * Looks up views, restores the activity highlight, wires the time fields to picker dialogs and
	 * attaches validating text watchers. The calorie TextViews are found before the activity
	 * switch because the click handlers write to them; etInitWeight is still null at that point,
	 * so setDaykal only redisplays the stored dayneedkal.
	 */
	private void initialViews() {
    etBreakfastStart = (EditText) findViewById(R.id.etBreakfastStart);
    etBreakfastEnd = (EditText) findViewById(R.id.etBreakfastEnd);
    etLunchStart = (EditText) findViewById(R.id.etLunchStart);
    etLunchEnd = (EditText) findViewById(R.id.etLunchEnd);
    etDinnerStart = (EditText) findViewById(R.id.etDinnerStart);
    etDinnerEnd = (EditText) findViewById(R.id.etDinnerEnd);
    etFastStart = (EditText) findViewById(R.id.etFastStart);
    etFastEnd = (EditText) findViewById(R.id.etFastEnd);
    tvPlanStart = (TextView) findViewById(R.id.tvPlanStart);
    etPlanEnd = (EditText) findViewById(R.id.etPlanEnd);
		btnkalLeft = (Button) findViewById(R.id.bt_left);// 活動量左中右按鈕
	  btnkalCenter = (Button) findViewById(R.id.bt_center);
		btnkalRight = (Button) findViewById(R.id.bt_right);
		tvdayneedkal = (TextView) findViewById(R.id.tvdayneedkal2);
    etdayreducekal=(TextView)findViewById(R.id.etdayreducekal1);
    tvHealthNeedKal=(TextView)findViewById(R.id.tvdayneedkal4);
    // Any other value leaves all three buttons unhighlighted and does not recompute calories.
    switch (DayrExerciseNO) {
    case 60:
      onClickleft(btnkalLeft);
      break;
    case 70:
      onClickcenter(btnkalCenter);
      break;
    case 80:
      onClickright(btnkalRight);
      break;
    }
		// The meal pickers form a chain. Each start is offered with the previous meal's end as
		// underTime, and each end is bounded by its own start and the next meal's start; breakfast
		// begins at "00:00" and dinner ends at "23:55".
		etBreakfastStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStartTimeSelectorDialog("00:00", etBreakfastStart, etBreakfastEnd);
			}
		});
		etBreakfastEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEndTimeSelectorDialog(etBreakfastStart, etBreakfastEnd, etLunchStart.getText().toString());
			}
		});
		etLunchStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStartTimeSelectorDialog(etBreakfastEnd.getText().toString(), etLunchStart, etLunchEnd);
			}
		});
		etLunchEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEndTimeSelectorDialog(etLunchStart, etLunchEnd, etDinnerStart.getText().toString());
			}
		});
		etDinnerStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showStartTimeSelectorDialog(etLunchEnd.getText().toString(), etDinnerStart, etDinnerEnd);
			}
		});
		etDinnerEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showEndTimeSelectorDialog(etDinnerStart, etDinnerEnd, "23:55");
			}
		});
		// The fasting pickers ignore the meal chain and always get the whole "00:00" to "23:55"
		// day.
		etFastStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFastStartTimeSelectorDialog("00:00", etFastStart, "23:55");
			}
		});
		etFastEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showFastEndTimeSelectorDialog("00:00", etFastEnd, "23:55");
			}
		});
		etInitWeight = (EditText) findViewById(R.id.etInitWeight);
		etTargetWeight = (EditText) findViewById(R.id.etTargetWeight);
		etInitBodyFat = (EditText) findViewById(R.id.etInitBodyFat);
		etTargetBodyFat = (EditText) findViewById(R.id.etTargetBodyFat);
		// Accepts a target body fat from 0 to 100 and then refreshes the BMI labels. Out-of-range
		// text or a lone "." is cleared; clearing fires this watcher again with empty text, which
		// does nothing. Unparsable text is only logged.
		etTargetBodyFat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Text is read from the field rather than from s; both hold the same content once
				// the edit is done.
				String body_fat = etTargetBodyFat.getText().toString();
				try {
					if (!body_fat.equals("")) {
						if(!body_fat.equals(".")) {
							float fat = Float.valueOf(body_fat);
							if(fat<=100 && fat>=0) {
								calculatorWeight();
							}
							else{
								etTargetBodyFat.setText("");
							}
						}
						else{
							etTargetBodyFat.setText("");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// Same checks as the target body-fat watcher, applied to the initial value.
		etInitBodyFat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String body_fat = etInitBodyFat.getText().toString();
				try {
					if (!body_fat.equals("")) {
						if(!body_fat.equals(".")) {
							float fat = Float.valueOf(body_fat);
							if(fat<=100 && fat>=0) {
								calculatorWeight();
							}
							else{
								etInitBodyFat.setText("");
							}
						}
						else{
							etInitBodyFat.setText("");
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// A weight in (0, 300] refreshes the BMI labels and then the daily calories, in that
		// order, because setDaykal reads the msg_wgtcontor that calculatorWeight has just set. A
		// weight outside that range, or a lone ".", clears both the field and its BMI label.
		etInitWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String weight = etInitWeight.getText().toString();
				try {
					if (!weight.equals("")) {
						if(!weight.equals(".")) {
							float wgt = Float.valueOf(weight);
							if(wgt<=300 && wgt>0) {
								calculatorWeight();
								// Example: 60 kg at a normal BMI with level 60 gives 60*30/100 =
								// 18, so dayneedkal is 1800.
								setDaykal();
								/*若健康所需卡路里小於1200，將可減少的熱量歸0*/
								if(Integer.valueOf(tvHealthNeedKal.getText().toString())<1200){
									ReducingCalorieNO=0;
									etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
								}
								// Runs again so the health-need label shows the reduction after
								// the zeroing above.
								setDaykal();
							}
							else{
								etInitWeight.setText("");
								tvBMIdescr1.setText("");
							}
						}
						else{
							etInitWeight.setText("");
							tvBMIdescr1.setText("");
						}
					}
					else{
						tvBMIdescr1.setText("");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// A target weight only changes the second BMI label. Daily calories depend on the initial
		// weight alone.
		etTargetWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String weight = etTargetWeight.getText().toString();
				try {
					if (!weight.equals("")) {
						if(!weight.equals(".")) {
							float wgt = Float.valueOf(weight);
							if(wgt<=300 && wgt>0){
								calculatorWeight();
							}
							else{
								etTargetWeight.setText("");
								tvBMIdescr2.setText("");
							}
						}
						else{
							etTargetWeight.setText("");
							tvBMIdescr2.setText("");
						}
					}
					else{
						tvBMIdescr2.setText("");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		etAge = (TextView) findViewById(R.id.etAge);
		etHeight = (EditText) findViewById(R.id.etHeight);
		// Age selects the BMI cutoff table, so a new age from the user-info reply relabels both
		// weights.
		etAge.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				calculatorWeight();
			}
		});
		// Any parsable height refreshes the labels here. The 120 to 220 range is enforced only
		// when saving, in checkDataComplete.
		etHeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String height = etHeight.getText().toString();
				try {
					if (!height.equals("")) {
						if(!height.equals(".")){
							// 僅檢查數字格式, 格式錯誤時跳到catch
							float hgt = Float.valueOf(height);
								calculatorWeight();
						}
						else{
							etHeight.setText("");
							tvBMIdescr1.setText("");
							tvBMIdescr2.setText("");
						}
					}
					else{
						tvBMIdescr1.setText("");
						tvBMIdescr2.setText("");
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
		// Found after the watchers are attached. The watchers fire only on later text changes, and
		// by then these fields are set.
		tvBMIdescr1 = (TextView) findViewById(R.id.tvBMIdescr1);
		tvBMIdescr2 = (TextView) findViewById(R.id.tvBMIdescr2);
	}

	/**
	 * tvPlanStart : 設定為系統當天 etPlanEnd : 設定為由今天開始,往後增加一百年
	 */
	private void initialPlanInterval() {
		// substring(0, 10) keeps the yyyy/MM/dd date. The same strings are also stored in
		// mPlanStartDate and mPlanEndDate for resetPlanInterval.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar mycal = Calendar.getInstance();
		tvPlanStart.setText(sdf.format(mycal.getTime()).substring(0, 10));
		mPlanStartDate = sdf.format(mycal.getTime()).substring(0, 10);
		mycal.add(Calendar.YEAR, 100);
		etPlanEnd.setText(sdf.format(mycal.getTime()).substring(0, 10));
		mPlanEndDate = sdf.format(mycal.getTime()).substring(0, 10);
	}
	/**
	 * Puts back the last stored dates: either today and a hundred years on, or the dates of a
	 * loaded plan.
	 */
	private void resetPlanInterval() {
		tvPlanStart.setText(mPlanStartDate);
		etPlanEnd.setText(mPlanEndDate);
	}

	/**
	 * Uses the weight-based end date when both weights are filled, and the stored interval
	 * otherwise.
	 */
	private void calculatorPlanInterval() {
    if (!etInitWeight.getText().toString().equals("")
        && !etTargetWeight.getText().toString().equals("")) {
			setDefaultSchedule();
		} else {
			resetPlanInterval();
		}
	}

	/**
	 * etPlanEnd : 設定為由開始時間,往後增加|初始體重-目標體重|*7*2天; 若差值為0或結果不晚於今天, etPlanEnd設為今天
	 */
	private void setDefaultSchedule() {
    // Runs only when the start date and both weights are present; otherwise etPlanEnd is left
    // alone.
    if (!tvPlanStart.getText().toString().equals("")
        && !etInitWeight.getText().toString().equals("")
        && !etTargetWeight.getText().toString().equals("")) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Calendar mycal = Calendar.getInstance();
			Date d = null;
			try {
				// Formatting and then parsing drops the time of day, so d is today at midnight.
				d = sdf.parse((sdf.format(mycal.getTime())).substring(0, 10));
			} catch (ParseException e) {
				Log.d("Error : ", "unparseable using" + sdf);
			}
      double diffweight = Math.abs(Double.parseDouble(String.valueOf(etInitWeight
          .getText())) - Double.parseDouble(String.valueOf(etTargetWeight.getText())));
      // Two weeks per kilogram of difference, rounded down. Example: 70 kg to 65 kg gives 5 * 14 =
      // 70 days.
      int diffDay = (int) Math.floor(diffweight * 7 * 2);
      // The shifted date is used only when the weights differ and it falls after today's midnight;
      // otherwise the end date is today.
      Date enddate = (diffweight > 0 && CommonFunction.getBeforeAfterDate(tvPlanStart.getText()
          .toString(), diffDay).after(d)) ? 
          CommonFunction.getBeforeAfterDate(tvPlanStart.getText().toString(), diffDay) : d;
			etPlanEnd.setText(sdf.format(enddate));
		}
	}

	/**
	 * 取得initial & target Weight即BMI值, 依照年齡 & 最大最小值, 取得其區間對應的resource text -- msg_wgtcontor
	 */
	private void calculatorWeight() {
    if (etHeight.getText().toString().equals("")
        || etInitWeight.getText().toString().equals("")) {
			tvBMIdescr1.setText("");
		} else {
			Ftbmi = getBMI(etHeight.getText().toString(), etInitWeight.getText()
          .toString());
			String msg = getBmiMessage(Ftbmi, isMale, mAge, this);
			// Only the initial-weight message is kept. setDaykal and the post-save warning both
			// depend on it.
			msg_wgtcontor = msg;
			if (msg.contains(msg3) || msg.contains(msg4)) {
				tvBMIdescr1.setTextColor(over_color);
			} else {
				tvBMIdescr1.setTextColor(normal_color);
			}
			tvBMIdescr1.setText(msg);

		}
    if (etHeight.getText().toString().equals("")
        || etTargetWeight.getText().toString().equals("")) {
			tvBMIdescr2.setText("");
		} else {
			Tgbmi = getBMI(etHeight.getText().toString(), etTargetWeight
					.getText().toString());
			String msg = getBmiMessage(Tgbmi, isMale, mAge, this);
			if (msg.contains(msg3) || msg.contains(msg4)) {
				tvBMIdescr2.setTextColor(over_color);
			} else {
				tvBMIdescr2.setTextColor(normal_color);
			}
			tvBMIdescr2.setText(msg);
		}
	}

	/**
	 * @param heightText
	 * @param weightText
	 * @return someone's BMI
	 */
	public static double getBMI(String heightText, String weightText) {
		// Returns 0.0 when either text is empty. Otherwise it computes kilograms over height in
		// metres squared, rounded to one decimal, and non-numeric text throws
		// NumberFormatException to the caller. Example: 170 cm and 65 kg give 65 / 2.89 = 22.49,
		// round(224.9) = 225, so 22.5.
		double bmi = 0.0;
    if (!heightText.equals("") && !weightText.equals("")) {
			double height = Double.parseDouble(heightText);
			double weight = Double.parseDouble(weightText);
			bmi = weight / ((height / 100) * (height / 100));
			bmi = Math.round(bmi * 10);
			bmi = bmi / 10;
		}
		return bmi;
	}

	/**
	 * @param bmi
	 * @param context
	 * @return msg (str_bmi + bmiMessage) 依照BMI取得相對應text
	 */
  public static String getBmiMessage(double bmi, boolean isMale, int age,
      Context context) {
    // The static texts are refreshed from the given context so their category texts match current
    // resources for any caller, including other screens.
    msg1 = context.getResources().getString(R.string.weight_under);
    msg2 = context.getResources().getString(R.string.weight_good);
    msg3 = context.getResources().getString(R.string.weight_over);
    msg4 = context.getResources().getString(R.string.obesity);
		// The result always starts with the BMI label and value, for example "<bmi_value>:22.5, ",
		// and the category text is appended after it.
		String msg = context.getResources().getString(R.string.bmi_value)
				+ ":" + bmi + ", ";

		
		// Adults use fixed cutoffs: below 18.5 underweight, 18.5 up to 24 normal, 24 up to 27
		// overweight, and 27 or more obese. Example: age 30 and BMI 22.5 append msg2.
		if (age >= 18) {
			if (bmi < 18.5) {
				msg = msg + msg1;
			} else if (bmi >= 18.5 && bmi < 24) {
				msg = msg + msg2;
			} else if (bmi >= 24 && bmi < 27) {
				msg = msg + msg3;
			} else if (bmi >= 27) {
				msg = msg + msg4;
			}
		} else {
			// Ages 2 to 17 each have their own four-band cutoffs, one table for boys and one for
			// girls. Example: a boy of 10 with BMI 21 falls in 20.3 up to 22.9 and gets msg3.
			if (isMale) {
				switch (age) {
					case 2:
						if (bmi < 15.2) {
							msg = msg + msg1;
						} else if (bmi >= 15.2 && bmi < 17.7) {
							msg = msg + msg2;
						} else if (bmi >= 17.7 && bmi < 19.0) {
							msg = msg + msg3;
						} else if (bmi >= 19.0) {
							msg = msg + msg4;
						}
						break;
					case 3:
						if (bmi < 14.8) {
							msg = msg + msg1;
						} else if (bmi >= 14.8 && bmi < 17.7) {
							msg = msg + msg2;
						} else if (bmi >= 17.7 && bmi < 19.1) {
							msg = msg + msg3;
						} else if (bmi >= 19.1) {
							msg = msg + msg4;
						}
						break;
					case 4:
						if (bmi < 14.4) {
							msg = msg + msg1;
						} else if (bmi >= 14.4 && bmi < 17.7) {
							msg = msg + msg2;
						} else if (bmi >= 17.7 && bmi < 19.3) {
							msg = msg + msg3;
						} else if (bmi >= 19.3) {
							msg = msg + msg4;
						}
						break;
					case 5:
						if (bmi < 14)
							msg = msg + msg1;
						else if (bmi >= 14 && bmi < 17.7) {
							msg = msg + msg2;
						} else if (bmi >= 17.7 && bmi < 19.4) {
							msg = msg + msg3;
						} else if (bmi >= 19.4) {
							msg = msg + msg4;
						}
						break;
					case 6:
						if (bmi < 13.9)
							msg = msg + msg1;
						else if (bmi >= 13.9 && bmi < 17.9) {
							msg = msg + msg2;
						} else if (bmi >= 17.9 && bmi < 19.7) {
							msg = msg + msg3;
						} else if (bmi >= 19.7) {
							msg = msg + msg4;
						}
						break;
					case 7:
						if (bmi < 14.7)
							msg = msg + msg1;
						else if (bmi >= 14.7 && bmi < 18.6) {
							msg = msg + msg2;
						} else if (bmi >= 18.6 && bmi < 21.2) {
							msg = msg + msg3;
						} else if (bmi >= 21.2) {
							msg = msg + msg4;
						}
						break;
					case 8:
						if (bmi < 15)
							msg = msg + msg1;
						else if (bmi >= 15 && bmi < 19.3) {
							msg = msg + msg2;
						} else if (bmi >= 19.3 && bmi < 22) {
							msg = msg + msg3;
						} else if (bmi >= 22) {
							msg = msg + msg4;
						}
						break;
					case 9:
						if (bmi < 15.2)
							msg = msg + msg1;
						else if (bmi >= 15.2 && bmi < 19.7) {
							msg = msg + msg2;
						} else if (bmi >= 19.7 && bmi < 22.5) {
							msg = msg + msg3;
						} else if (bmi >= 22.5) {
							msg = msg + msg4;
						}
						break;
					case 10:
						if (bmi < 15.4)
							msg = msg + msg1;
						else if (bmi >= 15.4 && bmi < 20.3) {
							msg = msg + msg2;
						} else if (bmi >= 20.3 && bmi < 22.9) {
							msg = msg + msg3;
						} else if (bmi >= 22.9) {
							msg = msg + msg4;
						}
						break;
					case 11:
						if (bmi < 15.8)
							msg = msg + msg1;
						else if (bmi >= 15.8 && bmi < 21) {
							msg = msg + msg2;
						} else if (bmi >= 21 && bmi < 23.5) {
							msg = msg + msg3;
						} else if (bmi >= 23.5) {
							msg = msg + msg4;
						}
						break;
					case 12:
						if (bmi < 16.4)
							msg = msg + msg1;
						else if (bmi >= 16.4 && bmi < 21.5) {
							msg = msg + msg2;
						} else if (bmi >= 21.5 && bmi < 24.2) {
							msg = msg + msg3;
						} else if (bmi >= 24.2) {
							msg = msg + msg4;
						}
						break;
					case 13:
						if (bmi < 17)
							msg = msg + msg1;
						else if (bmi >= 17 && bmi < 22.2) {
							msg = msg + msg2;
						} else if (bmi >= 22.2 && bmi < 24.8) {
							msg = msg + msg3;
						} else if (bmi >= 24.8) {
							msg = msg + msg4;
						}
						break;
					case 14:
						if (bmi < 17.6)
							msg = msg + msg1;
						else if (bmi >= 17.6 && bmi < 22.7) {
							msg = msg + msg2;
						} else if (bmi >= 22.7 && bmi < 25.2) {
							msg = msg + msg3;
						} else if (bmi >= 25.2) {
							msg = msg + msg4;
						}
						break;
					case 15:
						if (bmi < 18.2)
							msg = msg + msg1;
						else if (bmi >= 18.2 && bmi < 23.1) {
							msg = msg + msg2;
						} else if (bmi >= 23.1 && bmi < 25.5) {
							msg = msg + msg3;
						} else if (bmi >= 25.5) {
							msg = msg + msg4;
						}
						break;
					case 16:
						if (bmi < 18.6)
							msg = msg + msg1;
						else if (bmi >= 18.6 && bmi < 23.4) {
							msg = msg + msg2;
						} else if (bmi >= 23.4 && bmi < 25.6) {
							msg = msg + msg3;
						} else if (bmi >= 25.6) {
							msg = msg + msg4;
						}
						break;
					case 17:
						if (bmi < 19)
							msg = msg + msg1;
						else if (bmi >= 19 && bmi < 23.6) {
							msg = msg + msg2;
						} else if (bmi >= 23.6 && bmi < 25.6) {
							msg = msg + msg3;
						} else if (bmi >= 25.6) {
							msg = msg + msg4;
						}
						break;
					// Ages below 2 match no case, so the message has only the BMI prefix, and
					// calculatorWeight colours it as normal.
					default:
						break;
				}
			} else {
				// Girls' table, with the same band structure as the boys' table above but with
				// different cutoffs.
				switch (age) {
					case 2:
						if (bmi < 14.9) {
							msg = msg + msg1;
						} else if (bmi >= 14.9 && bmi < 17.3) {
							msg = msg + msg2;
						} else if (bmi >= 17.3 && bmi < 18.3) {
							msg = msg + msg3;
						} else if (bmi >= 18.3) {
							msg = msg + msg4;
						}
						break;
					case 3:
						if (bmi < 14.5) {
							msg = msg + msg1;
						} else if (bmi >= 14.5 && bmi < 17.2) {
							msg = msg + msg2;
						} else if (bmi >= 17.2 && bmi < 18.5) {
							msg = msg + msg3;
						} else if (bmi >= 18.5) {
							msg = msg + msg4;
						}
						break;
					case 4:
						if (bmi < 14.2) {
							msg = msg + msg1;
						} else if (bmi >= 14.2 && bmi < 17.1) {
							msg = msg + msg2;
						} else if (bmi >= 17.1 && bmi < 18.6) {
							msg = msg + msg3;
						} else if (bmi >= 18.6) {
							msg = msg + msg4;
						}
						break;
					case 5:
						if (bmi < 13.9) {
							msg = msg + msg1;
						} else if (bmi >= 13.9 && bmi < 17.1) {
							msg = msg + msg2;
						} else if (bmi >= 17.1 && bmi < 18.9) {
							msg = msg + msg3;
						} else if (bmi >= 18.9) {
							msg = msg + msg4;
						}
						break;
					case 6:
						if (bmi < 13.6)
							msg = msg + msg1;
						else if (bmi >= 13.6 && bmi < 17.2) {
							msg = msg + msg2;
						} else if (bmi >= 17.2 && bmi < 19.1) {
							msg = msg + msg3;
						} else if (bmi >= 19.1) {
							msg = msg + msg4;
						}
						break;
					case 7:
						if (bmi < 14.4)
							msg = msg + msg1;
						else if (bmi >= 14.4 && bmi < 18) {
							msg = msg + msg2;
						} else if (bmi >= 18 && bmi < 20.3) {
							msg = msg + msg3;
						} else if (bmi >= 20.3) {
							msg = msg + msg4;
						}
						break;
					case 8:
						if (bmi < 14.6)
							msg = msg + msg1;
						else if (bmi >= 14.6 && bmi < 18.8) {
							msg = msg + msg2;
						} else if (bmi >= 18.8 && bmi < 21) {
							msg = msg + msg3;
						} else if (bmi >= 21) {
							msg = msg + msg4;
						}
						break;
					case 9:
						if (bmi < 14.9)
							msg = msg + msg1;
						else if (bmi >= 14.9 && bmi < 19.3) {
							msg = msg + msg2;
						} else if (bmi >= 19.3 && bmi < 21.6) {
							msg = msg + msg3;
						} else if (bmi >= 21.6) {
							msg = msg + msg4;
						}
						break;
					case 10:
						if (bmi < 15.2)
							msg = msg + msg1;
						else if (bmi >= 15.2 && bmi < 20.1) {
							msg = msg + msg2;
						} else if (bmi >= 20.1 && bmi < 22.3) {
							msg = msg + msg3;
						} else if (bmi >= 22.3) {
							msg = msg + msg4;
						}
						break;
					case 11:
						if (bmi < 15.8)
							msg = msg + msg1;
						else if (bmi >= 15.8 && bmi < 20.9) {
							msg = msg + msg2;
						} else if (bmi >= 20.9 && bmi < 23.1) {
							msg = msg + msg3;
						} else if (bmi >= 23.1) {
							msg = msg + msg4;
						}
						break;
					case 12:
						if (bmi < 16.4)
							msg = msg + msg1;
						else if (bmi >= 16.4 && bmi < 21.6) {
							msg = msg + msg2;
						} else if (bmi >= 21.6 && bmi < 23.9) {
							msg = msg + msg3;
						} else if (bmi >= 23.9) {
							msg = msg + msg4;
						}
						break;
					case 13:
						if (bmi < 17)
							msg = msg + msg1;
						else if (bmi >= 17 && bmi < 22.2) {
							msg = msg + msg2;
						} else if (bmi >= 22.2 && bmi < 24.6) {
							msg = msg + msg3;
						} else if (bmi >= 24.6) {
							msg = msg + msg4;
						}
						break;
					case 14:
						if (bmi < 17.6)
							msg = msg + msg1;
						else if (bmi >= 17.6 && bmi < 22.7) {
							msg = msg + msg2;
						} else if (bmi >= 22.7 && bmi < 25.1) {
							msg = msg + msg3;
						} else if (bmi >= 25.1) {
							msg = msg + msg4;
						}
						break;
					case 15:
						if (bmi < 18)
							msg = msg + msg1;
						else if (bmi >= 18 && bmi < 22.7) {
							msg = msg + msg2;
						} else if (bmi >= 22.7 && bmi < 25.3) {
							msg = msg + msg3;
						} else if (bmi >= 25.3) {
							msg = msg + msg4;
						}
						break;
					case 16:
						if (bmi < 18.2)
							msg = msg + msg1;
						else if (bmi >= 18.2 && bmi < 22.7) {
							msg = msg + msg2;
						} else if (bmi >= 22.7 && bmi < 25.3) {
							msg = msg + msg3;
						} else if (bmi >= 25.3) {
							msg = msg + msg4;
						}
						break;
					case 17:
						if (bmi < 18.3)
							msg = msg + msg1;
						else if (bmi >= 18.3 && bmi < 22.7) {
							msg = msg + msg2;
						} else if (bmi >= 22.7 && bmi < 25.3) {
							msg = msg + msg3;
						} else if (bmi >= 25.3) {
							msg = msg + msg4;
						}
						break;
					// As for boys, ages below 2 get no category text.
					default:
						break;
				}
			}
		}
		
		return msg;
	}
	
  /**
   * Returns one of five labels, from very thin to very fat, chosen by sex and an age band starting
   * at 19. Each band has its own four cutoffs on the given value. Ages under 19 get an empty
   * string.
   */
  private String getFatMessage(double bmi, boolean isMale, int age) {
    String vt = getResources().getString(R.string.very_thin);
    String at = getResources().getString(R.string.a_little_thin);
    String n = getResources().getString(R.string.normal);
    String af = getResources().getString(R.string.a_little_fat);
    String vf = getResources().getString(R.string.very_fat);
    
    String msg = "";
    if (!isMale) {
      if (age >= 19 && age < 25) {
        if (bmi < 18.9) {
          msg = vt;
        } else if (bmi >= 18.9 && bmi < 22.1) {
          msg = at;
        } else if (bmi >= 22.1 && bmi < 25) {
          msg = n;
        } else if (bmi >= 25 && bmi < 29.6) {
          msg = af;
        } else if (bmi >= 29.6) {
          msg = vf;
        }
      } else if (age >= 25 && age < 30) {
        if (bmi < 18.9) {
          msg = vt;
        } else if (bmi >= 18.9 && bmi < 22) {
          msg = at;
        } else if (bmi >= 22 && bmi < 25.4) {
          msg = n;
        } else if (bmi >= 25.4 && bmi < 29.8) {
          msg = af;
        } else if (bmi >= 29.8) {
          msg = vf;
        }
      } else if (age >= 30 && age < 35) {
        if (bmi < 19.7) {
          msg = vt;
        } else if (bmi >= 19.7 && bmi < 22.7) {
          msg = at;
        } else if (bmi >= 22.7 && bmi < 26.4) {
          msg = n;
        } else if (bmi >= 26.4 && bmi < 30.5) {
          msg = af;
        } else if (bmi >= 30.5) {
          msg = vf;
        }
      } else if (age >= 35 && age < 40) {
        if (bmi < 21) {
          msg = vt;
        } else if (bmi >= 21 && bmi < 24) {
          msg = at;
        } else if (bmi >= 24 && bmi < 27.7) {
          msg = n;
        } else if (bmi >= 27.7 && bmi < 31.5) {
          msg = af;
        } else if (bmi >= 31.5) {
          msg = vf;
        }
      } else if (age >= 40 && age < 44) {
        if (bmi < 22.6) {
          msg = vt;
        } else if (bmi >= 22.6 && bmi < 25.6) {
          msg = at;
        } else if (bmi >= 25.6 && bmi < 29.3) {
          msg = n;
        } else if (bmi >= 29.3 && bmi < 32.8) {
          msg = af;
        } else if (bmi >= 32.8) {
          msg = vf;
        }
      } else if (age >= 45 && age < 50) {
        if (bmi < 24.3) {
          msg = vt;
        } else if (bmi >= 24.3 && bmi < 27.3) {
          msg = at;
        } else if (bmi >= 27.3 && bmi < 30.9) {
          msg = n;
        } else if (bmi >= 30.9 && bmi < 34.1) {
          msg = af;
        } else if (bmi >= 34.1) {
          msg = vf;
        }
      } else if (age >= 50 && age < 55) {
        if (bmi < 26.6) {
          msg = vt;
        } else if (bmi >= 26.6 && bmi < 29.7) {
          msg = at;
        } else if (bmi >= 29.7 && bmi < 33.1) {
          msg = n;
        } else if (bmi >= 33.1 && bmi < 36.2) {
          msg = af;
        } else if (bmi >= 36.2) {
          msg = vf;
        }
      } else if (age >= 55 && age < 60) {
        if (bmi < 27.4) {
          msg = vt;
        } else if (bmi >= 27.4 && bmi < 30.7) {
          msg = at;
        } else if (bmi >= 30.7 && bmi < 34) {
          msg = n;
        } else if(bmi >= 34 && bmi < 37.3) {
          msg = af;
        } else if (bmi >= 37.3) {
          msg = vf;
        }
      } else if (age >= 60) {
        if (bmi < 27.6) {
          msg = vt;
        } else if (bmi >= 27.6 && bmi < 31) {
          msg = at;
        } else if (bmi >= 31 && bmi < 34.4) {
          msg = n;
        } else if(bmi >= 34.4 && bmi < 38) {
          msg = af;
        } else if (bmi >= 38) {
          msg = vf;
        }
      }
    } else {
      if (age >= 19 && age < 25) {
        if (bmi < 10.8) {
          msg = vt;
        } else if (bmi >= 10.8 && bmi < 14.9) {
          msg = at;
        } else if (bmi >= 14.9 && bmi < 19.0) {
          msg = n;
        } else if (bmi >= 19.0 && bmi < 23.3) {
          msg = af;
        } else if (bmi >= 23.3) {
          msg = vf;
        }
      } else if (age >= 25 && age < 30) {
        if (bmi < 12.8) {
          msg = vt;
        } else if (bmi >= 12.8 && bmi < 16.5) {
          msg = at;
        } else if (bmi >= 16.5 && bmi < 20.3) {
          msg = n;
        } else if (bmi >= 20.3 && bmi < 24.4) {
          msg = af;
        } else if (bmi >= 24.4) {
          msg = vf;
        }
      } else if (age >= 30 && age < 35) {
        if (bmi < 14.5) {
          msg = vt;
        } else if (bmi >= 14.5 && bmi < 18.0) {
          msg = at;
        } else if (bmi >= 18.0 && bmi < 21.5) {
          msg = n;
        } else if (bmi >= 21.5 && bmi < 25.2) {
          msg = af;
        } else if (bmi >= 25.2) {
          msg = vf;
        }
      } else if (age >= 35 && age < 40) {
        if (bmi < 16.1) {
          msg = vt;
        } else if (bmi >= 16.1 && bmi < 19.4) {
          msg = at;
        } else if (bmi >= 19.4 && bmi < 22.6) {
          msg = n;
        } else if (bmi >= 22.6 && bmi < 26.1) {
          msg = af;
        } else if (bmi >= 26.1) {
          msg = vf;
        }
      } else if (age >= 40 && age < 44) {
        if (bmi < 17.5) {
          msg = vt;
        } else if (bmi >= 17.5 && bmi < 20.5) {
          msg = at;
        } else if (bmi >= 20.5 && bmi < 23.6) {
          msg = n;
        } else if (bmi >= 23.6 && bmi < 26.9) {
          msg = af;
        } else if (bmi >= 26.9) {
          msg = vf;
        }
      } else if (age >= 45 && age < 50) {
        if (bmi < 18.6) {
          msg = vt;
        } else if (bmi >= 18.6 && bmi < 21.5) {
          msg = at;
        } else if (bmi >= 21.5 && bmi < 24.5) {
          msg = n;
        } else if (bmi >= 24.5 && bmi < 27.6) {
          msg = af;
        } else if (bmi >= 27.6) {
          msg = vf;
        }
      } else if (age >= 50 && age < 55) {
        if (bmi < 19.8) {
          msg = vt;
        } else if (bmi >= 19.8 && bmi < 22.7) {
          msg = at;
        } else if (bmi >= 22.7 && bmi < 25.6) {
          msg = n;
        } else if (bmi >= 25.6 && bmi < 28.7) {
          msg = af;
        } else if (bmi >= 28.7) {
          msg = vf;
        }
      } else if (age >= 55 && age < 60) {
        if (bmi < 20.2) {
          msg = vt;
        } else if (bmi >= 20.2 && bmi < 23.2) {
          msg = at;
        } else if (bmi >= 23.2 && bmi < 26.2) {
          msg = n;
        } else if(bmi >= 26.2 && bmi < 29.3) {
          msg = af;
        } else if (bmi >= 29.3) {
          msg = vf;
        }
      } else if (age >= 60) {
        if (bmi < 20.3) {
          msg = vt;
        } else if (bmi >= 20.3 && bmi < 23.5) {
          msg = at;
        } else if (bmi >= 23.5 && bmi < 26.7) {
          msg = n;
        } else if(bmi >= 26.7 && bmi < 29.8) {
          msg = af;
        } else if (bmi >= 29.8) {
          msg = vf;
        }
      }
    }
    
    return msg;
  }

	/**
	 * Offers underTime and the paired end field's text as the picker's range, with the start
	 * field's current text as its value. Confirming writes the chosen time into the start field
	 * only, and cancelling changes nothing.
	 */
	private void showStartTimeSelectorDialog(String underTime, EditText overTextView,
			EditText overEditText) {
		final EditText etSt = overTextView;
		final EditText etEt = overEditText;
		final TimePicker2 mySelTime = new TimePicker2(this, underTime, etEt
				.getText().toString(), etSt.getText().toString(), 5);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(mySelTime);
		dialog.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						etSt.setText(mySelTime.getTime());
					}
				});
		dialog.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.show();
	}
	/**
	 * Like the start picker, but the range is the fixed pair passed in rather than a neighbouring
	 * field.
	 */
	private void showFastStartTimeSelectorDialog(String underTime, EditText overTextView,
      String upperTime) {
		final EditText etSt = overTextView;
		final TimePicker2 mySelTime = new TimePicker2(this, underTime, upperTime, etSt
				.getText().toString(), 5);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(mySelTime);
		dialog.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						etSt.setText(mySelTime.getTime());
					}
				});
		dialog.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.show();
	}
	/**
	 * The lower bound is the start field's current text, so an end time is offered relative to the
	 * start already chosen; confirming writes only the end field.
	 */
	private void showEndTimeSelectorDialog(EditText underTextView,
			EditText overEditText, String upperTime) {
		final EditText etSt = underTextView;
		final EditText etEt = overEditText;
		final TimePicker2 mySelTime = new TimePicker2(this, etSt.getText()
				.toString(), upperTime, etEt.getText().toString(), 5);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(mySelTime);
		dialog.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						etEt.setText(mySelTime.getTime());
					}
				});
		dialog.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.show();
	}
	/**
	 * Fixed-range picker for the fasting end; confirming writes only that field.
	 */
	private void showFastEndTimeSelectorDialog(String underTime,
			EditText overEditText, String upperTime) {
    final EditText etEt = overEditText;
		final TimePicker2 mySelTime = new TimePicker2(this, underTime, upperTime,
				etEt.getText().toString(), 5);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(mySelTime);
		dialog.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						etEt.setText(mySelTime.getTime());
					}
				});
		dialog.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.show();
	}

	/**
	 * Offers a date picker ranged from the start text to the current end text, and writes the
	 * confirmed date into the end field.
	 */
	private void showDateSelectorDialog(TextView underDate,
			EditText overDate) {
		final EditText tvEnd = overDate;
		final DatePicker myselDate = new DatePicker(this, underDate.getText()
				.toString(), overDate.getText().toString());
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(myselDate);
		dialog.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						tvEnd.setText(myselDate.getDate());
					}
				});
		dialog.setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		dialog.show();
	}

	/**
	 * @param title
	 * @param message
	 * @return alertDialog
	 */
	private AlertDialog getAlertNoNetworkDialog(String title, String message) {
		// Builds the dialog without showing it; the caller decides when to show it. The message
		// sits in the centred custom layout, and OK only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
    View view = layoutInflater.inflate(R.layout.center_text_dialog, null);
    TextView tvMessage =
        (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(view);
		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return builder.create();
	}


	/**
	 * @param message
	 */
	private void ShowMsgDialog(String message) {
		// Plain message box with a single OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setNeutralButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.show();
	}

	/**
	 * Save button from the title bar. The plan is sent only when checkDataComplete returns an
	 * empty string; otherwise its message is shown.
	 */
	public void onClickTitleBarButton(View view) {
    String msgError = checkDataComplete();
		if (msgError.equals("")) {
			newOrUpdateMemberPlanService(getData());
		} else {
			showDataErrorDialog(msgError);
		}
	}

	/**
	 * Fills the form from a fetched plan. Each setText fires the watchers, so the BMI labels and
	 * calories are recomputed as the fields fill. Any exception stops the filling partway and
	 * shows its text in a dialog; fields already set keep their new values.
	 */
	public void setData(MemberPlan data) {
		try {
			MemberPlan data2 = data;
			memberPlanId = data2.getMemberPlanId();
			curWeight = data2.getCurWeight();
			// Height is filled before the weights so the weight watchers can compute BMI. The
			// gender is set just before the weights so their labels use it.
			etHeight.setText(data2.getHeight());
			isMale = Boolean.valueOf(data2.getGender());
			etInitWeight.setText(String.valueOf(data2.getFtWeight()));
			etTargetWeight.setText(String.valueOf(data2.getTgWeight()));
			// A stored zero prints as "0.0" and is shown as an empty field, which keeps the
			// both-or-neither body-fat check in checkDataComplete satisfied.
			if (String.valueOf(data2.getFtBodyFat()).equals("0.0")) {
			  etInitBodyFat.setText("");
			} else {
			  etInitBodyFat.setText(String.valueOf(data2.getFtBodyFat()));
			}
			if (String.valueOf(data2.getTgBodyFat()).equals("0.0")) {
			  etTargetBodyFat.setText("");
			} else {
			  etTargetBodyFat.setText(String.valueOf(data2.getTgBodyFat()));
			}
			
			
			/*將運動量及可減少的熱能量帶到頁面上 讓用戶知道並可修改*/
			DayrExerciseNO=data2.getActivity(); 
			// Re-highlights the saved activity level and recomputes dayneedkal. The click also
			// clamps the old static reduction, which the plan's value then replaces.
			switch (DayrExerciseNO) {
      case 60:
        onClickleft(btnkalLeft);
        break;
      case 70:
        onClickcenter(btnkalCenter);
        break;
      case 80:
        onClickright(btnkalRight);
        break;
      }
			
			ReducingCalorieNO=data2.getReducingCalorie();
			etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
			// Uses the daily need text just refreshed by the activity click.
			HealthNeedKal(tvdayneedkal.getText().toString(),  String.valueOf(ReducingCalorieNO));

			// Times are read as "yyyy-MM-dd HH:mm:ss..." text: characters 11 to 16 give HH:mm for
			// starts, and 11 to 19 give HH:mm:ss for ends.
			etBreakfastStart.setText(data2.getBreakfastST().substring(11, 16));
			// The end is shown after commonfun.addOneSecond on a dummy date, and
			// addOneSecondAndGetSecond's result is kept in mBkEndSec. getData undoes this with
			// subtractOneSecond on the shown time plus that second.
			etBreakfastEnd.setText(commonfun.addOneSecond(("1900-01-01 " + data2
					.getBreakfastET().substring(11, 19))));
			mBkEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 "
					+ data2.getBreakfastET().substring(11, 19));
			etLunchStart.setText(data2.getLunchST().substring(11, 16));
			etLunchEnd.setText(commonfun
					.addOneSecond(("1900-01-01 " + data2.getLunchET()
							.substring(11, 19))));
			mLunEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 "
					+ data2.getLunchET().substring(11, 19));
			etDinnerStart.setText(data2.getDinnerST().substring(11, 16));
			etDinnerEnd.setText(commonfun.addOneSecond(("1900-01-01 " + data2
					.getDinnerET().substring(11, 19))));
			mDinEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 "
					+ data2.getDinnerET().substring(11, 19));
			// The fasting start comes from the first forbidden window and the fasting end from the
			// second, matching the split that getData writes around midnight.
			etFastStart.setText(data2.getForbiddenST1().substring(11, 16));
			etFastEnd.setText(commonfun.addOneSecond(("1900-01-01 " + data2
					.getForbiddenET2().substring(11, 19))));
			mForEndSec = commonfun.addOneSecondAndGetSecond("1900-01-01 "
					+ data2.getForbiddenET2().substring(11, 19));
			// Dates are stored with dashes and shown with slashes, and kept for resetPlanInterval.
			tvPlanStart.setText(data2.getStartDate().substring(0, 10)
					.replace("-", "/"));
			mPlanStartDate = data2.getStartDate().substring(0, 10)
					.replace("-", "/");
			etPlanEnd.setText(data2.getEndDate().substring(0, 10)
					.replace("-", "/"));
			mPlanEndDate = data2.getEndDate().substring(0, 10)
					.replace("-", "/");
		} catch (Exception e) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage(e.toString() + " : set data (NewOrEditMemberPlan)");
      alertDialog.show();
    }
	}

	/**
	 * The dialog cannot be cancelled with Back; only OK closes it. The custom message view is set
	 * on the created dialog before it is shown.
	 */
	private void showDataErrorDialog(String msgError) {
		String title = "";
		AlertDialog.Builder popupDialog = new AlertDialog.Builder(this);
		popupDialog.setTitle(title).setCancelable(false).setPositiveButton(
				R.string.submit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		LayoutInflater layoutInflater = LayoutInflater.from(this);
    View view = layoutInflater.inflate(R.layout.center_text_dialog, null);
    TextView tvMessage =
        (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(msgError);
		AlertDialog alertDialog = popupDialog.create();
		alertDialog.setView(view);
		alertDialog.show();
	}

	/**
	 * Builds the plan to send. Fields without a setter call below keep the constructor values; the
	 * id is -1 for a new plan.
	 */
	private MemberPlan getData() {
		MemberPlan mp =
		    new MemberPlan(0, "", "", -1, "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", "", "", "", "", "", "", "", "", "");
		mp.setAge(mAge);
		mp.setGender(String.valueOf(isMale));
		mp.setHeight(etHeight.getText().toString());
		mp.setMemberPlanId(memberPlanId);
		mp.setCurWeight(curWeight);

  	// Dates go back to dashes with a "+0000" offset. The plan runs from 00:00:00 on the start day
  	// to 23:59:59 on the end day.
  	mp.setStartDate(
  	    tvPlanStart.getText().toString().replace("/", "-") + " 00:00:00 +0000");
		mp.setEndDate(
		    etPlanEnd.getText().toString().replace("/", "-") + " 23:59:59 +0000");
    // Empty weight or body-fat fields are skipped and keep the constructor's zero.
    if (!etInitWeight.getText().toString().equals("")) {
      mp.setFtWeight(Float.valueOf(etInitWeight.getText().toString()));
    }
    if (!etTargetWeight.getText().toString().equals("")) {
      mp.setTgWeight(Float.valueOf(etTargetWeight.getText().toString()));
    }
    // Body fat is entered as a percentage and sent as a fraction: 25 becomes 0.25.
    if (!etInitBodyFat.getText().toString().equals("")) {
      mp.setFtBodyFat(
          Float.valueOf(etInitBodyFat.getText().toString()) / 100);
    }
    if (!etTargetBodyFat.getText().toString().equals("")) {
      mp.setTgBodyFat(
          Float.valueOf(etTargetBodyFat.getText().toString()) / 100);
		}
		
    // The statics are read as they stand, so the values shown on screen are the ones sent.
    mp.setActivity(DayrExerciseNO);// 運動量
    mp.setReducingCalorie(ReducingCalorieNO);// 可減少的熱能量

		// Start times get ":00" seconds on a dummy date. End times get their kept second appended
		// and then go through subtractOneSecond, which reverses the display step in setData.
		mp.setBreakfastST(("1900-01-01 " + etBreakfastStart.getText()
				.toString() + ":00 +0000"));
    mp
      .setBreakfastET((commonfun
          .subtractOneSecond(("1900-01-01 " + etBreakfastEnd
              .getText().toString() + ":" + mBkEndSec)) + " +0000"));
    mp
      .setLunchST(("1900-01-01 "
          + etLunchStart.getText().toString() + ":00 +0000"));
    mp
      .setLunchET((commonfun
          .subtractOneSecond(("1900-01-01 " + etLunchEnd.getText()
              .toString() + ":" + mLunEndSec)) + " +0000"));
    mp.setDinnerST(("1900-01-01 "
        + etDinnerStart.getText().toString() + ":00 +0000"));
    mp
      .setDinnerET((commonfun
          .subtractOneSecond(("1900-01-01 " + etDinnerEnd
              .getText().toString() + ":" + mDinEndSec)) + " +0000"));
		// Fasting is split at midnight into two windows: ST1 to 23:59:59, then 00:00:00 to ET2.
		// Example: fasting from 20:00 to 06:00 becomes 20:00:00 to 23:59:59 and 00:00:00 to the
		// 06:00 end.
		mp.setForbiddenST1(("1900-01-01 " + etFastStart.getText()
				.toString() + ":00 +0000"));
		mp.setForbiddenET1(("1900-01-01 23:59:59 +0000"));
		mp.setForbiddenST2(("1900-01-01 00:00:00 +0000"));
    mp
      .setForbiddenET2((commonfun
          .subtractOneSecond(("1900-01-01 " + etFastEnd.getText()
              .toString() + ":" + mForEndSec)) + " +0000"));
		return mp;
	}

	/**
	 * @return msgError
	 */
	private String checkDataComplete() {
		// Returns "" when the form is complete. Otherwise the text starts with the required-fields
		// message whenever a required field is missing or the height is out of range.
		String msgError = "";
		try {
      // Age, height, and both weights are required. The height must lie between 120 and 220.
      boolean blnIsValid = !etAge.getText().toString().equals("");
      String heightText = etHeight.getText().toString();
			if (!heightText.equals("")) {
			  float height = Float.parseFloat(heightText);
				// Example: a height of 110 with both weights filled gives the required-fields text
				// followed by the height-range text.
				if (height > 220 || height < 120) {
					msgError = getResources().getString(R.string.height_range) + "\n";
					blnIsValid = false;
				}
			} else {
				blnIsValid = false;
			}
      if (etInitWeight.getText().toString().equals("")) {
        blnIsValid = false;
      }
      if (etTargetWeight.getText().toString().equals("")) {
        blnIsValid = false;
      }

			String bodyInit = etInitBodyFat.getText().toString();
			String bodyTar = etTargetBodyFat.getText().toString();
      // A body fat given for only one of the two ends is reported only when nothing else is wrong
      // so far.
      if (((!bodyInit.equals("") && bodyTar.equals(""))
          || (bodyInit.equals("") && !bodyTar.equals("")))
          && blnIsValid && msgError.equals("")) {
        msgError += getResources().getString(R.string.initial_goal_must_insert);
			}
			
			// A target body fat over 100 replaces any earlier message and marks the form invalid.
			if(!bodyTar.equals("") && Float.valueOf(bodyTar) > 100){
				msgError = getResources().getString(R.string.waistline_smaller_than_100);
				blnIsValid = false;
			}
			
			if (!blnIsValid) {
				msgError = getResources().getString(R.string.star_must_insert)
						+ msgError;
			}
		} catch (Exception e) {
			// An exception is logged, and whatever message was built up to that point is returned.
			Log.d("doris",e.getMessage());
		}
		return msgError;
	}
	
	/**
	 * 呼叫取得會員性別Service
	 */
	public void getMemberGenderService() {
    // Does nothing without a connection; the reply arrives at onGetMemberGenderService.
    if (!commonfun.haveInternet(this, true)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, GetMemberGenderService.class);
		startService(intent);
	}

	/**
	 * 呼叫取得會員減重計畫Service
	 */
	public void getMemberPlanService() {
    // Skipped without a connection, or when the screen was opened because a plan already exists.
    // The reply arrives at onGetMemberPlanService, which closes the progress dialog.
    if (!commonfun.haveInternet(this, true) || !hasDieat) {
			return;
		}
    progressDialog = ProgressDialog.show(this, "",
        getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, GetMemberPlanService.class);
		startService(intent);
	}
	/**
	 * The plan is kept in mUpdateMP for the receiver and sent as a one-element MemberPlan array
	 * under "MemberPlan".
	 */
	public void newOrUpdateMemberPlanService(MemberPlan mp) {
    if (!commonfun.haveInternet(this, true)) {
      return;
    }
		mUpdateMP = mp;
    progressDialog = ProgressDialog.show(this, "",
        getResources().getString(R.string.processing), true);
		Intent intent = new Intent();
		intent.setClass(this, NewOrUpdateMemberPlanService.class);
		intent.putExtra("MemberPlan", new MemberPlan[] { mp });
		startService(intent);
	}

  /**
   * Writes a saved or fetched plan to the local database in three separate steps: weight records,
   * user weight and height, and meal-time limits. Each step has its own catch, so a failure shows
   * a dialog and the remaining steps still run.
   */
  public void updateLocalData(MemberPlan mMP) {
		UserInfo userInfo = dbHelper.getLoginUserInfo();
		try {
      // "B" records the initial values and "T" the target values. An extra "N" record with the
      // initial values is added only when no plan id was loaded.
      dbHelper.addBasicWeightRecord(userInfo.getUserName(), String.valueOf(mMP.getFtWeight()),
          String.valueOf(mMP.getFtBodyFat()), String.valueOf(mMP.getFtWaistline()),
          String.valueOf(mMP.getFtButtocks()), "B");
      dbHelper.addBasicWeightRecord(userInfo.getUserName(), String.valueOf(mMP.getTgWeight()),
          String.valueOf(mMP.getTgBodyFat()), String.valueOf(mMP.getTgWaistline()),
          String.valueOf(mMP.getTgButtocks()), "T");
      if (memberPlanId == -1) {
        dbHelper.addBasicWeightRecord(userInfo.getUserName(), String.valueOf(mMP.getFtWeight()),
            String.valueOf(mMP.getFtBodyFat()), String.valueOf(mMP.getFtWaistline()),
            String.valueOf(mMP.getFtButtocks()), "N");
      }
		} catch (Exception e) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage(e.toString() + " : update wgt (NewOrEditMemberPlan)");
      alertDialog.show();
		}
		try {
			// A new plan sets the user's weight to its initial weight. An edited plan uses the
			// current weight that setData loaded.
			if (memberPlanId == -1) {
        dbHelper.updateUserWeight(userInfo.getUserName(), String.valueOf(mMP.getFtWeight()));
			} else {
        dbHelper.updateUserWeight(userInfo.getUserName(), String.valueOf(mMP.getCurWeight()));
			}
      dbHelper.updateUserHeight(userInfo.getUserName(), String.valueOf(mMP.getHeight()));
		} catch (Exception e) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage(e.toString() + " : update user wgt (NewOrEditMemberPlan)");
      alertDialog.show();
    }
		try {
			// Five limits are built from the plan's HH:mm parts. Type "0" appears twice, for 00:00
			// to the fasting end and for the fasting start to 23:59, and types "1", "2" and "3"
			// are breakfast, lunch and dinner. End times here are the stored, second-subtracted
			// values.
			MealLimit[] ml = new MealLimit[5];
      String endTime = mMP.getForbiddenET2().substring(11, 16);
      ml[0] = new MealLimit("0", "00:00", endTime);
      String startTime = mMP.getForbiddenST1().substring(11, 16);
      ml[1] = new MealLimit("0", startTime, "23:59");
      startTime = mMP.getBreakfastST().substring(11, 16);
      endTime = mMP.getBreakfastET().substring(11, 16);
      ml[2] = new MealLimit("1", startTime, endTime);
      startTime = mMP.getLunchST().substring(11, 16);
      endTime = mMP.getLunchET().substring(11, 16);
      ml[3] = new MealLimit("2", startTime, endTime);
      startTime = mMP.getDinnerST().substring(11, 16);
      endTime = mMP.getDinnerET().substring(11, 16);
      ml[4] = new MealLimit("3", startTime, endTime);
      dbHelper.updateMealLimit(ml);
		} catch (Exception e) {
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
      alertDialog.setMessage(e.toString() + " : update mt (NewOrEditMemberPlan)");
      alertDialog.show();
    }
	}

	/**
	 * 呼叫取得會員資料Service
	 */
	public void getUserInfoService() {
    // Does nothing without a connection; the reply arrives at onGetUserInfoService.
    if (!commonfun.haveInternet(this, true)) {
      return;
    }
		Intent intent = new Intent();
		intent.setClass(this, GetUserInfoEncryptedService.class);
		startService(intent);
	}

	/**
	 * 依生日計算年齡並存入mAge
	 * @param birthDay
	 */
	private void getAge(String birthDay) {
		Calendar now = Calendar.getInstance();
		int nowYear = now.get(Calendar.YEAR);
		int nowMonth = now.get(Calendar.MONTH) + 1;
		int nowDay = now.get(Calendar.DAY_OF_MONTH);
		// Expects the birthday as year, month and day at fixed positions 0-4, 5-7 and 8-10; other
		// layouts throw.
		int bhYear = Integer.parseInt(birthDay.substring(0, 4));
		int bhMonth = Integer.parseInt(birthDay.substring(5, 7));
		int bhDay = Integer.parseInt(birthDay.substring(8, 10));
		int trueAge = nowYear - bhYear;
		// Subtracts a year unless the birthday has passed this year. Example: born on day 15 of
		// the current month and today is day 14, so the age is the year difference minus one.
		if (nowMonth == bhMonth && nowDay >= bhDay) {
			// 今年生日已過
		} else if (nowMonth > bhMonth) {
			// 今年生日已過
		} else {
			trueAge--;
		}
		this.mAge = trueAge;
	}

	/**
	 * Back always opens the main page and closes this screen, rather than returning to whatever
	 * came before.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ClassNameInfo.MyMainPageClass);
		startActivity(intent);
		finish();
	}

	BroadcastReceiver onGetMemberGenderService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			// Only result "0" reads the "isMale" extra; every other result sets female. The BMI
			// labels change only on the next field edit.
			String result = intent.getExtras().getString("result");
			if (result.equals("0")) {
				String gender = intent.getExtras().getString("isMale")
						.toString();
				isMale = Boolean.parseBoolean(gender);
			} else if (result.equals("4")) {
				isMale = false;
			} else if (result.equals("2")) {
				isMale = false;
			} else {
				isMale = false;
			}
		}
	};

	// 取得會員減重計畫
	BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
      String result = intent.getStringExtra("result");
      // On success the form is filled, the plan is mirrored into local storage, and the calories
      // are recomputed. "4" sends the user to set up a plan, and "2" logs out.
      if (result.equals("0")) {
        MemberPlan mp = intent.getParcelableExtra("data");
        setData(mp);
        updateLocalData(mp);
				// Runs after setData so it uses the msg_wgtcontor built while the fields were
				// filled.
				setDaykal();
			} else if (result.equals("4")) {
				commonfun.goAndSetMemberPlan(NewOrEditMemberPlan.this, true);
			} else if (result.equals("2")) {
				commonfun.Logout(NewOrEditMemberPlan.this);
			}
      // The progress dialog closes whatever the result was.
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.cancel();
        }
      }
		}
	};
	// 建立或更新會員減重計畫
	BroadcastReceiver onNewOrUpdateMemberPlanService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
      // The result is trimmed before comparing. "0" saves locally and leaves; "4" and "2" match
      // the fetch receiver, except that "2" here shows a login prompt; anything else shows a short
      // error toast.
      String result = intent.getExtras().getString("result").trim();
      if (result.equals("0")) {
				updateLocalData(mUpdateMP);
        // When the initial weight was labelled overweight or obese, a warning is shown first, and
        // its OK button opens the main page. Otherwise the main page opens at once. Both paths
        // pass "memberplan" as "true".
        if (msg_wgtcontor.contains(msg3) || msg_wgtcontor.contains(msg4)) {
          AlertDialog.Builder builder = new AlertDialog.Builder(
              NewOrEditMemberPlan.this);
          builder.setMessage(R.string.weight_over_alert);
          builder.setNeutralButton(R.string.submit,
              new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  Intent intent = new Intent();
                  intent.setClass(NewOrEditMemberPlan.this,
                      ClassNameInfo.MyMainPageClass);
                  intent.putExtra("memberplan", "true");
                  startActivity(intent);
                  finish();
                }
              });
          builder.show();
        } else {
          Intent intent1 = new Intent();
          intent1.setClass(NewOrEditMemberPlan.this, ClassNameInfo.MyMainPageClass);
          intent1.putExtra("memberplan", "true");
          startActivity(intent1);
          finish();
        }
      } else if (result.equals("4")) {
        commonfun.goAndSetMemberPlan(NewOrEditMemberPlan.this, true);
      } else if (result.equals("2")) {
        // The local login is cleared first. The dialog cannot be dismissed except by OK, which
        // opens the login screen with the saved user name.
        UserInfo userInfo = dbHelper.getLoginUserInfo();
        dbHelper.logoutUser();
        final Intent intent1 = new Intent();
        intent1.putExtra("name", userInfo.getUserName());
        intent1.setClass(NewOrEditMemberPlan.this, login.class);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewOrEditMemberPlan.this);
        LayoutInflater inflater =
            LayoutInflater.from(NewOrEditMemberPlan.this);
        View view = inflater.inflate(R.layout.center_text_dialog, null);
        TextView tvMessage =
            (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        alertDialog.setView(view);
        alertDialog.setPositiveButton(R.string.submit,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(intent1);
                finish();
              }
            });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
      } else {
        Toast.makeText(NewOrEditMemberPlan.this, R.string.unknow_error,
            Toast.LENGTH_SHORT).show();
      }
      if (progressDialog != null) {
        if (progressDialog.isShowing()) {
          progressDialog.cancel();
        }
      }
		}
	};
	// 取得會員年齡
	BroadcastReceiver onGetUserInfoService = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
      String result = intent.getStringExtra("result").trim();
      // Results "0" and "4" both carry member data. Setting etAge fires its watcher, which
      // relabels both BMIs for the new age.
      if (result.equals("0") || result.equals("4")) {
		    MemberData memberData = intent.getParcelableExtra("data");
		    getAge(memberData.getBirDay());
		    etAge.setText(String.valueOf(mAge));
      } else if (result.equals("2")) {
        UserInfo userInfo = dbHelper.getLoginUserInfo();
        dbHelper.logoutUser();
        final Intent intent1 = new Intent();
        intent1.putExtra("name", userInfo.getUserName());
        intent1.setClass(NewOrEditMemberPlan.this, login.class);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewOrEditMemberPlan.this);
        LayoutInflater inflater =
            LayoutInflater.from(NewOrEditMemberPlan.this);
        View view = inflater.inflate(R.layout.center_text_dialog, null);
        TextView tvMessage =
            (TextView) view.findViewById(R.id.tvMessage);
        tvMessage.setText(getString(R.string.cert_error));
        alertDialog.setView(view);
        alertDialog.setPositiveButton(R.string.submit,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(intent1);
                finish();
              }
            });
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
      } else {
        // Any result other than "0", "4" or "2" only reports that the age could not be read.
        ShowMsgDialog(getResources().getString(R.string.failed_to_get_age));
      }
		}
	};
	
	

	
	/*左、中、右按鈕 */
	private void checkMaxReduceCalorie(){		
	  // Clamps the reduction to the largest of 500, 400, 300, 200, 100 or 0 that fits both the
	  // room above 1200 and the current value. Example: dayneedkal 1500 leaves room for 300, so a
	  // reduction of 500 drops to 300, while 200 stays 200.
	  int maxReduce = dayneedkal - 1200;
		if(maxReduce>=500 && ReducingCalorieNO>=500){
			ReducingCalorieNO = 500;
		}
		else if(maxReduce>=400 && ReducingCalorieNO>=400){
			ReducingCalorieNO = 400;
		}
		else if(maxReduce>=300 && ReducingCalorieNO>=300){
			ReducingCalorieNO = 300;
		}
		else if(maxReduce>=200 && ReducingCalorieNO>=200){
			ReducingCalorieNO = 200;
		}
		else if(maxReduce>=100 && ReducingCalorieNO>=100){
			ReducingCalorieNO = 100;
		}
		else{
			ReducingCalorieNO = 0;
		}
		// Redisplays the clamped value and the resulting health need.
		etdayreducekal.setText(String.valueOf(ReducingCalorieNO));
		HealthNeedKal(String.valueOf(dayneedkal), String.valueOf(ReducingCalorieNO));
	}
	
	/**
	 * Each activity button sets the highlight and level, recomputes dayneedkal, and only then
	 * clamps the reduction, so the clamp uses the new daily need.
	 */
	public void onClickleft(View view) {//每週0~2不運動
		btnkalLeft.setBackgroundResource(R.drawable.tabswitcher_short);
		btnkalLeft.setTextColor(fcous_color);
		btnkalCenter.setBackgroundDrawable(null);
    btnkalCenter.setTextColor(nonfcous_color);
		btnkalRight.setBackgroundDrawable(null);
    btnkalRight.setTextColor(nonfcous_color);
		DayrExerciseNO = 60;
		
		setDaykal();
		checkMaxReduceCalorie();
	}
	public void onClickcenter(View view) {//每週3~5運動
		btnkalLeft.setBackgroundDrawable(null);
    btnkalLeft.setTextColor(nonfcous_color);
		btnkalCenter.setBackgroundResource(R.drawable.tabswitcher_short);
		btnkalCenter.setTextColor(fcous_color);
		btnkalRight.setBackgroundDrawable(null);
    btnkalRight.setTextColor(nonfcous_color);
		DayrExerciseNO = 70;
		setDaykal();
		checkMaxReduceCalorie();
	}
	public void onClickright(View view) {//每週6~7運動
		btnkalLeft.setBackgroundDrawable(null);
    btnkalLeft.setTextColor(nonfcous_color);
		btnkalCenter.setBackgroundDrawable(null);
    btnkalCenter.setTextColor(nonfcous_color);
		btnkalRight.setBackgroundResource(R.drawable.tabswitcher_short);
		btnkalRight.setTextColor(fcous_color);
		DayrExerciseNO = 80;
		setDaykal();
		checkMaxReduceCalorie();
	}

	/**
	 * Opens a help page for the activity levels in a popup anchored at ivinfokal1. The page
	 * matches a zh-TW, zh-CN or English locale and falls back to the zh-TW page for any other
	 * locale.
	 */
	public void onDayrExercise(View view){
		//1.取得彈出視窗所需要的顯示內容
		View view1 = LayoutInflater.from(this).inflate(R.layout.alpha_color,null);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.webviewpopupwindow, null);//引入所要顯示的內容的layout


		//2.依ID把放到彈出視窗的物件找出來，並指定給一個變數
		View iv_info = findViewById(R.id.ivinfokal1);

		//3.建立一個WebViewPopupWindow，需帶入view1(set在透明的layout上)及view2(所要顯示的內容)
		if(Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("TW")){//若語系為tw
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_01_zh-tw.htm");
		}
		else if(Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("CN")){//若語系為cn
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_01_zh-cn.htm");
		}		
		else if(Locale.getDefault().getLanguage().equals("en")){//若為英文系統
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_01_en-us.htm");
		}
		else{
		  // default
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_01_zh-tw.htm");
		}
	}
	
	/**
	 * Same popup and anchor as onDayrExercise, with the help page for the calorie reduction.
	 */
	public void onDayrEduceKal(View view){
		//1.取得彈出視窗所需要的顯示內容
		View view1 = LayoutInflater.from(this).inflate(R.layout.alpha_color,null);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view2 = inflater.inflate(R.layout.webviewpopupwindow, null);//引入所要顯示的內容的layout


		//2.依ID把放到彈出視窗的物件找出來，並指定給一個變數
		View iv_info = findViewById(R.id.ivinfokal1);

		//3.建立一個WebViewPopupWindow，需帶入view1(set在透明的layout上)及view2(所要顯示的內容)
		if(Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("TW")){//若語系為tw
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_02_zh-tw.htm");
		}
		else if(Locale.getDefault().getLanguage().equals("zh")&& Locale.getDefault().getCountry().equals("CN")){//若語系為cn
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_02_zh-cn.htm");
		}		
		else if(Locale.getDefault().getLanguage().equals("en")){//若為英文系統
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_02_en-us.htm");
		}
		else{
		  // default
			new WebViewPopupWindow(iv_info, view2, view1,"file:///android_asset/kal_02_zh-tw.htm");
		}
	}

	public void setDaykal(){
    // Recomputes only when the initial weight is filled. Calories per kilogram are 35, 40 or 45
    // when underweight, 30, 35 or 40 when normal, and 25, 30 or 35 when overweight or obese, for
    // levels 60, 70 and 80. Example: 85 kg, overweight, level 70 gives 85*30/100 = 25.5, rounded
    // to 26, so 2600.
    if (etInitWeight != null && !etInitWeight.getText().toString().equals("")) {
      // If msg_wgtcontor matches no category, for example before any BMI exists, dayneedkal keeps
      // its previous value.
      if (msg_wgtcontor.contains(msg1)) {
				switch (DayrExerciseNO) {
				case 60:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*35/100)*100);
					break;
				case 70:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*40/100)*100);
					break;
				case 80:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*45/100)*100);
					break;
				}
      } else if (msg_wgtcontor.contains(msg2)) {
				switch (DayrExerciseNO) {
				case 60:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*30/100)*100);
					break;
				case 70:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*35/100)*100);
					break;
				case 80:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*40/100)*100);
					break;
				}
      } else if (msg_wgtcontor.contains(msg3) || msg_wgtcontor.contains(msg4)) {
				switch (DayrExerciseNO) {
				case 60:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*25/100)*100);//四捨五入到百位數
					break;
				case 70:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*30/100)*100);
					break;
				case 80:
					dayneedkal = Integer.valueOf(Math.round(Float.valueOf(etInitWeight.getText().toString())*35/100)*100);
					break;
				}
             
      }
			// Example of the floor: 40 kg, obese, level 60 gives 40*25/100 = 10, so 1000, which is
			// raised to 1200.
			if(dayneedkal <1200){
				dayneedkal=1200;
			}
    }
    // Both labels refresh even when no recomputation ran.
    tvdayneedkal.setText(String.valueOf(dayneedkal));
    HealthNeedKal(String.valueOf(dayneedkal), String.valueOf(ReducingCalorieNO));
	}
	
	public void showDayReduceKalWithWheel(View view){
    // The wheel offers 0 up to the largest multiple of 100 that fits above 1200, capped at 500.
    // Example: dayneedkal 1650 leaves 450, so the choices are 0 to 400.
    int netKal = dayneedkal - 1200;
    OneItemPicker oi = null;
		String[] str;
	  if(netKal>=500){
	  	str = new String[]{"0","100","200","300","400","500"};
	  	oi = new OneItemPicker(this, str);
    } else if (netKal >= 400) {
      str = new String[] { "0", "100", "200", "300", "400" };
      oi = new OneItemPicker(this, str);
    } else if (netKal >= 300) {
      str = new String[] { "0", "100", "200", "300" };
      oi = new OneItemPicker(this, str);
    } else if (netKal >= 200) {
      str = new String[] { "0", "100", "200" };
      oi = new OneItemPicker(this, str);
    } else if (netKal >= 100) {
      str = new String[] { "0", "100" };
      oi = new OneItemPicker(this, str);
    } else {
      str = new String[] { "0" };
      oi = new OneItemPicker(this, str);
    }
    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
    dialog.setTitle(R.string.calories_reduce);
    dialog.setView(oi);
		final OneItemPicker oi1 = oi;
    dialog.setPositiveButton(R.string.strConfirm, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Every offered list is a prefix of the full list, so the selected index maps to the same
        // value here.
        int floor = oi1.getClassIdx();
				String newDataString[] = {"0","100","200","300","400","500"};        
        etdayreducekal.setText(newDataString[floor]);
				ReducingCalorieNO = Integer.valueOf(newDataString[floor]);
        HealthNeedKal(String.valueOf(dayneedkal), String.valueOf(ReducingCalorieNO));
      }
    });
    dialog.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    dialog.show();
	}
	
	/**
	 * Both arguments are parsed as whole numbers, and their difference is shown. Example: "1800"
	 * and "300" show 1500.
	 */
	public void  HealthNeedKal(String dayNeedKal, String ReducingKalNO){
		String HealthNeedKalString = String.valueOf((Integer.valueOf(dayNeedKal).intValue())-Integer.valueOf(ReducingKalNO));
		tvHealthNeedKal.setText(HealthNeedKalString);
	}

}
