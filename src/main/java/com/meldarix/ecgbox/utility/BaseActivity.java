/*
 * Base activity for the app's screens. It holds a static ECGBox, training timing constants and
 * Intent extra keys. Its helpers let subclasses resolve layouts, views, strings, drawables and
 * colours by resource name through RHelper. The title-bar helpers find the action bar views by
 * name, set the title text and wire the left button either to finish or to open another activity
 * and then finish. Subclasses must assign mContext before using any name-based helper, since this
 * class never sets it. The back key is routed to backActivity, and API result codes become alert
 * dialogs through onApiResponse and onCreateDialog.
 */
package com.meldarix.ecgbox.utility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meldarix.ecgbox.ECGBox;
import com.meldarix.ecgbox.ECG_RES;
import com.meldarix.ecgbox.database.ECGHRRecordDataSource;
import com.meldarix.ecgbox.helper.RHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BaseActivity extends RequestPermissionActivity {
    /**
     * Static, so every activity instance shares one ECGBox reference.
     */
    public static ECGBox mECG;

    /**
     * Used by every RHelper lookup and by dbHelper, but only declared here.
     */
    protected Context mContext;


    protected boolean mCustomTitleSupported;
    public static final int HEART_RHYTHM = 0;
    public static final int BREATHING_TRAINING = 1;

    public static final int PRIMARY_LEVEL = 0;
    public static final int INTERMEDIATE_LEVEL = 1;
    public static final int ADVANCED_LEVEL = 2;
    public static final int training_signal_wait_time = 10;
    private static final String TAG = "BaseActivity";
    public static final int training_no_signal_stop_time = 10;
    //初级
    public static final int primary_inhale = 2;//吸气
    public static final int primary_hold = 1;//屏息
    public static final int primary_aspirate = 4;//呼气
    /**
     * Equals the sum of the three phase values times primary_cycle: (2 + 1 + 4) × 20 = 140.
     */
    public static final int primary_second = 140;

    public static final int primary_cycle = 20;
    //中级
    public static final int intermediate_inhale = 3;//吸气
    public static final int intermediate_hold = 2;//屏息
    public static final int intermediate_aspirate = 5;//呼气
    /**
     * The same relation holds for this level: (3 + 2 + 5) × 20 = 200.
     */
    public static final int intermediate_second = 200;
    public static final int intermediate_cycle = 20;

    //高级
    public static final int advanced_inhale = 4;//吸气
    public static final int advanced_hold = 2;//屏息
    public static final int advanced_aspirate = 6;//呼气
    /**
     * The same relation holds for this level: (4 + 2 + 6) × 20 = 240.
     */
    public static final int advanced_second = 240;
    public static final int advanced_cycle = 20;

    public static final int no_signal_time = 2;

    public static final int SIX_INDEX = 2;

    /**
     * Keys for Intent extras passed between activities; the sender and the receiver must use the
     * same constant.
     */
    public static final String RECORD_ID = "recordId";
    public static final String GO_TO_HR_TREND = "goToHrTrend";
    public static final String ON_BLE_STATUS_CHANGE = "onBleStatusChange";
    public static final String ON_DISCONNECT = "onDisconnect";
    public static final String TRAINING_LEVEL = "training_level";
    public static final String BATTERY_VALUE = "battery_value";
    public static final String MACADDRESS = "mac_address";
    public static final String FROM_ACTIVITY = "fromActivity";


    /**
     * Each call builds a new data source on mContext, so two calls never share one instance.
     */
    protected ECGHRRecordDataSource dbHelper() {
        return new ECGHRRecordDataSource(mContext);
    }

    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and passed to backActivity, so subclasses change back behaviour by
        // overriding that method rather than this one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        switch (id) {
            // Returning null means no dialog is shown for ID_RESP_0_DIALOG.
            case ID_RESP_0_DIALOG:
                return null;
            case ID_RESP_2_DIALOG:
                dialog.setMessage(getResources().getString(
                        getStringId("ecg_api_resp_username_passwrod_error")));
                break;
            // ID_RESP_1_DIALOG and any unknown id both show the network error message.
            case ID_RESP_1_DIALOG:
            default:
                dialog.setMessage(getResources().getString(
                        getStringId("ecg_api_resp_network_error")));
                break;
        }
        // The empty listener still closes the dialog, because a button click dismisses an
        // AlertDialog.
        dialog.setPositiveButton(
                getResources().getString(getStringId("ecg_confirm")),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setCancelable(true);

        return dialog.create();
    }

	/**
	 * 捕捉API回応值
	 * @param strResp
	 */
	protected void onApiResponse(String strResp) {
		// strResp must not be null, since equals is called on it; "2" shows the credential dialog,
		// "0" shows nothing and every other value shows the network error dialog.
		if (strResp.equals("2")) {
			showDialog(ID_RESP_2_DIALOG);
		} else {
			if (strResp.equals("0") || strResp.equals("2")) {
			} else {
				showDialog(ID_RESP_1_DIALOG);
			}
		}
	}

	/**
	 * Default back handling only finishes; subclasses override this to go somewhere else.
	 */
	protected void backActivity() {
		this.finish();
	}

	/**
	 * Inflate the given layout and add to content view
	 * @param layoutName
	 */
	protected void setContentView(String layoutName) {
		// Resolves the layout id from its resource name, so mContext must be set first.
		int layoutID = RHelper.getIdByName(mContext, "layout", layoutName);
		setContentView(layoutID);
	}

	/**
	 * Turn on user self-defined title layout
	 * @param isCustomTitle
	 */
	protected void initCustomTitle(boolean isCustomTitle) {
		initCustomTitle(isCustomTitle, "");
	}

	/**
	 * Turn on custom title layout.
	 * Caution: need to call setContentView() to set the window.
	 * @param isCustomTitle
	 * @param titleLayoutName
	 */
	protected void initCustomTitle(boolean isCustomTitle, String titleLayoutName) {
		if (isCustomTitle) {
			String layoutName = titleLayoutName;
			if ("".equals(layoutName)) {
				layoutName = ECG_RES.ACTION_BAR.NORMAL;
			}

			// use the following statement to set custom title bar layout
			// caution: need to call setContentView() to set the window
			getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					RHelper.getIdByName(mContext, "layout", layoutName));
		}
	}
	
	


	
	/**
	 * 設定: 左:參數，中：TitleID, 右：TEXT
	 * @param theme Context
	 * @param activity 前往的Activity類別名稱
	 * @param title_id 文字ID
	 */
	protected void setupNormalTitle(final Context theme, final String activity, int title_id) {
		// Every view lookup runs inside the try, so a missing view or a wrong type is logged and
		// the rest of the setup is skipped; if the left button is missing, the title is not set
		// either.
		try {
			ImageView btn_left = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_left"));
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));
			TextView txt_right = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_right"));

			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// setClassName takes the target's fully qualified class name as a string,
					// resolved in the package of theme.
					intent.setClassName(theme, activity);
					startActivity(intent);
					// The current screen finishes after starting the target, so back from the
					// target does not return here.
					BaseActivity.this.finish();
				}
			});

			// The title and right views are optional and are skipped when absent.
			if (txt_center != null)
				txt_center.setText(title_id);
			if (txt_right != null) {
				txt_right.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Works like the string overload, but takes the target as a class and leaves the right view
	 * unchanged.
	 */
	protected void setupNormalTitle(final Context theme, final Class<?> activity, int title_id) {
		try {
			ImageView btn_left = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_left"));
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));

			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(theme, activity);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			});

			if (txt_center != null)
				txt_center.setText(title_id);
			 
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
				
	}
	
	/**
	 * The left button only finishes this screen; no activity is started.
	 */
	protected void setupNormalTitle(final Context theme, int title_id) {
		try {
			ImageView btn_left = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_left"));
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));
			TextView txt_right = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_right"));

			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});

			if (txt_center != null)
				txt_center.setText(title_id);
			if (txt_right != null) {
				txt_right.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	



	
	/**
	 * Sets only the title and clears the right text; no click handler is attached, so this action
	 * bar offers no navigation.
	 */
	protected void setupNormalTitleNoAction(final Context theme,
			final Class<?> activity, int title_id) {
		try {
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));
			TextView txt_right = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_right"));

			if (txt_center != null)
				txt_center.setText(title_id);
			if (txt_right != null) {
				txt_right.setText("");
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 設定: 左:系統返回, 中：TitleID, 右：參數
	 * @param theme Context
	 * @param activity 前往的Activity Class
	 * @param title_id 文字ID
	 * @param listener 設定OnClickListener
	 */
	protected void setupMoreTitle(final Context theme,
			final Class<?> activity, int title_id, View.OnClickListener listener) {
		try {
			ImageView btn_left = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_left"));
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));
			// Here the right view is an ImageView that receives the caller's listener.
			ImageView btn_right = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_right"));

			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(theme, activity);
					startActivity(intent);
					BaseActivity.this.finish();
				}
			});

			if (txt_center != null)
				txt_center.setText(title_id);

			// A null listener leaves the right button with no click handler.
			btn_right.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 設定: 左:系統返回, 中：TitleID, 右：參數
	 * @param theme Context
	 * @param title_id 文字ID
	 * @param listener 設定OnClickListener
	 */
	protected void setupMoreTitle(final Context theme, int title_id,
			View.OnClickListener listener) {
		try {
			ImageView btn_left = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_left"));
			TextView txt_center = (TextView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_title"));
			ImageView btn_right = (ImageView) findViewById(RHelper.getIdByName(
					mContext, "id", "action_btn_right"));

			btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes without starting anything, unlike the overload above that opens a
					// target class.
					BaseActivity.this.finish();
				}
			});

			if (txt_center != null)
				txt_center.setText(title_id);

			btn_right.setOnClickListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}

	@SuppressLint("SimpleDateFormat")
	protected static String getNowWithoutHHmm() {
		// Day-precision string in the default time zone; isToday compares against this exact
		// string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		return dateFormat.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	protected String getNow() {
		// Minute precision, dot separated, in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date();
		return dateFormat.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	protected String getNow(String format) {
		// format must be a valid SimpleDateFormat pattern, or the constructor throws
		// IllegalArgumentException.
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	protected int getDrawableId(String str) {
		return RHelper.getDrawableId(mContext, str);
	}

	protected int getStringId(String str) {
		return RHelper.getStringId(mContext, str);
	}

	protected int getColorByName(String str){
		// From API 23 the colour goes through ContextCompat; older versions call
		// Resources.getColor directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return ContextCompat.getColor(mContext,RHelper.getColorId(mContext,str));
		}
		return mContext.getResources().getColor(RHelper.getColorId(mContext,str));
	}
	
	protected int getId(String str) {
		return RHelper.getId(mContext, str);
	}
	
	/**
	 * Dialog ids used by onCreateDialog and onApiResponse; they are compile-time constants so they
	 * can serve as switch labels.
	 */
	public static final int ID_RESP_0_DIALOG = 0;
	public static final int ID_RESP_1_DIALOG = 1;
	public static final int ID_RESP_2_DIALOG = 2;

	
	/**
	 * Looks the id up by name and returns what findViewById gives, which is null when no view in
	 * the content view has that id.
	 */
	protected View findViewByName(String str) {
		int id = getId(str);
		return findViewById(id);
	}

	/**
	 * For 135 seconds, getMinutes gives 2 and getSeconds gives 15.
	 */
	protected int getMinutes(int seconds) {
		return seconds / 60;
	}

	protected int getSeconds(int seconds) {
		return seconds % 60;
	}
	
	/**
	 * True only for an exact match with today's yyyy/MM/dd string in the default time zone, so the
	 * argument must use the same zero-padded format.
	 */
	protected boolean isToday(String dateString){
		String today = getNowWithoutHHmm();
		if(today.equals(dateString)) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Second precision, with the time zone set explicitly from the default calendar.
	 */
	@SuppressLint("SimpleDateFormat") protected String getNowSystemTimeZone() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");   
		//以系統目前時區為主
		formatter.setTimeZone(Calendar.getInstance().getTimeZone());
		return formatter.format(new Date());
	}

}
