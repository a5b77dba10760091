/*
 * Changes the weight-entry screen in two ways: setTabPhoto highlights the measure tab icon, and
 * setMetabolismPower shows metabolism power rounded to one decimal.
 */
package tw.TR;

import android.widget.ImageView;

import cn.com.tianruihealth.R;

import tw.com.lanritro.wgt_add;

public class TR_wgt_add extends wgt_add {

	@Override
	protected void setTabPhoto(){
		ImageView ivTabBarPhoto = (ImageView)findViewById(R.id.tab_image_measure);
		ivTabBarPhoto.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_measure_selected));
	}

	@Override
	protected void setMetabolismPower(float metaboly, float historyWeight){
		// MP is metaboly / historyWeight / 24, rounded to one decimal by scaling by 10. For
		// example, 1800 / 60 / 24 = 1.25, times 10 is 12.5, Math.round gives 13, so MP is 1.3.
		float MP = Math.round(metaboly / historyWeight / (float)24.0 * (float)10.0) / (float)10.0;
		tx_MetabolismPower.setText(getResources().getString(R.string.metabolism_power) + "(MP): " + String.valueOf(MP));
	}
}
