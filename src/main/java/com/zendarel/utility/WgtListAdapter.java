/*
 * Fills one row for each WeightRecord in an array with the date, BMI, weight, body fat, fat mass,
 * weight change, body composition values, and derived protein, metabolism and muscle-rate figures.
 * The user's height is read once in the constructor, while the baseline weight and start values
 * are read from the database on every bind. Record fields are strings parsed with
 * Float.parseFloat, so a value that is not a number throws during binding. When a record has no
 * protein value and its weight is not "0", getView computes one and writes it back to the
 * database, keyed by the record's date.
 */
package com.zendarel.utility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.entity.CommonFunction;

import java.text.DecimalFormat;
import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

public class WgtListAdapter extends BaseAdapter {
	private CommonFunction commonfun = new CommonFunction();
	private WeightRecord[] WeightRecordArray;
	private Context mContext;
	private DatabaseHelper dbHelper;
	private String username;
	private String strNowHeight;

    public WgtListAdapter(Context context, String username, WeightRecord[] WeightRecordArray){
		this.username = username;
        mContext=context;
        dbHelper = DatabaseProvider.getInstance(mContext).getDatabaseHelper();
        this.WeightRecordArray = WeightRecordArray;
        // Read once. The value "0" means no height is known, and getView then leaves BMI blank.
        strNowHeight=dbHelper.getUserHeight(username);//身高
    }


    @Override
    public int getCount() {
        return WeightRecordArray.length;
    }

