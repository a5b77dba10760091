/*
 * Shows a user's blood pressure history as an HTML chart in a WebView, with four buttons that
 * choose a range of 7 days, 14 days, one month or three months ending now. Each button click
 * builds a BloodPressureChartGenerator from the entity manager's readings for that range and the
 * current chart size. It then restyles the buttons so only the chosen one looks selected, and
 * layoutChart loads the generator's HTML into the WebView. The chart size lives in height and
 * wwidth, which getScreenSize recomputes from the WebView's measured size on create and on each
 * window focus change. Once set up, onCreate selects the 7-day range after a one-second delay.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.utility.ActivityNoMenu;

import tw.org.pribeno.www.android.threeheight.businesslogics.BloodPressureChartGenerator;
import tw.org.pribeno.www.android.threeheight.entities.BloodPressureEntityManager;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;

public class BP_chart extends ActivityNoMenu {
	/**
	 * Rebuilt on every range button click. It stays null until the first click, and layoutChart
	 * does nothing while it is null.
	 */
	private BloodPressureChartGenerator chartGenerator;
	/**
	 * end is set once in onCreate and never moved, while start is derived from it on each click,
	 * so every range ends at the moment the screen was created.
	 */
	private ItriDateTime start;
	private ItriDateTime end;
	private Button btn7d,btn14d,btn1m,btn3m;
    private WebView webChart;
    
    /**
     * Picks which chart layoutChart loads. onCreate sets it to Menu.NONE, which is 0 and so falls
     * to the default history chart.
     */
    private int menuSelectedIdx;
    private BloodPressureEntityManager entityManager = null;

	/**
	 * Creates the entity manager on the first call and returns the same instance on later calls.
	 */
	public BloodPressureEntityManager getEntityManager() {
		if(entityManager == null)
			entityManager = new BloodPressureEntityManager(this);
		return entityManager;
	}
    
    @SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView. The returned flag tells initialTitleBar whether
        // the custom title layout may be installed.
        boolean title = this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.bpactivity);
        try {
            Configuration configuration = getResources().getConfiguration();
            // Stored in the package-visible orient field, which is declared further down together
            // with the size defaults.
            orient  = configuration.orientation;

            initialTitleBar(title);
    		btn7d = (Button)this.findViewById(R.id.btn7d);
    		btn14d = (Button)this.findViewById(R.id.btn14d);
    		btn1m = (Button)this.findViewById(R.id.btn1m);
    		btn3m = (Button)this.findViewById(R.id.btn3m);
    		this.webChart = (WebView)this.findViewById(R.id.webChart);
    		WebSettings settings = webChart.getSettings();
    		settings.setJavaScriptEnabled(true);
    		webChart.setWebViewClient(new WebViewClient());
    		WebChromeClient webctl = new WebChromeClient();
    		this.webChart.setWebChromeClient(webctl);
    		this.webChart.getSettings().setDefaultTextEncodingName("BIG5");
    		this.end = new ItriDateTime();
    		this.menuSelectedIdx = Menu.NONE;
            // Orientation and screen-size class choose a fallback chart size in dp: 700 wide by
            // 500 high in landscape, 520 by 672 on large or xlarge portrait screens, and 280 by
            // 407 otherwise. getScreenSize right below replaces these with values taken from the
            // WebView's measured size.
            if(orient == Configuration.ORIENTATION_LANDSCAPE){
                height = 500;
                wwidth = 700;
            }else{
                if( ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
                        || ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)){
                    height = 672;
                    wwidth = 520;
                }else{
                    height = 407;
                    wwidth = 280;
                }
            }
            getScreenSize();
            Handler handler = new Handler();
            // Selects the 7-day range one second later rather than at once. The first chart is
            // then built with whatever size getScreenSize has stored by that time, including any
            // update from onWindowFocusChanged.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSelectButtonClick(btn7d);
                }
            }, 1000);
        } catch (Exception ex) {
            commonfun.sendErrLog(ex, this, "BP_chart onCreate Exception");
        }
    }

    /**
     * Recomputes the chart size each time focus changes. The new size affects only charts built by
     * later button clicks, not the one already shown.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        getScreenSize();
        super.onWindowFocusChanged(hasFocus);
    }
    
    /**
     * title is the result of requestWindowFeature, and the custom title layout is installed only
     * when that feature was granted. The title bar's button and logo are hidden if they are
     * present.
     */
    private void initialTitleBar(boolean title) {
        if (title) 
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        TextView tvTitle = (TextView)this.findViewById(R.id.textView1);
        if(tvTitle != null) tvTitle.setText(R.string.bpactivity_webHistoryChart_title);
        
        Button btn = (Button)this.findViewById(R.id.btnTitle);
        if(btn != null) btn.setVisibility(View.INVISIBLE);
        
        ImageView logoUser = (ImageView) this.findViewById(R.id.imgView_title);
        if(logoUser != null) logoUser.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns to the entry screen with NewOrEdit set to true and finishes this activity so it does
     * not stay on the back stack.
     */
    public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, NewOrEditBloodPressure.class);
		intent.putExtra("NewOrEdit", true);
		startActivity(intent);
		finish();
    }

	/**
	 * Each branch derives start from end and passes the matching query and label mode to a new
	 * generator. The day offsets count end's own day, so -6 covers 7 days and -13 covers 14. With
	 * end on day 20, the 7-day start is day 14 and the 14-day start is day 7. A view that is none
	 * of the four buttons keeps the old generator, and layoutChart reloads it.
	 */
	public void onSelectButtonClick(View v) {
		if(v == this.btn7d){
			this.start = this.end.addDays(-6);
			this.chartGenerator = new BloodPressureChartGenerator(this.getEntityManager().get7dBloodPressurs(), this,
				this.start, this.end, LabelMode.Day, height, wwidth);
			this.btn7d.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tabswitcher_short));
			this.btn7d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
			this.btn14d.setBackground(null);
			this.btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn1m.setBackground(null);
			this.btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn3m.setBackground(null);
			this.btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
		}
		if(v == this.btn14d){
			this.start = this.end.addDays(-13);
			this.chartGenerator = new BloodPressureChartGenerator(this.getEntityManager().get14dBloodPressurs(), this,
				this.start, this.end, LabelMode.NextDay, height, wwidth);
			this.btn7d.setBackground(null);
			this.btn7d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            this.btn14d.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tabswitcher_short));
            this.btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
			this.btn1m.setBackground(null);
			this.btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn3m.setBackground(null);
			this.btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
		}
		if(v == this.btn1m){
			this.start = this.end.addMonths(-1);
			this.chartGenerator = new BloodPressureChartGenerator(this.getEntityManager().get1mBloodPressurs(), this,
				this.start, this.end, LabelMode.Week, height, wwidth);
			this.btn7d.setBackground(null);
			this.btn7d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn14d.setBackground(null);
			this.btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            this.btn1m.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tabswitcher_short));
            this.btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
			this.btn3m.setBackground(null);
			this.btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
		}
		if(v == this.btn3m){
			this.start = this.end.addMonths(-3);
			this.chartGenerator = new BloodPressureChartGenerator(this.getEntityManager().get3mBloodPressurs(), this,
					this.start, this.end, LabelMode.Month, height, wwidth);
			this.btn7d.setBackground(null);
			this.btn7d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn14d.setBackground(null);
			this.btn14d.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
			this.btn1m.setBackground(null);
			this.btn1m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
            this.btn3m.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.tabswitcher_short));
            this.btn3m.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));
		}
		this.layoutChart();
	}
	/**
	 * orient holds the last orientation read from Configuration. height and wwidth are the chart
	 * size in dp handed to each new generator, and their initial values match the small-portrait
	 * fallback.
	 */
	int orient,height = 407,wwidth = 280;
	/**
	 * Loads the generator's HTML with the asset folder as base URL, so relative references in the
	 * page resolve to files under assets. Indexes 1 to 4 pick the trend, candle, distribution or
	 * statistic chart with its title. Any other value, including Menu.NONE, picks the history
	 * chart.
	 */
	private void layoutChart(){
		if(this.chartGenerator == null)
			return;
		switch(this.menuSelectedIdx){
		case 1:
			this.setTitle(R.string.bpactivity_webTrendChart_title);
			this.webChart.loadDataWithBaseURL("file:///android_asset/", this.chartGenerator.getTrendChartScript(), "text/html","utf-8", null);
			break;
		case 2:
			this.setTitle(R.string.bpactivity_webCandelChart_title);
			this.webChart.loadDataWithBaseURL("file:///android_asset/", this.chartGenerator.getCandleChartScript(), "text/html","utf-8", null);
			break;
		case 3:
			this.setTitle(R.string.bpactivity_webDistributionChart_title);
			this.webChart.loadDataWithBaseURL("file:///android_asset/", this.chartGenerator.getDistributionChartScript(), "text/html","utf-8", null);
			break;
		case 4:
			this.setTitle(R.string.bpactivity_webStatisticChart_title);
			this.webChart.loadDataWithBaseURL("file:///android_asset/", this.chartGenerator.getStatisticChartScript(), "text/html","utf-8", null);
			break;
		default:
			this.setTitle(R.string.bpactivity_webHistoryChart_title);
			this.webChart.loadDataWithBaseURL("file:///android_asset/", this.chartGenerator.getHistoryChartScript(), "text/html","utf-8", null);
			break;
		}

	}
	// Chart size in dp from the web view's measured size, less a 40dp margin
	private void getScreenSize(){
	    DisplayMetrics metrics = new DisplayMetrics();
	    this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    // Converts px to dp as px × 160 / dpi, then subtracts the 40dp margin. A 1080 px wide view
	    // at 480 dpi gives 1080 × 160 / 480 = 360, so wwidth becomes 320. Multiplying before
	    // dividing keeps precision, and integer division drops any fraction.
	    int dpi = metrics.densityDpi;
        height = webChart.getMeasuredHeight()*160/dpi-40;
        wwidth = webChart.getMeasuredWidth()*160/dpi-40;
	}
}
