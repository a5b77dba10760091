/*
 * Charts one type of blood sugar reading, fasting, before-meal or after-meal, over the last one,
 * two or three months. Each type has its own WebView, and only one is visible at a time. The range
 * buttons and the title-bar dialog both change shared state: start, selectLabelMode,
 * selectDateMode, selectChartMode and TypeID. Each then calls refreshChart to rebuild the
 * BloodSugarChartGenerator from BloodSugarEntityManager2 and layoutChart to load its HTML into the
 * WebView for the current type. onCreate sets a default size from orientation and screen class,
 * and getScreenSize replaces it with the measured size of the fasting WebView on creation and on
 * each focus change.
 */
package tw.com.lanritro;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

import tw.org.pribeno.www.android.threeheight.businesslogics.BloodSugarChartGenerator;
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntityManager2;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class GLU_chart3 extends ActivityNoMenu {

    private ItriDateTime start;
    private ItriDateTime end;
    private int menuSelectedIdx;

    /**
     * Created on first use by getEntityManager and shared by every later refreshChart call.
     */
    private BloodSugarEntityManager2 entityManager;
    private Button btn30;
    private Button btn60;
    private Button btn90;
    private WebView wvEmptyChart, wvBeforeChart, wvAfterChart;
    private BloodSugarChartGenerator chartGenerator;

    public BloodSugarEntityManager2 getEntityManager()
    {
        if (entityManager == null)
            entityManager = new BloodSugarEntityManager2(this);
        return entityManager;
    }

    /**
     * Chart size passed to the generator. One measured size is used for all three WebViews.
     */
    int height=407,wwidth=280,orient;
    /**
     * Chooses which WebView layoutChart fills and which title string it shows. It is changed only
     * by the dialog buttons in onClickTitleBarButton.
     */
    public enum ChartMode {STOMACH_EMPTY_CHART, BEFORE_MEAL_CHART, AFTER_MEAL_CHART};
    public ChartMode selectChartMode = ChartMode.STOMACH_EMPTY_CHART;
    int UnitType;
    /**
     * Reading-type code passed to both the readings query and the generator. The dialog sets "13"
     * with STOMACH_EMPTY_CHART, "14" with BEFORE_MEAL_CHART and "15" with AFTER_MEAL_CHART, so the
     * default matches the default chart mode.
     */
    public String TypeID = "13";
    /**
     * Range passed to getDateBloodSugars. It changes together with start and selectLabelMode in
     * onClickBtn.
     */
    private BloodSugarEntityManager2.ActionMode selectDateMode = BloodSugarEntityManager2.ActionMode.MONTH_MODE;
    private LabelMode selectLabelMode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTitleBarFeatureRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.glu_chart3);
        // Any exception during setup is passed to commonfun.sendErrLog with a label instead of
        // ending the activity. Fields assigned after the failing step stay at their defaults.
        try {
            Configuration config = getResources().getConfiguration();
            orient = config.orientation;
            initialTitleBar(isTitleBarFeatureRequested);
            btn30 = findViewById(R.id.btn30);
            btn60 = findViewById(R.id.btn60);
            btn90 = findViewById(R.id.btn90);
            SharedPreferences munit = getSharedPreferences("MeasureUnit", MODE_PRIVATE);
            // Reads the saved glucose unit from the MeasureUnit preferences and defaults to 1 when
            // nothing is stored.
            UnitType = munit.getInt("gluUnit", 1);
            wvEmptyChart = findViewById(R.id.wvEmptyChart);
            wvBeforeChart = findViewById(R.id.wvBeforeChart);
            wvAfterChart = findViewById(R.id.wvAfterChart);

            // All three WebViews get the same JavaScript, client and encoding settings, so
            // switching chart type needs no extra setup.
            initWebView(wvEmptyChart);
            initWebView(wvBeforeChart);
            initWebView(wvAfterChart);

            end = new ItriDateTime();
            menuSelectedIdx = 0;

            // Landscape is orientation 2 and gets 500 by 700. Large and xlarge portrait screens
            // get 672 by 520, and others get 407 by 280.
            if (orient == 2) {
                height = 500;
                wwidth = 700;
            } else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE || (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                // large and xlarge screens
                height = 672;
                wwidth = 520;
            } else {
                height = 407;
                wwidth = 280;
            }
            getScreenSize();
            // After one second, acts as a tap on the 30-day button, so the first chart uses the
            // one-month range and sizes that getScreenSize may already have updated.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClickBtn(btn30);
                }
            }, 1000);
        } catch(Exception e){
            commonfun.sendErrLog(e,this,"GLU_chart3 onCreate Exception");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        getScreenSize();
        super.onWindowFocusChanged(hasFocus);
    }

    private void initialTitleBar(boolean isHaveTitleBar)
    {
        if(isHaveTitleBar)
        {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView tvTitle = (TextView)findViewById(R.id.textView1);
        if(tvTitle!=null)
        {
            tvTitle.setText(R.string.bsactivity_webHistoryChart_title);
        }
        Button btnTitle = findViewById(R.id.btnTitle);
        if(btnTitle!=null)
        {
            // In this screen the title-bar button stays visible and is labelled as a chart
            // selector. Tapping it opens the type dialog through onClickTitleBarButton.
            btnTitle.setText(R.string.line_chart);
        }
        ImageView imgView_title = (ImageView)findViewById(R.id.imgView_title);
        if(imgView_title!=null)
        {
            imgView_title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // Back always opens NewOrEditBloodglucose2 with NewOrEdit set to true, then finishes this
        // screen.
        Intent intent = new Intent() ;
        intent.setClass(this, NewOrEditBloodglucose2.class) ;
        intent.putExtra("NewOrEdit",true) ;
        startActivity(intent) ;
        finish() ;
    }

    /**
     * Dispatches on view id. start, selectLabelMode and selectDateMode must be set before
     * refreshChart, because the generator reads all three. A view with another id only re-renders
     * the existing generator through layoutChart.
     */
    public void onClickBtn(View v)
    {
        switch (v.getId()) {
            case R.id.btn30:
                // The 30-day tab goes back one calendar month with weekly labels. The 60 and 90
                // tabs go back two and three months with monthly labels.
                start = end.addMonths(-1);
                selectLabelMode = LabelMode.Week;
                selectDateMode = BloodSugarEntityManager2.ActionMode.MONTH_MODE;

                refreshChart();
                btn30.setBackground(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn60.setBackground(null);
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn90.setBackground(null);
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                break;
            case R.id.btn60:
                start = end.addMonths(-2);
                selectLabelMode = LabelMode.Month;
                selectDateMode = BloodSugarEntityManager2.ActionMode.TWO_MONTH_MODE;

                refreshChart();
                btn60.setBackground(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn30.setBackground(null);
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn90.setBackground(null);
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                break;
            case R.id.btn90:
                start = end.addMonths(-3);
                selectLabelMode = LabelMode.Month;
                selectDateMode = BloodSugarEntityManager2.ActionMode.THREE_MONTH_MODE;

                refreshChart();
                btn90.setBackground(getResources().getDrawable(R.drawable.tabswitcher_short));
                btn90.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
                btn60.setBackground(null);
                btn60.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                btn30.setBackground(null);
                btn30.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
                break;
        }
        layoutChart();
    }

    /**
     * Loads the current generator's page into the WebView for selectChartMode, shows it, hides the
     * other two and sets the matching title text. When menuSelectedIdx is 1, it loads the meal
     * difference chart into the fasting WebView instead and leaves visibility unchanged.
     */
    private void layoutChart()
    {
        if (chartGenerator != null)
        {
            if (menuSelectedIdx != 1)
            {
                TextView tvTitle = findViewById(R.id.textView1);
                if(selectChartMode.equals(ChartMode.STOMACH_EMPTY_CHART)) {
                    tvTitle.setText(R.string.stomach_empty);
                    wvEmptyChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
                    wvEmptyChart.setVisibility(View.VISIBLE);
                    wvBeforeChart.setVisibility(View.GONE);
                    wvAfterChart.setVisibility(View.GONE);
                }else if(selectChartMode.equals(ChartMode.BEFORE_MEAL_CHART)) {
                    tvTitle.setText(R.string.before_meal);
                    wvBeforeChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
                    wvBeforeChart.setVisibility(View.VISIBLE);
                    wvEmptyChart.setVisibility(View.GONE);
                    wvAfterChart.setVisibility(View.GONE);
                }else if(selectChartMode.equals(ChartMode.AFTER_MEAL_CHART)) {
                    tvTitle.setText(R.string.after_meal);
                    wvAfterChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
                    wvAfterChart.setVisibility(View.VISIBLE);
                    wvBeforeChart.setVisibility(View.GONE);
                    wvEmptyChart.setVisibility(View.GONE);
                }
            }
            else
            {
                setTitle(R.string.bsactivity_webMealBADiffChart_title);
                wvEmptyChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getMealBADiffChartScript(), "text/html", "utf-8", null);
            }
        }
    }
    /**
     * Only wvEmptyChart is measured, using pixels × 160 / densityDpi − 40. For example, 1000 px
     * tall at 480 dpi gives 1000×160/480−40 = 293 in integer arithmetic.
     */
    private void getScreenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int da = metrics.densityDpi;
        height=wvEmptyChart.getMeasuredHeight()*160/da-40;
        wwidth=wvEmptyChart.getMeasuredWidth()*160/da-40;
    }

    /**
     * Shows a dialog with one button per reading type. Each button sets the chart mode and its
     * TypeID, rebuilds the generator with the range and label mode last set by onClickBtn,
     * redraws, and closes the dialog.
     */
    public void onClickTitleBarButton(View v){
        View view = LayoutInflater.from(this).inflate(R.layout.glu_chart_select_dialog, null);
        final Dialog alert = new Dialog(this);

        // A transparent window background means only the inflated layout's own background shows
        // around the buttons.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(view);
        alert.show();

        Button btn_empty = view.findViewById(R.id.btn_empty);
        Button btn_before = view.findViewById(R.id.btn_before);
        Button btn_after = view.findViewById(R.id.btn_after);

        btn_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChartMode = ChartMode.STOMACH_EMPTY_CHART;
                TypeID = "13";
                // refreshChart must come before layoutChart, or the chart would be drawn from the
                // generator built for the previous type.
                refreshChart();
                layoutChart();
                alert.dismiss();
            }
        });

        btn_before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChartMode = ChartMode.BEFORE_MEAL_CHART;
                TypeID = "14";
                refreshChart();
                layoutChart();
                alert.dismiss();
            }
        });

        btn_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectChartMode = ChartMode.AFTER_MEAL_CHART;
                TypeID = "15";
                refreshChart();
                layoutChart();
                alert.dismiss();
            }
        });
    }

    private void initWebView(WebView wv){
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        WebChromeClient wvcc = new WebChromeClient();
        wv.setWebChromeClient(wvcc);
        // Only affects content loaded without an explicit charset. layoutChart passes "utf-8" to
        // loadDataWithBaseURL.
        wv.getSettings().setDefaultTextEncodingName("BIG5");
    }

    /**
     * Replaces the generator with one built from current state: readings for selectDateMode and
     * TypeID, the start and end range, selectLabelMode, height, wwidth and TypeID. Callers must
     * then call layoutChart for the change to appear.
     */
    private void refreshChart(){
        chartGenerator = new BloodSugarChartGenerator(getEntityManager().getDateBloodSugars(selectDateMode, TypeID), this, start, end, selectLabelMode,height,wwidth, TypeID);
    }
}
