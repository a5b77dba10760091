/*
 * Marks the meal tab as selected on the base meal record screen by giving it the selected tab
 * image.
 */
package tw.TR;

import android.widget.ImageView;

import cn.com.tianruihealth.R;

import tw.com.lanritro.NewOrEditMealRecord;

public class TR_NewOrEditMealRecord extends NewOrEditMealRecord {
    @Override
    protected void setTabPhoto(){
        ImageView tab_image_meal = (ImageView) findViewById(R.id.tab_image_meal);
        tab_image_meal.setImageDrawable(getResources().getDrawable(R.drawable.tabbar_meal_selected));
    }

}
