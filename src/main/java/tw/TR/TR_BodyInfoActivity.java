/*
 * Picks the localized body-info HTML page from the language string resource and overrides the MP
 * value as weight divided by bmr, per hour, rounded to one decimal.
 */
package tw.TR;

import cn.com.tianruihealth.R;

import tw.com.lanritro.BodyInfoActivity;

public class TR_BodyInfoActivity extends BodyInfoActivity {

        @Override
        protected void setUrl() {
            // Any language value other than the three listed falls back to the zh-cn page.
            if (getResources().getString(R.string.language).equals("zh-tw"))
                url = "file:///android_asset/body_info_tw.htm";
            else if(getResources().getString(R.string.language).equals("zh-cn"))

                url = "file:///android_asset/body_info_cn.htm";
            else if(getResources().getString(R.string.language).equals("en-us"))
                url = "file:///android_asset/body_info_en.htm";
            else
                url = "file:///android_asset/body_info_cn.htm";
        }

        @Override
        protected float setMP(float weight, float bmr){
            // For example, weight 120 and bmr 2 give 60, then 60/24 = 2.5, ×10 = 25, rounded to
            // 25, /10 = 2.5.
            return (Math.round((weight/bmr)/24.0f*10)/10f);
        }

    }