    @Override
    public Object getItem(int position) {
        return WeightRecordArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
	@SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
		
        if (convertView == null) {

		    convertView = LayoutInflater.from(mContext).inflate(R.layout.wgt_rl_content_v2, null);
		    holder = new ViewHolder();
		    holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
		    holder.tvBMI = (TextView) convertView.findViewById(R.id.tvBMI);
		    holder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
		    holder.tvBodyFat = (TextView)convertView.findViewById(R.id.tvBodyFat);
		    holder.tvDiff = (TextView) convertView.findViewById(R.id.tvDiff);
		    holder.rl_wgt_content = (RelativeLayout) convertView.findViewById(R.id.rl_wgt_content);
		    holder.tvWater = (TextView) convertView.findViewById(R.id.tvWater);
		    holder.tvMuscle = (TextView) convertView.findViewById(R.id.tvMuscle);
		    holder.tvBone = (TextView) convertView.findViewById(R.id.tvBone);
		    holder.tvBMR = (TextView) convertView.findViewById(R.id.tvBMR);
		    convertView.setTag(holder);

			// These lookups come after setTag but still fill the cached holder, because the tag
			// holds the same object.
			holder.tvVisceralFat = (TextView) convertView.findViewById(R.id.tvVfat);
			holder.tvProtein = (TextView) convertView.findViewById(R.id.tvProtein);
			holder.tvFatMass = (TextView) convertView.findViewById(R.id.tvFatMass);
			holder.tvMetabolismPower = (TextView) convertView.findViewById(R.id.tvMetabolismPower);
			holder.tvMuscleRate = (TextView) convertView.findViewById(R.id.tvMuscleRate);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //乗載體放進資料
        WeightRecord wgtRecord =WeightRecordArray[position];

        // Drops the seconds. A value with more than two colons keeps the text up to the second
        // colon, so one ending in 08:15:30 is shown ending in 08:15.
        if((wgtRecord.getDate().split(":")).length>2)
            holder.tvDate.setText(wgtRecord.getDate().split(":")[0] +":"+wgtRecord.getDate().split(":")[1]);
        else
            holder.tvDate.setText(wgtRecord.getDate());

        if(strNowHeight.equals("0")){
            holder.tvBMI.setText("");
        }else{
            holder.tvBMI.setText(String.format("%3.1f",commonfun.getBMI(strNowHeight, wgtRecord.getWeight())));
        }


		// 體重
		 holder.tvWeight.setText(String.format("%3.1f", Float.parseFloat(wgtRecord.getWeight())));
		//體脂
		holder.tvBodyFat.setText(String.format("%3.1f", Float.parseFloat(wgtRecord.getBodyFat())));

		//脂肪重
		float fat_mass = Float.parseFloat(wgtRecord.getWeight()) * Float.parseFloat(wgtRecord.getBodyFat()) / 100;
		holder.tvFatMass.setText(String.format("%3.1f", fat_mass));

		// 處理體重差距
		String strNowWgt = wgtRecord.getWeight();
		// The baseline weight is the first element of the "B" record.
		String strLastWgt = dbHelper.getBasicWwightRecord(username, "B")[0];

		// The "#.#" pattern drops a trailing zero, so 72.0 minus 70.0 formats as 2 and gets ".0"
		// appended to become 2.0. A tiny loss can format as -0, which becomes -0.0 and then counts
		// as no change.
		String strTempWeight = (new DecimalFormat("#.#")).format(Float.parseFloat(strNowWgt) - Float.parseFloat(strLastWgt));
		if (strTempWeight.indexOf('.') == -1){
			strTempWeight = strTempWeight + ".0";
		}

		// The difference is shown only when the "T" value is not "0". Otherwise strWeightData
		// stays empty and tvDiff is cleared. A weight of "0" shows the unmeasured text, a gain is
		// red with a plus sign, and a loss is blue.
		String mStartDate = dbHelper.getBasicWwightRecord(username, "T")[0];
		boolean bl = mStartDate.equals("0");
		String strWeightData = "";
		if(!bl){
			//如果有設定起始日生效時間，以此設定為基準顯示（無體重也顯示）
			if(strNowWgt.equals("0")) //無體重顯示
				strWeightData = "<font color='#4169E1'>未測量</font>";
			else if(strTempWeight.equals("0.0") || strTempWeight.equals("-0.0")) //無差距
				strWeightData = "<font color='#4169E1'>(0)</font>";
			else if(Float.parseFloat(strNowWgt) - Float.parseFloat(strLastWgt) >= 0)
				strWeightData = "<font color='#ff4241'>(+" + strTempWeight + ")</font>";
			else
				strWeightData = "<font color='#4169E1'>(" + strTempWeight + ")</font>";
		}

		// Html.fromHtml turns the font tags into colored spans.
		holder.tvDiff.setText(Html.fromHtml(strWeightData), TextView.BufferType.SPANNABLE);

        //身體組成
        holder.tvWater.setText(String.format("%3.1f",Float.parseFloat(wgtRecord.getWater())));
        holder.tvMuscle.setText(String.format("%3.1f",Float.parseFloat(wgtRecord.getMuscle())));
        holder.tvBone.setText(String.format("%3.1f",Float.parseFloat(wgtRecord.getBone())));
		// Basal metabolism is shown as the stored text, unformatted, unlike the other values.
		holder.tvBMR.setText(wgtRecord.getBasalMetabolism());

		// Guards the division in setMetabolismPower, so a zero weight leaves the field blank.
		if(Float.parseFloat(wgtRecord.getWeight()) > 0){
			setMetabolismPower(Float.valueOf(wgtRecord.getBasalMetabolism()), Float.valueOf(wgtRecord.getWeight()), holder.tvMetabolismPower);
		}else{
			holder.tvMetabolismPower.setText("");
		}

		// 內臟脂肪
		holder.tvVisceralFat.setText(String.format("%3.1f", Float.parseFloat(wgtRecord.getVisceralFatLevel())));

		//rpf蛋白質
		float protein = Float.parseFloat((wgtRecord.getProtein()==null || "".equals(wgtRecord.getProtein())) ? "0" : wgtRecord.getProtein()); //無資料則為0
		// A stored positive protein is used as is, capped at 97.4. Otherwise it is derived as
		// (muscle minus weight times water/100) divided by weight, times 100, clamped to 0..97.4
		// and saved. For example, muscle 50, weight 70 and water 55 give (50 - 38.5) / 70 * 100,
		// about 16.4.
		if(protein > 0){
			protein = (protein >= 97.4)? 97.4F : protein; //設定上限
		}else{
			if(!wgtRecord.getWeight().equals("0")){
				protein = ((Float.parseFloat(wgtRecord.getMuscle())) - ((Float.parseFloat(wgtRecord.getWeight())) * ((Float.parseFloat(wgtRecord.getWater()) / 100)))) / (Float.parseFloat(wgtRecord.getWeight())) * 100;
				protein = (protein <= 0)? 0 : protein;
				protein = (protein >= 97.4)? 97.4F : protein; //設定上限
				// Formatted with Locale.US so the decimal separator is a period whatever the
				// device locale.
				dbHelper.updateProtein(String.format(Locale.US, "%3.1f", protein), wgtRecord.getDate());
			}else{
				protein = 0;
			}
		}
		holder.tvProtein.setText(String.format("%3.1f", protein));

		//肌肉率
		String muscleRate = String.valueOf(Math.round(Float.parseFloat(wgtRecord.getMuscle())/Float.parseFloat(wgtRecord.getWeight())*1000f)/10f);
		// Muscle rate is muscle over weight as a percent rounded to one decimal. It is computed
		// from a field times 1000, rounded, then divided by 10, so 50 / 70 gives 71.4.
		holder.tvMuscleRate.setText(muscleRate);

        return convertView;
    }
    /**
     * Cached child views of one weight row, stored in the row's tag.
     */
    static class ViewHolder {
        TextView tvDate;
		TextView tvBMI;
		TextView tvWeight;
		TextView tvBodyFat;
		TextView tvDiff;
        RelativeLayout rl_wgt_content;

        //身體組成
        TextView tvWater;
        TextView tvMuscle;
        TextView tvBone;//無機
        TextView tvBMR;

		TextView tvVisceralFat;  //內臟脂肪等級
		TextView tvProtein;		 //蛋白質
		TextView tvFatMass;		 //脂肪重量
		TextView tvMetabolismPower;		//代謝能力
		TextView tvMuscleRate;		 //肌肉率

    }
    /**
     * 處理背景顏色
     * @param listCount
     * @param rl_parent
     * @param position
     */
    @SuppressWarnings("deprecation")
	private void setBackground(int listCount ,RelativeLayout rl_parent,int position){
        if(listCount == 1) {
            rl_parent.setBackgroundResource(R.drawable.bg_list);
        }else if(listCount == 2){
            if(position ==0){
                rl_parent.setBackgroundResource(R.drawable.bg_list_top);
            }else {
                rl_parent.setBackgroundResource(R.drawable.bg_list_down);
            }
        }else if(listCount >2){
            if(position == 0){
                rl_parent.setBackgroundResource(R.drawable.bg_list_top);
            }else if(position == listCount-1){
                rl_parent.setBackgroundResource(R.drawable.bg_list_down);
            }else{
                rl_parent.setBackgroundResource(R.drawable.bg_list_middle);
            }
        }
    }

	/**
	 * 代謝能力運算
	 * @param basalMetabolism
	 * @param weight
	 */
	private void setMetabolismPower(float basalMetabolism, float weight, TextView tvMetabolismPower) {
		// The app-name check picks the formula. One branch gives a per-hour figure, so 1680 / 70 /
		// 24 rounds to 1.0. The other gives basal metabolism per unit of weight, so 1680 / 70
		// shows 24.0.
		if(ClassNameInfo.appName.equals("YingDong")){
			tvMetabolismPower.setText(String.valueOf(Math.round(basalMetabolism / weight / 24 * 10f) / 10f));
		}else{
			tvMetabolismPower.setText(String.format("%3.1f", (basalMetabolism / weight)));
		}
	}
}
