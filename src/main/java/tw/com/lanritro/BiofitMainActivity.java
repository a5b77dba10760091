/*
 * Shows how the calories recorded in one Sunday-to-Saturday week split across labelled body
 * regions, as percentages beside a front or back body picture. In onCreate, init moves mCalendar
 * to this week's Sunday and getStartEndDate fixes the date range. refreshView then loads that
 * range's records from dbHelper and spreads each record's calories over a 13-slot array by sport
 * type. It converts the slots to percentages of the week's total and fills the labels. The switch
 * image toggles isFront and redraws, and the previous/next handlers shift mCalendar by one week
 * before repeating the range and redraw steps.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.SportRecord;

public class BiofitMainActivity extends MainActivity {

    private TextView tv_date;
    private TextView tvLeftValue1,tvLeftValue2,tvLeftValue3,tvLeftValue4;
    private TextView tvRightValue1,tvRightValue2,tvRightValue3,tvRightValue4;
    private TextView tvLeftName1,tvLeftName2,tvLeftName3,tvLeftName4;
    private TextView tvRightName1,tvRightName2,tvRightName3,tvRightName4;
    /**
     * The front view uses three left swatches; both fourth-row swatches appear only on the back
     * view.
     */
    private TextView tvLeftColor1,tvLeftColor2,tvLeftColor3,tvLeftColor41,tvLeftColor42;
    private TextView tvRightColor1,tvRightColor2,tvRightColor3,tvRightColor4;
    private ImageView iv_Switch,iv_body;
    /**
     * After init this holds the current week's Sunday, and after every getStartEndDate call it
     * holds that week's Saturday. Both navigation handlers depend on that Saturday position.
     */
    private Calendar mCalendar;
    private ProgressDialog progressDialog;  	

    /**
     * Chooses the front or back layout in refreshView; the screen starts on the front.
     */
    private boolean isFront=true;
    /**
     * Dates in yyyy/MM/dd form, passed to the weekly query and shown together in tv_date.
     */
    private String strStartDate,strEndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.biofit_main);

	    // The order matters. getStartEndDate reads mCalendar and tv_date, which init sets, and
	    // refreshView needs the range strings that getStartEndDate fills.
	    init();
        getStartEndDate();
	    refreshView();

	    iv_Switch.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    // Only isFront changes here; refreshView queries the same week again and relabels
			    // everything.
			    try {
				    isFront=!isFront;
				    refreshView();
			    } catch (Exception e) {
				    e.printStackTrace();
			    }
		    }
	    });
    }	

    private void init() {
    	
    	iv_Switch=(ImageView)findViewById(R.id.iv_Switch);
    	tv_date=(TextView)findViewById(R.id.tv_date);
    	
    	tvLeftValue1=(TextView)findViewById(R.id.left_value_1);
	    tvLeftValue2=(TextView)findViewById(R.id.left_value_2);
	    tvLeftValue3=(TextView)findViewById(R.id.left_value_3);
	    tvLeftValue4=(TextView)findViewById(R.id.left_value_4);

    	tvRightValue1=(TextView)findViewById(R.id.right_value_1);
	    tvRightValue2=(TextView)findViewById(R.id.right_value_2);
	    tvRightValue3=(TextView)findViewById(R.id.right_value_3);
	    tvRightValue4=(TextView)findViewById(R.id.right_value_4);
	    
	    tvLeftName1=(TextView)findViewById(R.id.left_name_1);
	    tvLeftName2=(TextView)findViewById(R.id.left_name_2);
	    tvLeftName3=(TextView)findViewById(R.id.left_name_3);
	    tvLeftName4=(TextView)findViewById(R.id.left_name_4);

    	tvRightName1=(TextView)findViewById(R.id.right_name_1);
	    tvRightName2=(TextView)findViewById(R.id.right_name_2);
	    tvRightName3=(TextView)findViewById(R.id.right_name_3);
	    tvRightName4=(TextView)findViewById(R.id.right_name_4);
    	
	    tvLeftColor1=(TextView)findViewById(R.id.left_color_1);
	    tvLeftColor2=(TextView)findViewById(R.id.left_color_2);
	    tvLeftColor3=(TextView)findViewById(R.id.left_color_3);
	    tvLeftColor41=(TextView)findViewById(R.id.left_color_4_1);
	    tvLeftColor42=(TextView)findViewById(R.id.left_color_4_2);
    	
    	tvRightColor1=(TextView)findViewById(R.id.right_color_1);
    	tvRightColor2=(TextView)findViewById(R.id.right_color_2);
    	tvRightColor3=(TextView)findViewById(R.id.right_color_3);
    	tvRightColor4=(TextView)findViewById(R.id.right_color_4);
    	
    	iv_body=(ImageView) findViewById(R.id.iv_body);
    	
        mCalendar=Calendar.getInstance();      	
        // Calendar.SUNDAY is 1, so adding SUNDAY minus the current day of week steps back to this
        // week's Sunday. For example, on a Wednesday (4) it adds -3 days, and on a Sunday it adds
        // 0.
        mCalendar.add(Calendar.DAY_OF_YEAR,Calendar.SUNDAY-mCalendar.get(Calendar.DAY_OF_WEEK));

//	    성별구별 없이 다 조종가능하게 한다.
	    iv_Switch.setClickable(true);

    }  
    
    private void refreshView() {
    	// Thirteen slots, filled by the switch below and read in a different order by each layout.
    	// Ratios stay 0 for any slot that receives nothing.
    	float[] floatBannerValue = new float[]{0, 0, 0,0, 0, 0,0,0,0,0,0,0,0};
    	float[] floatBannerRatio = new float[]{0, 0, 0,0, 0, 0,0,0,0,0,0,0,0};
        // total adds up every record in the range, including sport types the switch does not
        // match. Unmatched types therefore enlarge the denominator without filling any slot.
        List<SportRecord> list = dbHelper.getBiofitCalorie_Week(strStartDate, strEndDate);
        float total = 0;
        for (int i = 0; i < list.size(); i++) {
        	String  sportType = list.get(i).getSportType();
        	float  value = list.get(i).getCalorie();
        	total += value;        	 
        	 // Each listed type splits its calories equally between two slots, and 2123 splits
        	 // them into quarters across four slots. For example, a 2118 record of 200 adds 100 to
        	 // slot 4 and 100 to slot 5.
        	 switch (sportType) {
        		case "2115":
        			floatBannerValue[0] += value / 2;
        			floatBannerValue[1] += value / 2;
        			break;
        		case "2116":
        			floatBannerValue[2] += value / 2;
        			floatBannerValue[1] += value / 2;
        			break;
        		case "2117":
        			floatBannerValue[0] += value / 2;
        			floatBannerValue[1] += value / 2;
        			break;
        		case "2118":
        			floatBannerValue[4] += value / 2;
        			floatBannerValue[5] += value / 2;
        			break;
        		case "2119":
        			floatBannerValue[6] += value / 2;
        			floatBannerValue[7] += value / 2;
        			break;
        		case "2120":
        			floatBannerValue[8] += value / 2;
        			floatBannerValue[9] += value / 2;
        			break;
        		case "2121":
        			floatBannerValue[6] += value / 2;
        			floatBannerValue[10] += value / 2;
        			break;
        		case "2122":
        			floatBannerValue[11] += value / 2;
        			floatBannerValue[12] += value / 2;
        			break;
        		case "2123":
        			floatBannerValue[0] += value / 4;
        			floatBannerValue[5] += value / 4;
        			floatBannerValue[6] += value / 4;
        			floatBannerValue[10] += value / 4;
        	 }
        }
        
        //퍼센트값으로 변환함
        for (int i = 0; i<13; i++){
        	// Empty slots skip the division, so a week with no records (total 0) shows 0.0%
        	// instead of NaN. Multiplying by 1000, rounding and dividing by 10 keeps one decimal
        	// place: a slot of 30 out of 70 gives 428.57, which rounds to 429 and becomes 42.9.
        	if (floatBannerValue[i] != 0) 
        	floatBannerRatio[i] = Math.round(floatBannerValue[i]/total * 1000.0f) /10.0f;
        }
        
        // The front layout fills the left rows from slots 0, 4 and 9 and hides the fourth left row
        // entirely. The right rows come from slots 2, 11, 8 and 6.
        if (isFront) {
            iv_body.setImageResource(R.drawable.pic_girl_front);
        	tvLeftValue1.setText(String.valueOf(floatBannerRatio[0]) + "%");
        	tvLeftValue2.setText(String.valueOf(floatBannerRatio[4]) + "%");
        	tvLeftValue3.setText(String.valueOf(floatBannerRatio[9]) + "%");
            tvLeftValue4.setVisibility(View.INVISIBLE);

	        tvRightValue1.setText(String.valueOf(floatBannerRatio[2]) + "%");
	        tvRightValue2.setText(String.valueOf(floatBannerRatio[11]) + "%");
	        tvRightValue3.setText(String.valueOf(floatBannerRatio[8]) + "%");
	        tvRightValue4.setText(String.valueOf(floatBannerRatio[6]) + "%");
	        
            tvLeftName1.setText(getResources().getString(R.string.pectoral));
	        tvLeftName2.setText(getResources().getString(R.string.biceps));
	        tvLeftName3.setText(getResources().getString(R.string.lateral_thigh_m));
	        tvLeftName4.setVisibility(View.INVISIBLE);
	
	        tvRightName1.setText(getResources().getString(R.string.deltoid));
	        tvRightName2.setText(getResources().getString(R.string.abs));
	        tvRightName3.setText(getResources().getString(R.string.inner_thigh_m));
	        tvRightName4.setText(getResources().getString(R.string.quadriceps));

            tvLeftColor1.setBackgroundColor(Color.rgb(203, 32, 239));
            tvLeftColor2.setBackgroundColor(Color.rgb(46, 46, 239));
            tvLeftColor3.setBackgroundColor(Color.rgb(255, 103, 0));
            tvLeftColor41.setVisibility(View.INVISIBLE);
            tvLeftColor42.setVisibility(View.INVISIBLE);

	        tvRightColor1.setBackgroundColor(Color.rgb(255, 0, 104));
	        tvRightColor2.setBackgroundColor(Color.rgb(85, 203, 255));
	        tvRightColor3.setBackgroundColor(Color.rgb(249, 253, 80));
	        tvRightColor4.setBackgroundColor(Color.rgb(10, 201, 133));
        } else {
            iv_body.setImageResource(R.drawable.pic_girl_back);
        	tvLeftValue1.setText(String.valueOf(floatBannerRatio[1]) + "%");
        	tvLeftValue2.setText(String.valueOf(floatBannerRatio[5]) + "%");
        	tvLeftValue3.setText(String.valueOf(floatBannerRatio[9]) + "%");
            // The same views are reused on every toggle and the front layout hides this row, so
            // the back layout must make it visible again before filling it from slot 7.
            tvLeftValue4.setVisibility(View.VISIBLE);
            tvLeftValue4.setText(String.valueOf(floatBannerRatio[7]) + "%");
	        
	        tvRightValue1.setText(String.valueOf(floatBannerRatio[2]) + "%");
	        tvRightValue2.setText(String.valueOf(floatBannerRatio[12]) + "%");
	        tvRightValue3.setText(String.valueOf(floatBannerRatio[8]) + "%");
	        tvRightValue4.setText(String.valueOf(floatBannerRatio[10]) + "%");
	
            tvLeftName1.setText(getResources().getString(R.string.back_m));
	        tvLeftName2.setText(getResources().getString(R.string.triceps));
	        tvLeftName3.setText(getResources().getString(R.string.lateral_thigh_m));
	        tvLeftName4.setVisibility(View.VISIBLE);
	        tvLeftName4.setText(getResources().getString(R.string.hamstrings));
	        
	        tvRightName1.setText(getResources().getString(R.string.deltoid));
	        tvRightName2.setText(getResources().getString(R.string.erector_spinae));
	        tvRightName3.setText(getResources().getString(R.string.inner_thigh_m));
	        tvRightName4.setText(getResources().getString(R.string.biceps_femoris));

            tvLeftColor1.setBackgroundColor(Color.rgb(0, 155, 221));
            tvLeftColor2.setBackgroundColor(Color.rgb(152, 17, 7));
            tvLeftColor3.setBackgroundColor(Color.rgb(255, 103, 0));
            tvLeftColor41.setVisibility(View.VISIBLE);
            tvLeftColor42.setVisibility(View.VISIBLE);
            tvLeftColor41.setBackgroundColor(Color.rgb(11, 159, 179));
            tvLeftColor42.setBackgroundColor(Color.rgb(9, 104, 67));

	        tvRightColor1.setBackgroundColor(Color.rgb(255, 0, 104));
	        tvRightColor2.setBackgroundColor(Color.rgb(203, 13, 144));
	        tvRightColor3.setBackgroundColor(Color.rgb(249, 253, 80));
	        tvRightColor4.setBackgroundColor(Color.rgb(9, 104, 67));

        }  
        
    }
    
    private void getStartEndDate() {
        // Reads the start date from mCalendar, then moves forward one week minus one day to reach
        // the end. Starting on a Sunday, the end is the Saturday six days later, and mCalendar
        // stays there.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        strStartDate = format.format(mCalendar.getTime());

        mCalendar.add(Calendar.WEEK_OF_YEAR, 1);
        mCalendar.add(Calendar.DAY_OF_YEAR, -1);
        strEndDate = format.format(mCalendar.getTime());
        
        tv_date.setText(strStartDate+"~"+strEndDate);
    }
    

    /**
     * From the Saturday that getStartEndDate leaves behind, going back 14 days and forward 1 lands
     * on the previous week's Sunday. getStartEndDate then uses that Sunday as the new start.
     */
    public void onClickBtnLast(View v){
    	mCalendar.add(Calendar.WEEK_OF_YEAR, -2);
    	mCalendar.add(Calendar.DAY_OF_YEAR, +1);
    	getStartEndDate();
    	refreshView();
    }
    
    /**
     * From the Saturday that getStartEndDate leaves behind, going back 7 days and forward 8 is a
     * net move of one day, which lands on the following week's Sunday.
     */
    public void onClickBtnNext(View v){
    	mCalendar.add(Calendar.WEEK_OF_YEAR, -1);
    	mCalendar.add(Calendar.DAY_OF_YEAR, +8);
    	getStartEndDate();
    	refreshView();
    }
}
