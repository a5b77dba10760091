/*
 * Shows blood sugar readings as a chart in a WebView, over a range picked with four tab buttons:
 * 14 days, one month, three months or six months. onCreate wires the views and picks a default
 * chart size from orientation and screen size class. After one second it acts as if the 14-day tab
 * were tapped. onSelectButtonClick sets start back from a fixed end time and builds a
 * BloodSugarChartGenerator from the matching list of readings, using the current height and
 * wwidth. It then highlights the chosen tab and calls layoutChart, which loads the generated HTML.
 * getScreenSize runs at creation and on each focus change, and replaces height and wwidth with
 * values taken from the WebView's measured size.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntityManager;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class GLU_chart extends ActivityNoMenu {

    /**
     * Bounds of the range being charted. end is set once in onCreate, and every tab moves only
     * start back from it.
     */
    private ItriDateTime start;
    private ItriDateTime end;
    /**
     * Picks which generator script layoutChart loads: 1 gives the before/after-meal difference
     * chart, and any other value gives the history chart. onCreate sets it to 0.
     */
    private int menuSelectedIdx;

    private BloodSugarEntityManager entityManager;
    private Button btn14d;
    private Button btn1m;
    private Button btn3m;
    private Button btn6m;
    private WebView webChart;
    private BloodSugarChartGenerator chartGenerator;

    /**
     * Creates the entity manager on first use and reuses it after that, so all four tabs read
     * through one instance.
     */
    public BloodSugarEntityManager getEntityManager()
    {
        if (entityManager == null)
            entityManager = new BloodSugarEntityManager(this);
        return entityManager;
    }

    /**
     * Chart size passed to BloodSugarChartGenerator. onCreate sets defaults, and getScreenSize can
     * overwrite them before the first chart is built.
     */
    int height=407,wwidth=280,orient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. The result is kept so initialTitleBar only
        // installs the custom title layout when the feature was granted.
        boolean isTitleBarFeatureRequested = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.bsactivity);
        Configuration config = getResources().getConfiguration();
        // Stored so the size choice below can test for landscape;
        // Configuration.ORIENTATION_LANDSCAPE is 2.
        orient=config.orientation;
        initialTitleBar(isTitleBarFeatureRequested);
        btn14d = (Button)findViewById(R.id.btn14d);
        btn1m = (Button)findViewById(R.id.btn1m);
        btn3m = (Button)findViewById(R.id.btn3m);
        btn6m = (Button)findViewById(R.id.btn6m);
        webChart = (WebView)findViewById(R.id.webChart);
        // JavaScript is enabled because the generator output is an HTML page that draws the chart
        // with script.
        webChart.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links and redirects stay inside this WebView instead of
        // opening another app.
        webChart.setWebViewClient(new WebViewClient());
        WebChromeClient wvcc = new WebChromeClient() ;
        webChart.setWebChromeClient(wvcc);
        webChart.getSettings().setDefaultTextEncodingName("BIG5");
        end = new ItriDateTime();
        menuSelectedIdx = 0;
        // Landscape gets 500 by 700, large and xlarge portrait screens get 672 by 520, and
        // anything else gets 407 by 280. The size class is read by masking screenLayout with
        // SCREENLAYOUT_SIZE_MASK.
        if(orient==2)
        {
            height=500;
            wwidth=700;
        }else if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||(config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            // large and xlarge screens
            height=672;
            wwidth=520;
        }else{
            height=407;
            wwidth=280;
        }
        getScreenSize();
        // The first chart is built one second after onCreate returns instead of right away. By
        // then the window has normally gained focus, so getScreenSize may already have updated
        // height and wwidth from the measured WebView.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onSelectButtonClick(btn14d);
            }
        }, 1000);
    }

    /**
     * Called each time the window gains or loses focus, so the chart size follows the current
     * WebView measurement. Charts built after this use the new size.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        getScreenSize();
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * The title view, title button and title image are looked up after the layout is set, and each
     * is null-checked, so a layout without them is tolerated.
     */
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
        Button btnTitle = (Button)findViewById(R.id.btnTitle);
        if(btnTitle!=null)
        {
            btnTitle.setVisibility(View.INVISIBLE);
        }
        ImageView imgView_title = (ImageView)findViewById(R.id.imgView_title);
        if(imgView_title!=null)
        {
            imgView_title.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Back always opens NewOrEditBloodglucose2 with NewOrEdit set to true, then finishes this
     * screen, instead of returning to whatever was on the back stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent() ;
        intent.setClass(this, NewOrEditBloodglucose2.class) ;
        intent.putExtra("NewOrEdit",true) ;
        startActivity(intent) ;
        finish() ;
    }

    /**
     * Compares by reference to each tab, so only these four buttons change the chart. Any other
     * view just re-renders the existing generator through layoutChart.
     */
    public void onSelectButtonClick(View v)
    {
        if(v==btn14d)
        {
            // 13 days back rather than 14, so the span counts both the start day and the end day:
            // 14 calendar days.
            start = end.addDays(-13);
            // Each tab pairs its own readings query with a label mode: NextDay for 14 days, Week
            // for one month, Month for three and six months.
            chartGenerator = new BloodSugarChartGenerator(getEntityManager().get14dBloodSugars(), this, start, end, LabelMode.NextDay,height,wwidth);
            btn14d.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));

            btn1m.setBackground(null);
            btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn3m.setBackground(null);
            btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn6m.setBackground(null);
            btn6m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));

        }
        if(v==btn1m)
        {
            start = end.addMonths(-1);
            chartGenerator = new BloodSugarChartGenerator(getEntityManager().get1mBloodSugars(), this, start, end, LabelMode.Week,height,wwidth);
            btn14d.setBackground(null);
            btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn1m.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
            btn3m.setBackground(null);
            btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn6m.setBackground(null);
            btn6m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));

        }
        if(v==btn3m)
        {
            start = end.addMonths(-3);
            chartGenerator = new BloodSugarChartGenerator(getEntityManager().get3mBloodSugars(), this, start, end, LabelMode.Month,height,wwidth);
            btn14d.setBackground(null);
            btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn1m.setBackground(null);
            btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn3m.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
            btn6m.setBackground(null);
            btn6m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
        }
        if(v==btn6m)
        {
            start = end.addMonths(-6);
            chartGenerator = new BloodSugarChartGenerator(getEntityManager().get6mBloodSugars(), this, start, end, LabelMode.Month,height,wwidth);
            btn14d.setBackground(null);
            btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn1m.setBackground(null);
            btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn3m.setBackground(null);
            btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            btn6m.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            btn6m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));

        }
        // Runs even when no tab matched. It does nothing until a generator exists.
        layoutChart();
    }

    private void layoutChart()
    {
        if (chartGenerator != null)
        {
            if (menuSelectedIdx != 1)
            {
                setTitle(R.string.bsactivity_webHistoryChart_title);
                webChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getHistoryChartScript(), "text/html", "utf-8", null);
            }
            else
            {
                setTitle(R.string.bsactivity_webMealBADiffChart_title);
                webChart.loadDataWithBaseURL("file:///android_asset/", chartGenerator.getMealBADiffChartScript(), "text/html", "utf-8", null);
            }
        }
    }
    private void getScreenSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int da=metrics.densityDpi;
        // Converts measured pixels to dp (pixels × 160 / densityDpi) and subtracts a 40 dp margin.
        // For example, 800 px at 320 dpi gives 800×160/320−40 = 360. Multiplying before dividing
        // keeps the integer result from rounding down to zero too early.
        height=webChart.getMeasuredHeight()*160/da-40;
        wwidth=webChart.getMeasuredWidth()*160/da-40;
    }
}
