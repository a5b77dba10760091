/*
 * Marks the sport tab as selected on the base sport record screen by giving it the selected tab
 * image.
 */
package tw.TR;

import android.widget.ImageView;

import cn.com.tianruihealth.R;

import tw.com.lanritro.NewOrEditSportRecord;

public class TR_NewOrEditSportRecord extends NewOrEditSportRecord {
    @Override
    protected void setTabPhoto() {
        ImageView tab_image_sport = (ImageView) findViewById(R.id.tab_image_sport);
        tab_image_sport.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_sport_selected));
    }
}
