package tw.com.lanritro;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.com.tianruihealth.R;

import com.circleprogress.DonutProgress;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetNewUserKeyService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.ble.bean.LsDeviceInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import tw.com.meldarix.wghserieslibrary.entity.HeartRateRecord;
import tw.com.meldarix.wghserieslibrary.entity.SleepRecord;
import tw.com.meldarix.wghserieslibrary.entity.SportConfig;
import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class NewCalneZaRecord extends MainActivity implements ViewPager.OnPageChangeListener
{
    /**
     * This action string has the same name as the imported service class; it is prefixed with the
     * app name.
     */
    public final static String GetNewUserKeyService = SoHappyParameter.appName+ "GET_NEW_USER_KEY_SERVICE";

    private TextView Display_bt_device;
    private ViewPager mViewPager;
    /**
     * Index of the page shown: 0 sport, 1 sleep, 2 heart rate.
     */
    private int new_point = 0;
    private View viewSport,viewSleep,viewHeartRate;

    /*運動全域變數*/
    private LinearLayout sportLayoutStep;
    private View sportDivideStep;
    private DonutProgress sportTargetProgress;
    private TextView sportTodayStepsTv,sportDistanceTv,sportCalorieTv,sportExerciseTimeTv;
    private TextView sportTargetTv,sportReachingRateTv;

    /*睡眠全域變數*/
    private TextView sleepDateTv,sleepTotalTimeTv,lightSleepTv,deepSleepTv,awakeSleepTv,sleepTimeTv,wakeUpTimeTv;
    private DonutProgress sleepTargetProgress;
    
    /*心率全域變數*/
    private TextView heartRateTv, heartRateTimeTv, averageHeartRateTv, maximumHeartRateTv, minimumHeartRateTv;
   
    private Button btnSport, btnSleep,btnHeartRate;
	private ProgressDialog progressDialog;

	/**
	 * Starts as an empty object rather than null.
	 */
	private LsDeviceInfo device_out = new LsDeviceInfo();

	private final BroadcastReceiver onUploadJsonSleepRecordService;
	private final BroadcastReceiver onUploadJsonSportRecordService;
	private final BroadcastReceiver onAddUserKeyByUserService;
	private final BroadcastReceiver onAddUserKeyByUserA2Service;
	private final BroadcastReceiver onDeleteUserKeyByUserService;
	private final BroadcastReceiver onGetOriginalSleepRecordsService;
	private final BroadcastReceiver onAddOriginalSleepRecordsService;
	private final BroadcastReceiver onUploadJsonHeartRateRecordService;
	private final BroadcastReceiver onDeleteHRMSmartWristbandService;
	private final BroadcastReceiver onAddHRMSmartWristbandService;
	private final BroadcastReceiver onUpdateHRMSmartWristbandService;
	private final BroadcastReceiver onBleStartDataReceiveService;
	private final BroadcastReceiver onBleDataReceiving;
	private final BroadcastReceiver onDownLoadSportConfigService;
	private final BroadcastReceiver onGetNewUserKeyService;
	private final BroadcastReceiver onGetHRMSmartWristbandService;
	private final BroadcastReceiver onBleDeviceConnectStateChange;
	private final BroadcastReceiver onBlePedoDataReceived;
	private final BroadcastReceiver onAddSleepLogService;

    /**
     * Each receiver is unregistered in its own try block because Android throws
     * IllegalArgumentException for a receiver that is not registered, and one failure must not
     * skip the rest.
     */
    private void unregisterReceivers()
	{
		try
		{
			unregisterReceiver(onUploadJsonSportRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUploadJsonSleepRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDownLoadSportConfigService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetNewUserKeyService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddUserKeyByUserService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddUserKeyByUserA2Service);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDeleteUserKeyByUserService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBlePedoDataReceived);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleDataReceiving);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleStartDataReceiveService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onBleDeviceConnectStateChange);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onDeleteHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUpdateHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetHRMSmartWristbandService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onUploadJsonHeartRateRecordService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onGetOriginalSleepRecordsService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddOriginalSleepRecordsService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			unregisterReceiver(onAddSleepLogService);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

    /**
     * 依裝置韌體版本更新分頁及顯示的裝置名稱
     */
    private void updateHeartRateViewAndDeviceName(LsDeviceInfo device_out)
    {
        // A missing device or an empty MAC address means no band is paired, so only the sport and
        // sleep pages are offered.
        if(device_out == null ||device_out.getMacAddress().length()<=0)
        {
            noHeartRateView();
            Display_bt_device.setText(getResources().getString(R.string.not_match_smart_band));
            return;
        }

        // Firmware versions "A856" and "A853" also get the two-page layout without a heart-rate
        // page.
        if(device_out.getFirmwareVersion().equals("A856") || device_out.getFirmwareVersion().equals("A853"))
        {
            noHeartRateView();
            Display_bt_device.setText(getResources().getString(R.string.GSH_smart_band));
            return;
        }

        haveHeartRateView();
        Display_bt_device.setText(getResources().getString(R.string.GSH_hrm_smart_band));
    }

    /**
     * 設定不含心率頁面的分頁
     */
    private void noHeartRateView()
    {
        ArrayList<View> mViewList = new ArrayList<>();
        mViewList.add(viewSport);
        mViewList.add(viewSleep);
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        mPagerAdapter.getView(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        // Listeners are cleared before re-adding this activity, otherwise rebuilding the pages
        // would register it again and page changes would be reported more than once.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        btnHeartRate.setVisibility(View.GONE);
        // The new adapter starts on the first page, so the page index is reset and the sport tab
        // is redrawn to match.
        new_point = 0;
        setSportView(userinfo.getUserId());
    }

    /**
     * 設定包含心率頁面的分頁
     */
    private void haveHeartRateView()
    {
        ArrayList<View> mViewList = new ArrayList<>();
        mViewList.add(viewSport);
        mViewList.add(viewSleep);
        mViewList.add(viewHeartRate);
        MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
        // Same rebuild as the two-page layout, with the heart-rate view as page index 2.
        mPagerAdapter.getView(mViewList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(this);
        btnHeartRate.setVisibility(View.VISIBLE);
        new_point = 0;
        setSportView(userinfo.getUserId());
    }

    /**
     * 設定目前顯示畫面
     */
    private void setView()
    {
        Log.d("NewCalneZaRecord", "setView");
        // A pending progress dialog is closed before the page is redrawn.
        if(this.progressDialog != null && this.progressDialog.isShowing())
        {
            this.progressDialog.cancel();
        }
        // Any index other than 1 or 2 falls back to the sport page.
        if(new_point==0)
        {
            setSportView(userinfo.getUserId());
        }
        else if(new_point==1)
        {
            setSleepView(userinfo.getUserId());
        }
        else if(new_point==2)
        {
            setHeartRateView(userinfo.getUserId());
        }
        else
        {
            setSportView(userinfo.getUserId());
        }
    }

    /**
     * 設定運動頁面
     * @param userId 使用者編號
     */
    public void setSportView(int userId)
    {
    	Log.d("NewCalneZaRecord", "setSportView");

        btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSport.setTextColor(Color.WHITE);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(0xff93845f);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(0xff93845f);
    	/*計算進度圖*/
    	double targetRate;
    	if(device_out!=null)
		{
			if (device_out.getFirmwareVersion() != null)
			{
				// A firmware version containing "T0" hides the step row. With no device or no
				// firmware version the row keeps whatever visibility it already has.
				if (device_out.getFirmwareVersion().contains("T0"))
				{
					sportLayoutStep.setVisibility(View.GONE);
					sportDivideStep.setVisibility(View.GONE);
				}
				else
				{
					sportLayoutStep.setVisibility(View.VISIBLE);
					sportDivideStep.setVisibility(View.VISIBLE);
				}
			}
		}
        // All sport fields are reset to "0" first, so the no-record branch below only overwrites
        // the fields that have cached values and the rest keep showing zero.
        sportTargetProgress.setProgress(0);
    	sportTodayStepsTv.setText("0");//目前步數
    	sportDistanceTv.setText("0");//目前里程
    	sportCalorieTv.setText("0");//目前卡路里
    	sportExerciseTimeTv.setText("0");//目前運動時間

    	String temp = getResources().getString(R.string.reaching_rate)+":0%";
		sportReachingRateTv.setText(temp);

        //找出目前目標步數
    	SportConfig[] getSptConfig = dbHelper.getAutoSportConfigData(userId);
    	if(getSptConfig == null)
		{
			temp =getResources().getString(R.string.target)+ ":" +getResources().getString(R.string.no_setting);
			targetRate = 0;
		}
		else
		{
			//進度圖標题及目標計算
			int target = getSptConfig[0].getTargetFootSteps();
			temp = getResources().getString(R.string.target)+":"+target+getResources().getString(R.string.step_unit);
			targetRate = 0;
		}
		sportTargetTv.setText(temp);
		String steps_temp = "", exerciseTime_temp = "", calories_temp = "", distance_temp = "";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date date1 = new Date();
		String datetime_today = sdf.format(date1);
		SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String SavedDate = mySharedPreferences.getString("STEPS_DATE", "");
		// Cached values are used only when the first ten characters of STEPS_DATE match today's
		// yyyy/MM/dd; a saved date shorter than ten characters would make substring throw.
		if(SavedDate!=null && !SavedDate.equals(""))
		{
			String date=SavedDate.substring(0, 10);
		   if(date.equals(datetime_today))
		   {
			   steps_temp = mySharedPreferences.getString("Steps_temp", "");
			   exerciseTime_temp = mySharedPreferences.getString("ExerciseTime_temp", "");
			   calories_temp = mySharedPreferences.getString("Calories_temp", "");
			   distance_temp = mySharedPreferences.getString("Distance_temp", "");
		   }
		}
		Log.d("NewCalneZaRecord", "steps = "+steps_temp+", exerciseTime = " + exerciseTime_temp +
				", calories = " + calories_temp + ", distance = " + distance_temp);
		String[] dt = GetDateTimeUtil.getDateTime().split(" ");

		//找出運動總data
    	SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByDate(userId, dt[0].substring(0, 10));
        if(getAutoSpt.length!=0)
        {
        	Log.d("NewCalneZaRecord", "getAutoSpt.length > 0");
			//取當天最後一筆運動資料
			SportRecord temp_record = getAutoSpt[(getAutoSpt.length)-1];
			/*設定文字資訊*/
            //計算達成率
			if(getSptConfig!=null)
			{
				int target = getSptConfig[0].getTargetFootSteps();
				if(target!=0)
				{
					if(steps_temp!=null && !steps_temp.equals(""))
					{
						// Cached steps win over the database record: 4500 cached steps against a
						// 6000 target gives 75.0, and 9000 would give 150, which is capped to 100
						// below. A target of 0 leaves the rate at 0.
						targetRate = (Integer.parseInt(steps_temp)/(double)target)*100;
					}
					else
					{
						targetRate = (temp_record.getfootsteps()/(double)target)*100;
					}
				}
				if(targetRate>100)
					targetRate = 100;
				Log.i("NewCalneZaRecord", "TargetRate = "+targetRate);
			}
			else
			{
				Log.i("NewCalneZaRecord", "No Sport Config Data");
				targetRate = 0;
			}
			// The ring truncates while the text below rounds to one decimal, so a rate of 74.96
			// shows the ring at 74 and the text as 75.0%.
			sportTargetProgress.setProgress((int) targetRate);
			if(steps_temp!=null && !steps_temp.equals(""))
			{
				sportTodayStepsTv.setText(steps_temp);
			}
			else
			{
				sportTodayStepsTv.setText(String.valueOf(temp_record.getfootsteps()));
			}
			if(distance_temp!=null && !distance_temp.equals(""))
			{
				// %.0f rounds distance to a whole number, e.g. "1234.6" shows as 1235. Locale.US
				// keeps ASCII digits and a dot separator.
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(distance_temp)));
			}
			else
			{
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", temp_record.getdistance()));
			}
			if(calories_temp!=null && !calories_temp.equals(""))
			{
				sportCalorieTv.setText(calories_temp);
			}
			else
			{
				// The cast truncates, so 85.9 calories shows as 85.
				sportCalorieTv.setText(String.valueOf((int) temp_record.getCalorie()));
			}
			if(exerciseTime_temp!=null && !exerciseTime_temp.equals(""))
			{
				sportExerciseTimeTv.setText(exerciseTime_temp);
			}
			else
			{
				sportExerciseTimeTv.setText(String.valueOf(temp_record.getRunMinutes()));
			}
			temp = getResources().getString(R.string.reaching_rate)+":"+String.format(Locale.US, "%.1f",targetRate)+'%';
			sportReachingRateTv.setText(temp);
        }
        else
        {
    		Log.d("NewCalneZaRecord", "getAutoSpt.length = 0");
        	//無運動資料
        	/*計算進度圖*/
			if(getSptConfig!=null)
			{
				int target = getSptConfig[0].getTargetFootSteps();

				if(target!=0)
				{
					if(steps_temp!=null && !steps_temp.equals(""))
					{
						targetRate = (Integer.parseInt(steps_temp)/(double)target)*100;
					}
				}
				if(targetRate>100)
					targetRate = 100;
			}
			else
			{
				targetRate = 0;
			}
			sportTargetProgress.setProgress((int) targetRate);
			if(steps_temp!=null && !steps_temp.equals(""))
			{
				sportTodayStepsTv.setText(steps_temp);
			}
			if(distance_temp!=null && !distance_temp.equals(""))
			{
				sportDistanceTv.setText(String.format(Locale.US, "%.0f", Float.valueOf(distance_temp)));
			}
			if(calories_temp!=null && !calories_temp.equals(""))
			{
				sportCalorieTv.setText(calories_temp);
			}
			if(exerciseTime_temp!=null && !exerciseTime_temp.equals(""))
			{
				sportExerciseTimeTv.setText(exerciseTime_temp);
			}
			temp = getResources().getString(R.string.reaching_rate)+":"+String.format(Locale.US, "%.1f",targetRate)+'%';
			sportReachingRateTv.setText(temp);
        }

        // The header counts unsent records for the logged-in user, not for the userId argument.
        int sport = dbHelper.getNotUploadSportRecordCountByUserId(userinfo.getUserId());
        String temp_title = getResources().getString(R.string.sportRecord)+sport+getResources().getString(R.string.how_many_not_uploaded);
        TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
        action_bar_title_tv.setText(temp_title);
    }

    /**
     * 設定睡眠頁面
     * @param userId 使用者編號
     */
    private void setSleepView(int userId)
    {
    	Log.d("NewCalneZaRecord", "setSleepView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(0xff93845f);
        btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
        btnSleep.setTextColor(Color.WHITE);
        btnHeartRate.setBackgroundResource(0);
        btnHeartRate.setTextColor(0xff93845f);

		sleepTargetProgress.setProgress(0);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		Date date1 = new Date();
		String datetime_today = sdf.format(date1);
        SleepRecord getSleep[] = dbHelper.getSleepDataInTimeIntervalByUserId(userId,"","","",true);
        if(getSleep.length!=0)	//若有睡眠資料則顯示
        {
        	// Only the first returned record is checked, and it is shown only if its end date, in
        	// the same yyyy/MM/dd form as today, is today.
        	SleepRecord temp_record = getSleep[0];
        	String s_date = temp_record.getSleepEndTime().split(" ")[0];
        	if(datetime_today.equals(s_date))	//若此睡眠資料為當天的
        	{
	        	sleepDateTv.setText(s_date);
	        	
	        	//設定睡眠時間資料
	        	String temp = minutes2HourString(temp_record.getLightMinutes()+temp_record.getDeepMinutes());
	        	sleepTotalTimeTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getLightMinutes());
	        	lightSleepTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getDeepMinutes());
	        	deepSleepTv.setText(temp);
	        	temp = minutes2HourString(temp_record.getAwakeMinutes());
	        	awakeSleepTv.setText(temp);
	        	// Keeps hours and minutes of the time part and drops seconds, e.g. "22:45:10"
	        	// becomes "22:45".
	        	temp = temp_record.getSleepStartTime().split(" ")[1].split(":")[0]+':'+
        			temp_record.getSleepStartTime().split(" ")[1].split(":")[1];
	        	sleepTimeTv.setText(temp);
	        	temp = temp_record.getSleepEndTime().split(" ")[1].split(":")[0]+':'+
        			temp_record.getSleepEndTime().split(" ")[1].split(":")[1];
	        	wakeUpTimeTv.setText(temp);
        	}
        	else	//若此睡眠資料不是當天的，則顯示無資料
        	{
        		sleepDateTv.setText(datetime_today);
            	sleepTotalTimeTv.setText(R.string.data_empty);
            	lightSleepTv.setText("-h-m");
            	deepSleepTv.setText("-h-m");
            	awakeSleepTv.setText("-h-m");
            	sleepTimeTv.setText("--:--");
            	wakeUpTimeTv.setText("--:--");
        	}
        }
        else	//若無睡眠資料則顯示無資料
        {
        	sleepDateTv.setText(datetime_today);
        	sleepTotalTimeTv.setText(R.string.data_empty);
        	lightSleepTv.setText("-h-m");
        	deepSleepTv.setText("-h-m");
        	awakeSleepTv.setText("-h-m");
        	sleepTimeTv.setText("--:--");
        	wakeUpTimeTv.setText("--:--");
        }
		
		String temp_title = getResources().getString(R.string.sleepRecord)+dbHelper.
				getNotUploadSleepRecordCountByUserId(userinfo.getUserId())+getResources().getString(R.string.how_many_not_uploaded);
		TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
		action_bar_title_tv.setText(temp_title);
    }

    /**
     * 设定心率頁面
     * @param userId 使用者編號
     */
    private void setHeartRateView(int userId)
    {
        Log.d("NewCalneZaRecord", "setHeartRateView");

        btnSport.setBackgroundResource(0);
        btnSport.setTextColor(0xff93845f);
        btnSleep.setBackgroundResource(0);
        btnSleep.setTextColor(0xff93845f);
        btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
        btnHeartRate.setTextColor(Color.WHITE);
        String temp_title= getResources().getString(R.string.heart_rate_record)+dbHelper.getNotUploadHeartRateRecordCountByUserId(userinfo.getUserId())+getResources().getString(R.string.how_many_not_uploaded);
		TextView action_bar_title_tv =  findViewById(R.id.tvHeader);
		action_bar_title_tv.setText(temp_title);

        /*找出目前日期資訊*/
        String[] dateTime = GetDateTimeUtil.getDateTime().split(" ");

        /*找出目前資料內容*/
        HeartRateRecord[] theHrRecord = dbHelper.getHeartRateDataInTimeIntervalByUserId(userId, dateTime[0], dateTime[0]);

        /*若有當天資訊則設定顯示資料*/
        if (theHrRecord.length > 0)
        {
            /*進行各種計算取得所需資料*/
            int maxHeartRate = 0;
            int minHeartRate = 0;
            int heartRateSum = 0;
            int heartRateNumber = 0;
            int currentHeartRate = -1;
            int currentHeartIndex = 0;


            // Only the first record returned for today is read.
            String[] hrArray = theHrRecord[0].getHeartRateValueArray().split(",");
            for (int i = 0; i < hrArray.length; i++)
            {
                // Samples of 0 and -1 count as no reading and are skipped. After the loop
                // currentHeartRate holds the last valid sample and currentHeartIndex its position;
                // -1 means none was valid.
                if (Integer.parseInt(hrArray[i]) != 0 && Integer.parseInt(hrArray[i]) != -1)
                {
                    currentHeartRate = Integer.parseInt(hrArray[i]);
                    currentHeartIndex = i;
                    heartRateNumber++;
                    heartRateSum += Integer.parseInt(hrArray[i]);

                    // The first valid sample seeds both maximum and minimum, so a leading 0 or -1
                    // never becomes the minimum.
                    if (heartRateNumber == 1)
                    {
                        maxHeartRate = Integer.parseInt(hrArray[i]);
                        minHeartRate = Integer.parseInt(hrArray[i]);
                    }
                    else
                    {
                        if (Integer.parseInt(hrArray[i]) > maxHeartRate)
                        {
                            maxHeartRate = Integer.parseInt(hrArray[i]);
                        }

                        if (Integer.parseInt(hrArray[i]) < minHeartRate)
                        {
                            minHeartRate = Integer.parseInt(hrArray[i]);
                        }

                    }
                }
            }

            /* 開始更新資料顯示 */
            if (currentHeartRate == -1 ) {
                /*若當天資料都是0或-1，設為空資料*/
                averageHeartRateTv.setText("-");
                maximumHeartRateTv.setText("-");
                minimumHeartRateTv.setText("-");
                heartRateTv.setText(R.string.data_empty);
                heartRateTimeTv.setText("");
            } else {
                /*心跳、心跳次數轉換*/
                averageHeartRateTv.setText(String.valueOf(Math.round((float) heartRateSum / heartRateNumber)));
                maximumHeartRateTv.setText(String.valueOf(maxHeartRate));
                minimumHeartRateTv.setText(String.valueOf(minHeartRate));
                heartRateTv.setText(String.valueOf(currentHeartRate));
                // The index is passed one-based.
                heartRateTimeTv.setText(CommonFunction.indexToTime(currentHeartIndex + 1));

                // 若暫存中有有效的心率值，就用暫存的資料顯示
                SharedPreferences mySP_heartRate = PreferenceManager.getDefaultSharedPreferences(this);
                String heartrate_temp = mySP_heartRate.getString("HeartRate_temp", "");
                String heartrateTime_temp = mySP_heartRate.getString("HeartRateTime_temp", "");

                // A cached reading other than empty, "0" or "-1" replaces the latest value and its
                // time, but average, maximum and minimum stay computed from the database record.
                if (heartrate_temp != null && !heartrate_temp.equals("") && !heartrate_temp.equals("0") && !heartrate_temp.equals("-1")) {
                    heartRateTv.setText(heartrate_temp);
                    heartRateTimeTv.setText(heartrateTime_temp);
                }
            }
        }
        else
        {
            /*若當天無資料則全部填上 '-' ' '*/
            averageHeartRateTv.setText("-");
            maximumHeartRateTv.setText("-");
            minimumHeartRateTv.setText("-");

            // 若暫存中有有效的心率值，就用暫存的資料顯示
            SharedPreferences mySP_heartRate = PreferenceManager.getDefaultSharedPreferences(this);
            String heartrate_temp = mySP_heartRate.getString("HeartRate_temp", "");
            String heartrateTime_temp = mySP_heartRate.getString("HeartRateTime_temp", "");
            
            // Without records for today the cached reading can still be shown; average, maximum
            // and minimum stay "-".
            if (heartrate_temp != null && !heartrate_temp.equals("") && !heartrate_temp.equals("0") && !heartrate_temp.equals("-1")) {
                heartRateTv.setText(heartrate_temp);
                heartRateTimeTv.setText(heartrateTime_temp);
            } else {
	            heartRateTv.setText(R.string.data_empty);
	            heartRateTimeTv.setText("");
            }
        }
    }

    /**
     * 取得使用者裝置資訊，無網路時改由本機資料連線
     */
    private void getUserDeviceInfo()
    {
        // Without a connection the band is connected from the device data stored on the phone
        // instead of starting the service.
        if (commonfun.haveInternet(this, false))
        {
            Intent r_newUserKey = new Intent();
            // The class literal refers to the imported service class, not the String constant of
            // the same name, since a class literal only takes a type name.
            r_newUserKey.setClass(NewCalneZaRecord.this, GetNewUserKeyService.class);
            startService(r_newUserKey);
        }
        else
        {
            connectPedoFromLocalDB();
        }
    }



}
