/*
 * Shows a localized body-composition reference page in a WebView and marks the rows that match the
 * user's measurements. onCreate reads the measurements from the launching Intent and reads height,
 * birthday and gender through dbHelper. setColor, with its helpers, turns these into row ids kept
 * in the table*Id fields. Once those fields are set, the WebView loads a local asset page.
 * NewsWebViewClient then calls the page's setTableColor and setValue JavaScript functions to color
 * those rows and fill in the formatted values.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.utility.MainActivity;

import java.util.Locale;

public class BodyInfoActivity extends MainActivity
{
    /**
     * Log tag used by NewsWebViewClient when it reports a followed link.
     */
    private String                TAG          = "BodyInfoActivity";
    SoHappyParameter              par          = new SoHappyParameter();
    protected WebView             wvContorl;                                 //顯示WebView
    protected WebSettings         websetting;                                //網頁設定
    protected String              url          = "file:///android_asset/body_info_en.htm";
    /**
     * Measurements shared by onCreate and the page callbacks; every field but height comes from an
     * Intent extra that defaults to 0 when absent.
     */
    protected Float               fbone, fwater, fat, bmr, weight, fmuscle, bmi, height;
    /**
     * mc holds bmr divided by weight from setMP and is shown in the "9_1_0" cell.
     */
    protected float               fvisceralFat, fprotein, mc;
    /**
     * Row ids written by setColor and its helpers and sent to setTableColor; an id stays an empty
     * string if no branch sets it.
     */
    protected String              table1Id     = "", table2Id = "", table3Id = "", table4Id = "", table5Id = "", table6Id = "", table7Id = "",
            table8Id = "", table9Id = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView; its layout is
        // applied only when the request succeeds.
        boolean nw = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // 載入畫面配置
        setContentView(R.layout.app_news_content);
        if (nw)
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView title = (TextView) findViewById(R.id.textView1);
        if (title != null)
        {
            title.setText(R.string.data_mean_title);
        }
        Button btnTitle = (Button) findViewById(R.id.btnTitle);
        if (btnTitle != null)
        {
            btnTitle.setVisibility(View.VISIBLE);
            btnTitle.setText(R.string.strNotificationOff);
            btnTitle.setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView top = (ImageView) findViewById(R.id.imgView_title);
        if (top != null)
        {
            top.setVisibility(View.INVISIBLE);
        }
        // Chooses the localized page now; the page is loaded at the end of onCreate.
        setUrl();
        Intent intent = getIntent();

        weight = intent.getFloatExtra("Weight", 0);
        // Height is stored as a string, so Float.valueOf throws if the stored text is null or not
        // a number.
        height = Float.valueOf(dbHelper.getUserHeight(userinfo.getUserName()));
        fvisceralFat = intent.getFloatExtra("FvisceralFat", 0);
        fprotein = intent.getFloatExtra("Fprotein", 0);
        Log.d("test", "內臟脂肪 = " + fvisceralFat + "蛋白質" + fprotein);
        bmr = intent.getFloatExtra("Bmr", 0);
        fat = intent.getFloatExtra("Fat", 0);
        fwater = intent.getFloatExtra("Fwater", 0);
        fmuscle = intent.getFloatExtra("Fmuscle", 0);
        fbone = intent.getFloatExtra("Fbone", 0);

        // BMI with height in centimetres: 70 kg at 175 cm gives 700000 / 30625 = 22.86. A zero
        // height gives Infinity, or NaN when the weight is also 0.
        bmi = weight * 10000 / (height * height);
        // With a weight of 0 this gives Infinity, or NaN when bmr is also 0, and the page then
        // shows that text.
        mc= setMP(bmr,weight);
        int nAge = CommonFunction.birthdayToAge(dbHelper.getBirthdayInUserTable(userinfo.getUserName()));
        // Must run after all the fields above are assigned, because setColor and its helpers read
        // fat, fprotein, fvisceralFat and bmi directly from the fields.
        setColor(nAge, dbHelper.getGenderInUserTable(userinfo.getUserName()), height, weight);

        wvContorl = (WebView) findViewById(R.id.wvnews_content);
        if (wvContorl != null)
        {

            wvContorl.setWebViewClient(new NewsWebViewClient());
            wvContorl.setWebChromeClient(new WebChromeClient());

            // 取得網頁設置
            websetting = wvContorl.getSettings();
            if (websetting != null)
            {

                // 延展縮放控制
                websetting.setBuiltInZoomControls(true);

                // 設置JavaScript生效
                websetting.setJavaScriptEnabled(true);
                // onCreate already runs on the UI thread, so this Runnable runs at once, before
                // the page is loaded.
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        final int CURRENT_DENSITY = getResources().getDisplayMetrics().densityDpi;
                        ZoomDensity zoomDensity;
                        // High-density screens use FAR, low-density screens use CLOSE, and every
                        // other density falls back to MEDIUM.
                        switch (CURRENT_DENSITY)
                        {
                            case DisplayMetrics.DENSITY_HIGH:
                                zoomDensity = ZoomDensity.FAR;
                                break;
                            case DisplayMetrics.DENSITY_LOW:
                                zoomDensity = ZoomDensity.CLOSE;
                                break;
                            default:
                                zoomDensity = ZoomDensity.MEDIUM;
                        }

                        wvContorl.getSettings().setDefaultZoom(zoomDensity);
                    }
                });
                WebSettings webSettings = wvContorl.getSettings();
                // 設置緩存模式：不使用緩存
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                // The wide viewport and overview mode together let the page open zoomed out to fit
                // the screen width.
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }

            // 載入網址
            wvContorl.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Adds no behavior of its own; key handling stays with the superclass.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handler for the title bar button whose text is set in onCreate; it ends this activity.
     */
    public void onClickTitleBarButton(View v)
    {
        finish();
    }

    /**
     * Picks rows for the age, water, height and weight tables from the gender and band limits,
     * then sets the remaining tables through the helpers. Gender "1" uses one set of limits and
     * any other value uses the second set; a null gender throws here. A man aged 45, 172 cm, 68 kg
     * gets 1_1_2, 9_1_2, 4_1_3 and 5_1_2.
     */
    public void setColor(int nAge, String strGender, float height, float weight)
    {
        if (strGender.equals("1"))
        {
            // The water table row depends only on gender.
            table3Id = "3_1_1";
            // Age bands are under 30, 30 to 49, 50 to 69, and 70 or over; each boundary age falls
            // into the higher band.
            if (nAge < 30)
            {
                table1Id = "1_1_1";
                table9Id = "9_1_1";
            }
            else if (nAge < 50)
            {
                table1Id = "1_1_2";
                table9Id = "9_1_2";
            }
            else if (nAge < 70)
            {
                table1Id = "1_1_3";
                table9Id = "9_1_3";
            }
            else
            {
                table1Id = "1_1_4";
                table9Id = "9_1_4";
            }

            // Height bands for gender "1" are under 160, 160 to 169.x, and 170 or more.
            if (height < 160)
            {
                table4Id = "4_1_1";
            }
            else if (height < 170)
            {
                table4Id = "4_1_2";
            }
            else
            {
                table4Id = "4_1_3";
            }
            // Weight bands for gender "1" are under 60, 60 to under 75, and 75 or more.
            if (weight < 60)
            {
                table5Id = "5_1_1";
            }
            else if (weight < 75)
            {
                table5Id = "5_1_2";
            }
            else
            {
                table5Id = "5_1_3";
            }

        }
        else
        {
            table3Id = "3_1_2";
            if (nAge < 30)
            {
                table1Id = "1_2_1";
                table9Id = "9_2_1";
            }
            else if (nAge < 50)
            {
                table1Id = "1_2_2";
                table9Id = "9_2_2";
            }
            else if (nAge < 70)
            {
                table1Id = "1_2_3";
                table9Id = "9_2_3";
            }
            else
            {
                table1Id = "1_2_4";
                table9Id = "9_2_4";
            }

            // Height bands for the other gender are 10 cm lower than for gender "1": under 150,
            // under 160, then the rest.
            if (height < 150)
            {
                table4Id = "4_2_1";
            }
            else if (height < 160)
            {
                table4Id = "4_2_2";
            }
            else
            {
                table4Id = "4_2_3";
            }
            // Weight bands for the other gender are under 45, under 60, then the rest.
            if (weight < 45)
            {
                table5Id = "5_2_1";
            }
            else if (weight < 60)
            {
                table5Id = "5_2_2";
            }
            else
            {
                table5Id = "5_2_3";
            }

        }
        // These helpers read the fields, not the height and weight parameters, so those fields
        // must be set before setColor runs.
        setVFatAndProtein(strGender, fprotein, fvisceralFat);
        setBodyfat(nAge, strGender, fat);
        setBMI(bmi);

    }

    /**
     * Rounds both values to one decimal before comparing, so 9.96 becomes 10.0 and falls into the
     * middle visceral fat row 7_1_2.
     */
    protected void setVFatAndProtein(String strGender, float fProtein, float fVisceralFat)
    {
        fProtein = (float) (Math.round(fProtein * 10.0) / 10.0);
        fVisceralFat = (float) (Math.round(fVisceralFat * 10.0) / 10.0);
        // Visceral fat limits are the same for both genders: under 10, 10 to 14.9, and 15 or more.
        if (fVisceralFat < 10)
        {
            table7Id = "7_1_1";
        }
        else if (fVisceralFat >= 15)
        {
            table7Id = "7_1_3";
        }
        else
        {
            table7Id = "7_1_2";
        }

        if (strGender.equals("1"))
        {
            // For gender "1" the protein rows are under 20, 20 to 30 inclusive, and above 30;
            // exactly 30 stays in the middle row.
            if (fProtein < 20)
            {
                table8Id = "8_1_1";
            }
            else if (fProtein > 30)
            {
                table8Id = "8_1_3";
            }
            else
            {
                table8Id = "8_1_2";
            }
        }
        else
        {
            // For the other gender only the lower limit changes, to 15; the upper limit stays
            // above 30.
            if (fProtein < 15)
            {
                table8Id = "8_2_1";
            }
            else if (fProtein > 30)
            {
                table8Id = "8_2_3";
            }
            else
            {
                table8Id = "8_2_2";
            }
        }
    }

    /**
     * Uses four body fat rows, chosen by gender and by age under or over 30, each with three
     * columns. A woman aged 35 with 32.44 percent rounds to 32.4 and gets 2_4_2.
     */
    private void setBodyfat(int nAge, String strGender, float fFat)
    {
        // Rounding to one decimal first means 19.96 becomes 20.0, which is no longer under 20.
        fFat = (float) (Math.round(fFat * 10.0) / 10.0);
        if (strGender.equals("1"))
        {
            if (nAge < 30)
            {
                // For gender "1" under 30, the columns split at 20 and 25; from age 30 on, each
                // limit rises by 5.
                if (fFat < 20)
                {
                    table2Id = "2_1_1";
                }
                else if (fFat < 25)
                {
                    table2Id = "2_1_2";
                }
                else
                {
                    table2Id = "2_1_3";
                }
            }
            else
            {
                if (fFat < 25)
                {
                    table2Id = "2_2_1";
                }
                else if (fFat < 30)
                {
                    table2Id = "2_2_2";
                }
                else
                {
                    table2Id = "2_2_3";
                }
            }
        }
        else
        {
            if (nAge < 30)
            {
                // For the other gender the limits are 5 higher again: 25 and 30 under age 30, then
                // 30 and 35.
                if (fFat < 25)
                {
                    table2Id = "2_3_1";
                }
                else if (fFat < 30)
                {
                    table2Id = "2_3_2";
                }
                else
                {
                    table2Id = "2_3_3";
                }
            }
            else
            {
                if (fFat < 30)
                {
                    table2Id = "2_4_1";
                }
                else if (fFat < 35)
                {
                    table2Id = "2_4_2";
                }
                else
                {
                    table2Id = "2_4_3";
                }
            }
        }
    }

    private void setBMI(float fBMI)
    {
        // Math.round turns NaN into 0, so a NaN BMI from a zero height and weight reaches the zero
        // check below, while an infinite BMI falls through to 6_1_4.
        fBMI = (float) (Math.round(fBMI * 10.0) / 10.0);
        // A zero BMI, meaning no weight was given, highlights the same row as the normal range
        // 18.5 to 23.9.
        if (fBMI == 0)
        {
            table6Id = "6_1_2";
        }
        else if (fBMI < 18.5)
        {
            table6Id = "6_1_1";
        }
        else if (fBMI < 24)
        {
            table6Id = "6_1_2";
        }
        else if (fBMI < 27)
        {
            table6Id = "6_1_3";
        }
        else
        {
            table6Id = "6_1_4";
        }
    }

    /**
     * Traditional Chinese needs both zh and TW, and Simplified Chinese needs zh and CN. English,
     * Thai and every other locale, including zh with another country, fall back to the English
     * page.
     */
    protected void setUrl()
    {
        if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW"))
        {
            url = "file:///android_asset/body_info_tw.htm";
        }
        else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN"))
        {
            url = "file:///android_asset/body_info_cn.htm";
        }
        else if (Locale.getDefault().getLanguage().equals("en"))
        {
            url = "file:///android_asset/body_info_en.htm";
        }
        else if (Locale.getDefault().getLanguage().equals("th"))
        {
            url = "file:///android_asset/body_info_th.htm";
        }
        else
        {
            url = "file:///android_asset/body_info_en.htm";
        }
    }

    /**
     * Returns calories per kilogram; for example a bmr of 1500 at 60 kg gives 25.0.
     */
    protected float setMP(float bmr, float weight)
    {
        float mp;
        mp = bmr / weight;
        return mp;
    }

    // WebView class for loading
    private class NewsWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.i(TAG, "URL=" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {

            // Each call colors one highlighted row; an empty id is still sent as an empty string.
            wvContorl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table9Id + "\",\"#0AC985\")");

            // BMR is shown with no decimals and all other values with one; the cell ids ending in
            // _0 are the value cells.
            wvContorl.loadUrl("javascript:setValue(\"1_1_0\",\" <B>" + String.format("%.0f", bmr) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"2_1_0\",\" <B>" + String.format("%.1f", fat) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"3_1_0\",\" <B>" + String.format("%.1f", fwater) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"4_1_0\",\" <B>" + String.format("%.1f", fmuscle) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"5_1_0\",\" <B>" + String.format("%.1f", fbone) + "</B>\")");
            // Uses the bmi field, which was worked out once in onCreate.
            wvContorl.loadUrl("javascript:setValue(\"6_1_0\",\" <B>" + String.format("%.1f", bmi) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"7_1_0\",\" <B>" + String.format("%.1f", fvisceralFat) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"8_1_0\",\" <B>" + String.format("%.1f", fprotein) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"9_1_0\",\" <B>" + String.format("%.1f", mc) + "</B>\")");

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            wvContorl.loadUrl("javascript:setTableColor(\"" + table1Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table2Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table3Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table4Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table5Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table6Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table7Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table8Id + "\",\"#0AC985\")");
            wvContorl.loadUrl("javascript:setTableColor(\"" + table9Id + "\",\"#0AC985\")");

            wvContorl.loadUrl("javascript:setValue(\"1_1_0\",\" <B>" + String.format("%.0f", bmr) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"2_1_0\",\" <B>" + String.format("%.1f", fat) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"3_1_0\",\" <B>" + String.format("%.1f", fwater) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"4_1_0\",\" <B>" + String.format("%.1f", fmuscle) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"5_1_0\",\" <B>" + String.format("%.1f", fbone) + "</B>\")");
            // Recomputes BMI inline with the same formula as onCreate, so it shows the same value
            // as the bmi field.
            wvContorl.loadUrl("javascript:setValue(\"6_1_0\",\" <B>" + String.format("%.1f", weight * 10000 / (height * height)) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"7_1_0\",\" <B>" + String.format("%.1f", fvisceralFat) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"8_1_0\",\" <B>" + String.format("%.1f", fprotein) + "</B>\")");
            wvContorl.loadUrl("javascript:setValue(\"9_1_0\",\" <B>" + String.format("%.1f", mc) + "</B>\")");
        }

    }

}
