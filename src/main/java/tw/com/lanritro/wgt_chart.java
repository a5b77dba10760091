/*
 * Draws a user's body measurements over time as line charts rendered by JavaScript in seven
 * WebViews, one each for weight, body fat, water rate, muscle, bone, visceral fat and protein.
 * onCreate fills JavaScript literal strings for chart style, series style and reference line. It
 * uses getValue to size each y axis from the full record history, and getLinesVales and getXLabels
 * for the chosen time window. loadChart runs on every focus change, window switch or measure
 * choice: it shows one WebView, loads a chart page and passes those strings to the page's
 * setChartSize and DrawChart. Protein values that are null or not positive are estimated and
 * written back.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.SPTabSwitcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.meldarix.wghserieslibrary.entity.WeightRecord;

/**
 * An Activity whose dbHelper, userinfo and commonfun members are inherited. Every data read goes
 * through dbHelper keyed by userinfo's user name. All chart state lives in the fields below,
 * shared by onCreate, the button handlers and the WebView callbacks, which all run on the UI
 * thread.
 */
public class wgt_chart extends ActivityNoMenu {
    protected String chartWeightStyle, chartBodyFatStyle, linesWeightStyle, linesBodyFatStyle;
    protected String assistWeightLine = "[{'value':@targetWeight, 'color':'#003399'}]";
    protected String assistBodyFatLine = "[{'value':@targetBodyFat, 'color':'#ff6600'}]"; 
    /**
     * JavaScript array of one quoted label per day of the current window, built by getXLabels;
     * most entries are empty strings, so only some days show text.
     */
    protected String xLabels;
    /**
     * Seven JavaScript point arrays from getLinesVales, indexed 0 weight, 1 body fat, 2 water, 3
     * muscle, 4 bone, 5 visceral fat and 6 protein; each load method reads its own index.
     */
    protected String[] linesValue;
    /**
     * Bounds of the window shown on the x axis. startDate is also the origin from which
     * getXposition counts days, so it must be recomputed together with xLabels and linesValue
     * whenever currentMode changes.
     */
    protected Calendar startDate, endDate;
    /**
     * Chosen time window. WEEK_MODE spans one month back, as getStartDate shows, and the initial
     * portrait button styling in onCreate matches this default.
     */
    protected ActionMode currentMode = ActionMode.WEEK_MODE;
    /**
     * Gives the yyyy/MM/dd form used for the database query bounds and the axis labels. getXLabels
     * relies on its fixed widths, taking substring(5) for MM/dd and substring(8) for dd.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    /**
     * Window buttons. Their background and text color are switched only in portrait, and the
     * handlers need all three to have been found in onCreate.
     */
    Button btnWeek, btnDoubleWeek, btnMonth;
    /**
     * Cached in onCreate so loadChart can toggle visibility; the load methods look the same views
     * up again by id.
     */
    private WebView WeightChartWebView, bodyFatChartWebView, WaterChartWebView, MuscleChartWebView, BoneChartWebView, VFatChartWebView, ProteinChartWebView;

    /**
     * Picks which measure loadChart shows; it is changed only by the dialog buttons in
     * onClickTitleBarButton.
     */
    private ChartMode selectChartMode = ChartMode.WEIGHT_CHART;

    /**
     * Templates for the remaining measures, filled the same way as the protected ones above. After
     * onCreate, all five of these reference lines carry the value 100 in white.
     */
    private String chartWaterStyle, linesWaterStyle, assistWaterLine = "[{'value':@targetWater, 'color':'#ffffff'}]";
    private String chartMuscleStyle, linesMuscleStyle, assistMuscleLine = "[{'value':@targetMuscle, 'color':'#ffffff'}]";
    private String chartBoneStyle, linesBoneStyle, assistBoneLine = "[{'value':@targetBone, 'color':'#ffffff'}]";
    private String chartVFatStyle, linesVFatStyle, assistVFatLine = "[{'value':@targetVisceralFat, 'color':'#ffffff'}]";
    private String chartProteinStyle, linesProteinStyle, assistProteinLine = "[{'value':@targetProtein, 'color':'#ffffff'}]";

    /**
     * height and wwidth hold the chart size in density-independent units minus a margin, set by
     * setScreenSizeToChartStyle. orient is read once in onCreate and picks the styles, the button
     * highlighting and which chart page is loaded.
     */
    int height, wwidth ,orient;
    /**
     * Y-axis bounds for weight and body fat, computed in getValue from all stored records rather
     * than just the visible window, so switching windows keeps the same y scale.
     */
    private float maxValue, minValue, maxValueBF, minValueBF;
    /**
     * Y-axis tick steps matching those bounds; getValue sets 0.5, 1, or a rounded-up tenth of the
     * range.
     */
    private double axixYstep, axixYstepBF;

    private float maxValueWater, minValueWater;
    private double axixYstepWater;

    private float maxValueMuscle, minValueMuscle;
    private double axixYstepMuscle;

    private float maxValueBone, minValueBone;
    private double axixYstepBone;

    private float maxValueVFat, minValueVFat;
    private double axixYstepVFat;

    private float maxValueProtein, minValueProtein;
    private double axixYstepProtein;

    private SPTabSwitcher tabSwitcher;

    /**
     * Maps tab positions 0, 1 and 2 to the week, double-week and month handlers and passes the
     * tapped view on; any other position does nothing.
     */
    SPTabSwitcher.OnItemClickLisener onItemClickLisener = new SPTabSwitcher.OnItemClickLisener() {
        @Override
        public void onItemClickLisener(View view, int position) {
            if(position == 0) {
                Log.i("App", "position:" + position);
                onClickBtnWeekMode(view);
            } else if(position == 1) {
                Log.i("App", "position:" + position);
                onClickBtnDoubleWeekMode(view);
            } else if(position == 2) {
                Log.i("App", "position:" + position);
                onClickBtnMonthMode(view);
            }
        }
    };

    /**
     * Builds every string the chart page needs before any WebView loads. The order matters:
     * getValue must set the ranges before the style placeholders are replaced, and startDate must
     * exist before getLinesVales measures positions from it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects feature
        // requests once content is set. Its result tells initialTitleBar whether the custom title
        // was granted.
        boolean isShowTitle=requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.wgt_chart);

        try {
            // Show Default Title bar and button
            initialTitleBar(isShowTitle);

            // Series style for DrawChart: a one-element array naming the series with its unit. The
            // resource text sits inside a single-quoted JavaScript string, so it must not itself
            // contain a single quote.
            linesWeightStyle = "[{'name':'" + getResources().getString(R.string.weight) + "(kg)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";

            linesBodyFatStyle = "[{'name':'" + getResources().getString(R.string.bodyfat) + "(%)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";

            linesWaterStyle = "[{'name':'" + getResources().getString(R.string.water_rate) + "(%)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
            linesMuscleStyle = "[{'name':'" + getResources().getString(R.string.muscle) + "(kg)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
            linesBoneStyle = "[{'name':'" + getResources().getString(R.string.bone) + "(kg)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
            // Visceral fat is named without a unit, while the other measures show kg or %.
            linesVFatStyle = "[{'name':'" + getResources().getString(R.string.visceral_fat_level) + "', 'color':'#0564f0', 'width':2, 'dotSize':4}]";
            linesProteinStyle = "[{'name':'" + getResources().getString(R.string.protein) + "(%)', 'color':'#0564f0', 'width':2, 'dotSize':4}]";

            // The initial window is the default WEEK_MODE; each window button handler repeats the
            // same four assignments.
            startDate = getStartDate(currentMode);
            endDate = Calendar.getInstance();

            xLabels = getXLabels(currentMode);

            // While building the points, getLinesVales may write estimated protein values back to
            // the database.
            linesValue = getLinesVales(startDate, endDate, currentMode); 

            // Fills the min, max and step fields that the replaceAll calls below read, so it has
            // to run first.
            getValue();

            // landscape screen uses its own chart styles
            orient=getResources().getConfiguration().orientation ;
            if(orient != Configuration.ORIENTATION_LANDSCAPE) {
                // In portrait all seven measures use the same values; only the placeholders filled
                // later differ.
                chartWeightStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartBodyFatStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartWaterStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartMuscleStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartBoneStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartVFatStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartProteinStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':25, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 

            }else{
                // In landscape, weight and body fat use axisX 40, axisY 5 and legendSize 20, while
                // the other measures use axisX 20 with the portrait axisY and legendSize.
                chartWeightStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':20, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartBodyFatStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':40, 'axisY':5, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':20, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartWaterStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartMuscleStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartBoneStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartVFatStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 
                chartProteinStyle = "{'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh, 'axisX':20, 'axisY':10, 'labelColor':'#000000', 'verticalSegmentLineColor':'#e6e6e6', 'axisYStep':@axixY, 'topBorder':10, 'legendSize':8, 'axisXStep':20, 'valueMax':@valueMax, 'valueMin':@valueMin}"; 

            }

            // First stage of filling the templates. String.valueOf turns the numbers into plain
            // decimal text, so 72.5f becomes 72.5 and a step of 2 becomes 2.0. The @width and
            // @heigh placeholders are left for setScreenSizeToChartStyle.
            chartWeightStyle = chartWeightStyle.replaceAll("@valueMax", String.valueOf(maxValue));
            chartWeightStyle = chartWeightStyle.replaceAll("@valueMin", String.valueOf(minValue));
            chartWeightStyle = chartWeightStyle.replaceAll("@axixY", String.valueOf(axixYstep));

            chartBodyFatStyle = chartBodyFatStyle.replaceAll("@valueMax", String.valueOf(maxValueBF));
            chartBodyFatStyle = chartBodyFatStyle.replaceAll("@valueMin", String.valueOf(minValueBF));
            chartBodyFatStyle = chartBodyFatStyle.replaceAll("@axixY", String.valueOf(axixYstepBF));

            chartWaterStyle = chartWaterStyle.replaceAll("@valueMax", String.valueOf(maxValueWater));
            chartWaterStyle = chartWaterStyle.replaceAll("@valueMin", String.valueOf(minValueWater));
            chartWaterStyle = chartWaterStyle.replaceAll("@axixY", String.valueOf(axixYstepWater));

            chartMuscleStyle = chartMuscleStyle.replaceAll("@valueMax", String.valueOf(maxValueMuscle));
            chartMuscleStyle = chartMuscleStyle.replaceAll("@valueMin", String.valueOf(minValueMuscle));
            chartMuscleStyle = chartMuscleStyle.replaceAll("@axixY", String.valueOf(axixYstepMuscle));

            chartBoneStyle = chartBoneStyle.replaceAll("@valueMax", String.valueOf(maxValueBone));
            chartBoneStyle = chartBoneStyle.replaceAll("@valueMin", String.valueOf(minValueBone));
            chartBoneStyle = chartBoneStyle.replaceAll("@axixY", String.valueOf(axixYstepBone));

            chartVFatStyle = chartVFatStyle.replaceAll("@valueMax", String.valueOf(maxValueVFat));
            chartVFatStyle = chartVFatStyle.replaceAll("@valueMin", String.valueOf(minValueVFat));
            chartVFatStyle = chartVFatStyle.replaceAll("@axixY", String.valueOf(axixYstepVFat));

            chartProteinStyle = chartProteinStyle.replaceAll("@valueMax", String.valueOf(maxValueProtein));
            chartProteinStyle = chartProteinStyle.replaceAll("@valueMin", String.valueOf(minValueProtein));
            chartProteinStyle = chartProteinStyle.replaceAll("@axixY", String.valueOf(axixYstepProtein));        

            // The stored target goes in as text, so it must be a valid JavaScript number. getValue
            // has already parsed the same value as a float, and a non-numeric target would have
            // thrown before reaching this line.
            assistWeightLine = assistWeightLine.replaceAll("@targetWeight", dbHelper.getTargetWeight(userinfo.getUserName()));

            assistBodyFatLine = assistBodyFatLine.replaceAll("@targetBodyFat", dbHelper.getTargetBodyFat(userinfo.getUserName())); 

            // Measures without a stored target get a fixed reference value of 100.
            assistWaterLine = assistWaterLine.replaceAll("@targetWater", "100");

            assistMuscleLine = assistMuscleLine.replaceAll("@targetMuscle", "100");

            assistBoneLine = assistBoneLine.replaceAll("@targetBone", "100");

            assistVFatLine = assistBoneLine.replaceAll("@targetVisceralFat", "100");

            assistProteinLine = assistBoneLine.replaceAll("@targetProtein", "100");

            // In portrait the week button starts highlighted to match the default WEEK_MODE; the
            // other two keep their layout styling.
            btnWeek = (Button)this.findViewById(R.id.btnWeekMode);
            if(orient != Configuration.ORIENTATION_LANDSCAPE) {
                btnWeek.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
                btnWeek.setTextColor(getResources().getColor(R.color.switch_btn_select_textcolor)); 
            }

            btnDoubleWeek = (Button)this.findViewById(R.id.btnDoubleWeekMode);

            btnMonth = (Button)this.findViewById(R.id.btnMonthMode);

            // Looked up after all string setup; loadChart needs every one of these seven fields to
            // be non-null.
            WeightChartWebView = (WebView)this.findViewById(R.id.wvWeightChart); 
            bodyFatChartWebView = (WebView)this.findViewById(R.id.wvBodyFatChart);
            WaterChartWebView = (WebView)this.findViewById(R.id.wvWaterChart);
            MuscleChartWebView = (WebView)this.findViewById(R.id.wvMuscleChart);
            BoneChartWebView = (WebView)this.findViewById(R.id.wvBoneChart);
            VFatChartWebView = (WebView)this.findViewById(R.id.wvVfatChart);
            ProteinChartWebView = (WebView)this.findViewById(R.id.wvProteinChart);

        } catch(Exception e) {
            // Any exception in the setup is logged through commonfun.sendErrLog. Fields set after
            // the failing step keep their previous values.
            commonfun.sendErrLog(e, this, "wgt_chart onCreate Exception");
        }
    } 

    /**
     * Runs both when the window gains focus and when it loses it, so each change reloads the
     * current chart, including the one caused by the title-bar dialog opening or closing. By the
     * first focus gain the layout has been measured, which setScreenSizeToChartStyle needs.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        loadChart();
    }

    /**
     * Sets each measure's y-axis bounds and step from every record the user has. Weight and body
     * fat start from the stored targets. The others start from fixed seeds: 50 for water and
     * muscle, 3 for bone and visceral fat, and 30 for protein. Each record can only widen a range.
     * Every record field is parsed with Float.parseFloat, so a non-numeric field throws out of
     * this method.
     */
    public void getValue(){
        String userName = userinfo.getUserName();
        // Both ends of the weight and body fat ranges start at the stored targets (0 when none is
        // stored), so the axis always covers the reference line from assistWeightLine and
        // assistBodyFatLine. A target that is not a number throws NumberFormatException, which
        // onCreate catches and logs, and the rest of onCreate's setup is skipped.
        minValue = Float.parseFloat(dbHelper.getTargetWeight(userName));
        maxValue = Float.parseFloat(dbHelper.getTargetWeight(userName));
        maxValueBF = minValueBF = Float.parseFloat(dbHelper.getTargetBodyFat(userName));
        // These steps of 2 survive only when no records are found; with records, each step is
        // recomputed below.
        axixYstep = axixYstepBF = 2;
        minValueWater = 50;
        maxValueWater = 50;
        axixYstepWater = 2;
        minValueMuscle = 50;
        maxValueMuscle = 50;
        axixYstepMuscle = 2;
        minValueBone = 3;
        maxValueBone = 3;
        axixYstepBone = 2;
        minValueVFat = 3;
        maxValueVFat = 3;
        axixYstepVFat = 2;
        minValueProtein = 30;
        maxValueProtein = 30;
        axixYstepProtein = 2;

        // Reads the user's full history, not the current window. On null, the seeds and steps set
        // above stay in place.
        WeightRecord[] weightRecord = dbHelper.getWeightRecordArrayByUserName(userName, false);
        if(weightRecord != null){
            for(int i=0; i<weightRecord.length; i++){
                float value = Float.parseFloat(weightRecord[i].getWeight());
                if(maxValue < value){
                    maxValue = value;
                }
                // Only non-negative values may lower a minimum, so a negative reading does not
                // lower it.
                if(value >= 0 && minValue > value){
                    minValue = value;
                }
                value = Float.parseFloat(weightRecord[i].getBodyFat());
                if(maxValueBF < value){
                    maxValueBF = value;
                }
                if(value >= 0 && minValueBF > value){
                    minValueBF = value;
                }
                value = Float.parseFloat(weightRecord[i].getWater());
                if(maxValueWater < value){
                    maxValueWater = value;
                }
                if(value >= 0 && minValueWater > value){
                    minValueWater = value;
                }
                value = Float.parseFloat(weightRecord[i].getMuscle());
                if(maxValueMuscle < value){
                    maxValueMuscle = value;
                }
                if(value >= 0 && minValueMuscle > value){
                    minValueMuscle = value;
                }

                value = Float.parseFloat(weightRecord[i].getBone());
                if(maxValueBone < value){
                    maxValueBone = value;
                }
                if(value >= 0 && minValueBone > value){
                    minValueBone = value;
                }

                value = Float.parseFloat(weightRecord[i].getVisceralFatLevel());
                if(maxValueVFat < value){
                    maxValueVFat = value;
                }
                if(value >= 0 && minValueVFat > value){
                    minValueVFat = value;
                }

                // A null protein string counts as 0 here, which sends it to the estimate branch
                // below.
                value = weightRecord[i].getProtein() != null ? Float.parseFloat(weightRecord[i].getProtein()) : 0;
                if(weightRecord[i].getProtein() == null || value <= 0){
                    // no stored protein: estimate it from muscle, weight and water rate and save it
                    value = Float.parseFloat(weightRecord[i].getMuscle()) - Float.parseFloat(weightRecord[i].getWeight()) * (Float.parseFloat(weightRecord[i].getWater())/100);
                    // Example: muscle 50, weight 70 and water 55 give 50 - 70 * 0.55 = 11.5 on the
                    // previous line, then 11.5 / 70 * 100 ≈ 16.43 here.
                    value = (value/Float.parseFloat(weightRecord[i].getWeight())) * 100;

                    // The estimate is clamped to the range 0 to 97.4 before it is stored or
                    // compared.
                    if(value <= 0)
                        value = (float) 0.0;
                    if(value >= (float)97.4)
                        value = (float)97.4;

                    // Stored with one decimal and Locale.US so the decimal mark is '.', which
                    // later Float.parseFloat calls need; the example value is saved as 16.4. The
                    // record is identified by its date string.
                    dbHelper.updateProtein(String.format(Locale.US, "%3.1f", value), weightRecord[i].getDate());
                }else{
                    // A stored positive value is clamped the same way for the range, but nothing
                    // is written back.
                    if(value <= 0)
                        value = (float) 0.0;
                    if(value >= (float)97.4)
                        value = (float)97.4;
                }

                if(maxValueProtein < value){
                    maxValueProtein = value;
                }

                if(value >= 0 && minValueProtein > value){
                    minValueProtein = value;
                }
            }

            if(minValue > maxValue){
                float temp = maxValue;
                maxValue = minValue;
                minValue = temp;
            }
            if(minValueBF > maxValueBF){
                float temp = maxValueBF;
                maxValueBF = minValueBF;
                minValueBF = temp;
            }
            if(minValueWater > maxValueWater){
                float temp = maxValueWater;
                maxValueWater = minValueWater;
                minValueWater = temp;
            }
            if(minValueMuscle > maxValueMuscle){
                float temp = maxValueMuscle;
                maxValueMuscle = minValueMuscle;
                minValueMuscle = temp;
            }
            if(minValueBone > maxValueBone){
                float temp = maxValueBone;
                maxValueBone = minValueBone;
                minValueBone = temp;
            }

            if(minValueVFat > maxValueVFat){
                float temp = maxValueVFat;
                maxValueVFat = minValueVFat;
                minValueVFat = temp;
            }

            if(minValueProtein > maxValueProtein){
                float temp = maxValueProtein;
                maxValueProtein = minValueProtein;
                minValueProtein = temp;
            }

            // Step rule: an empty range gets 1, a range of 5 or less gets 0.5, and a wider one a
            // tenth of the range rounded up. Example: 60 to 73.4 spans 13.4, giving 1.34 and then
            // 2; 60 to 63 gives 0.5.
            axixYstep = 1;
            if(maxValue > minValue){
                if(maxValue - minValue <= 5){
                    axixYstep = 0.5;
                }else{
                    axixYstep = (maxValue - minValue) / 10;
                    axixYstep = Math.ceil(axixYstep);
                }
            }

            // Body fat and the remaining measures below follow the same step rule on their own
            // bounds.
            axixYstepBF = 1;
            if(maxValueBF > minValueBF){
                if(maxValueBF - minValueBF <= 5){
                    axixYstepBF = 0.5;
                }else{
                    axixYstepBF = (maxValueBF - minValueBF) / 10;
                    axixYstepBF = Math.ceil(axixYstepBF);
                }
            }

            axixYstepWater = 1;
            if(maxValueWater > minValueWater){
                if(maxValueWater - minValueWater <= 5){
                    axixYstepWater = 0.5;
                }else{
                    axixYstepWater = (maxValueWater - minValueWater) / 10;
                    axixYstepWater = Math.ceil(axixYstepWater);
                }
            }

            axixYstepMuscle = 1;
            if(maxValueMuscle > minValueMuscle){
                if(maxValueMuscle - minValueMuscle <= 5){
                    axixYstepMuscle = 0.5;
                }else{
                    axixYstepMuscle = (maxValueMuscle - minValueMuscle) / 10;
                    axixYstepMuscle = Math.ceil(axixYstepMuscle);
                }
            }

            axixYstepBone = 1;
            if(maxValueBone > minValueBone){
                if(maxValueBone - minValueBone <= 5){
                    axixYstepBone = 0.5;
                }else{
                    axixYstepBone = (maxValueBone - minValueBone) / 10;
                    axixYstepBone = Math.ceil(axixYstepBone);
                }
            }

            axixYstepVFat = 1;
            if(maxValueVFat > minValueVFat){
                if(maxValueVFat - minValueVFat <= 5){
                    axixYstepVFat = 0.5;
                }else{
                    axixYstepVFat = (maxValueVFat - minValueVFat) / 10;
                    axixYstepVFat = Math.ceil(axixYstepVFat);
                }
            }

            // protein chart always uses a fixed 0-30 range
            maxValueProtein = 30;
            minValueProtein = 0;

            axixYstepProtein = 2;
        }
        // Logs the final bounds and steps for water, muscle, bone, weight and body fat.
        Log.i("wgt_chart","maxValueWater=" + String.valueOf(maxValueWater) + ", minValueWater=" + String.valueOf(minValueWater) + ", axixYstepWater="+ String.valueOf(axixYstepWater) 
                + ", maxValueMuscle=" + String.valueOf(maxValueMuscle) + ", minValueMuscle=" + String.valueOf(minValueMuscle) + ", axixYstepMuscle="+ String.valueOf(axixYstepMuscle) + 
                ", maxValueBone=" + String.valueOf(maxValueBone) + ", minValueBone=" + String.valueOf(minValueBone) + ", axixYstepBone="+ String.valueOf(axixYstepBone) +  
                ", maxValue=" + String.valueOf(maxValue) + ", minValue=" + String.valueOf(minValue) + ", axixYstep="+ String.valueOf(axixYstep) +  
                ", maxValueBF=" + String.valueOf(maxValueBF) + ", minValueBF=" + String.valueOf(minValueBF) + ", axixYstepBF="+ String.valueOf(axixYstepBF)  
                );      
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeightChart() {
        final WebView wvChart = (WebView)this.findViewById(R.id.wvWeightChart);  
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true); 

        // The callbacks run for every page load in this WebView, and chartLoadUrl can start two
        // loads in a row, so the drawing calls may run more than once. Each call uses the field
        // values current at that moment.
        wvChart.setWebViewClient(new WebViewClient() 
        {            
            // Computes the size and fills the size placeholders before the first JavaScript call,
            // so the style string already holds numbers when DrawChart reads it.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                // setChartSize takes height first and width second, while DrawChart takes width
                // then height as its last two arguments.
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                // On API levels above 10 the chart is also drawn as soon as the page starts;
                // otherwise only onPageFinished draws it.
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartWeightStyle + "," + xLabels + ","+ linesValue[0] + "," + linesWeightStyle + "," + assistWeightLine + "," + wwidth + "," + height + ");");

            }

            // Draws again once the page has finished loading, then sets the size after drawing,
            // the reverse of the order in onPageStarted.
            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartWeightStyle + "," + xLabels + ","+ linesValue[0] + "," + linesWeightStyle + "," + assistWeightLine + "," + wwidth + "," + height + ");");  
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });


        wvChart.getSettings().setJavaScriptEnabled(true);
        // enable the DOM storage feature
        wvChart.getSettings().setDomStorageEnabled(true);        
        // Page text is decoded as UTF-8 unless the page declares another encoding.
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        // Starts the load only after the client and settings are in place, so the callbacks above
        // see this load.
        chartLoadUrl(wvChart);
    }

    /**
     * Same pattern as loadWeightChart, drawing linesValue[1] with the body fat style and the
     * target body fat line.
     */
    private void loadBodyFatChart() {
        final WebView wvChart = (WebView)this.findViewById(R.id.wvBodyFatChart);  
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);  

        wvChart.setWebViewClient(new WebViewClient() 
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartBodyFatStyle + "," + xLabels + ","+ linesValue[1] + "," + linesBodyFatStyle + "," + assistBodyFatLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartBodyFatStyle + "," + xLabels + ","+ linesValue[1] + "," + linesBodyFatStyle + "," + assistBodyFatLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        // enable the DOM storage feature
        wvChart.getSettings().setDomStorageEnabled(true);        
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Draws linesValue[2] with the water style; its reference line is the fixed white line at 100.
     */
    private void loadWaterChart(){
        final WebView wvChart = (WebView)this.findViewById(R.id.wvWaterChart);
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);

        wvChart.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartWaterStyle + "," + xLabels + ","+ linesValue[2] + "," + linesWaterStyle + "," + assistWaterLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartWaterStyle + "," + xLabels + ","+ linesValue[2] + "," + linesWaterStyle + "," + assistWaterLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        // enable the DOM storage feature
        wvChart.getSettings().setDomStorageEnabled(true);
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Draws linesValue[3] with the muscle style and the fixed reference line at 100.
     */
    private void loadMuscleChart(){
        final WebView wvChart = (WebView)this.findViewById(R.id.wvMuscleChart);
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);

        wvChart.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartMuscleStyle + "," + xLabels + ","+ linesValue[3] + "," + linesMuscleStyle + "," + assistMuscleLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartMuscleStyle + "," + xLabels + ","+ linesValue[3] + "," + linesMuscleStyle + "," + assistMuscleLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Draws linesValue[4] with the bone style and the fixed reference line at 100.
     */
    private void loadBoneChart(){
        final WebView wvChart = (WebView)this.findViewById(R.id.wvBoneChart);
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);

        wvChart.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartBoneStyle + "," + xLabels + ","+ linesValue[4] + "," + linesBoneStyle + "," + assistBoneLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartBoneStyle + "," + xLabels + ","+ linesValue[4] + "," + linesBoneStyle + "," + assistBoneLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Draws linesValue[5] with the visceral fat style, whose y range comes from getValue like the
     * others.
     */
    private void loadvFatChart(){
        final WebView wvChart = (WebView)this.findViewById(R.id.wvVfatChart);
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);

        wvChart.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartVFatStyle + "," + xLabels + ","+ linesValue[5] + "," + linesVFatStyle + "," + assistVFatLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartVFatStyle + "," + xLabels + ","+ linesValue[5] + "," + linesVFatStyle + "," + assistVFatLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Draws linesValue[6]. When records exist its y axis is 0 to 30 with a step of 2; with none it
     * stays at the seed of 30 to 30.
     */
    private void loadProteinChart(){
        final WebView wvChart = (WebView)this.findViewById(R.id.wvProteinChart);
        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);

        wvChart.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setScreenSizeToChartStyle();

                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
                if(Build.VERSION.SDK_INT>10)
                    wvChart.loadUrl("javascript:DrawChart("+ chartProteinStyle + "," + xLabels + ","+ linesValue[6] + "," + linesProteinStyle + "," + assistProteinLine + "," + wwidth + "," + height + ");");
            }

            public void onPageFinished(WebView view, String url) {
                wvChart.loadUrl("javascript:DrawChart("+ chartProteinStyle + "," + xLabels + ","+ linesValue[6] + "," + linesProteinStyle + "," + assistProteinLine + "," + wwidth + "," + height + ");");
                wvChart.loadUrl("javascript:setChartSize("+ height +"," + wwidth + ");");
            }
        });

        wvChart.getSettings().setJavaScriptEnabled(true);
        wvChart.getSettings().setDomStorageEnabled(true);
        wvChart.getSettings().setDefaultTextEncodingName("UTF-8");
        getHTMLFromAssets("Chart0.html");
        chartLoadUrl(wvChart);
    }

    /**
     * Switches to WEEK_MODE: restyles the buttons in portrait, recomputes the window, labels and
     * points, then redraws. The y-axis bounds are not recomputed, since getValue already covers
     * the full history.
     */
    public void onClickBtnWeekMode(View view) {
        currentMode = ActionMode.WEEK_MODE; 

        // Only portrait restyles the buttons, and view must be a Button because of the cast below.
        if(orient != Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));        
            ((Button)view).setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));

            btnDoubleWeek.setBackground(null);
            btnDoubleWeek.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));

            btnMonth.setBackground(null);
            btnMonth.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
        }

        // startDate, xLabels and linesValue must be rebuilt together, because labels index days
        // from startDate and point x values are day offsets from it.
        startDate = getStartDate(currentMode);
        endDate = Calendar.getInstance();

        xLabels = getXLabels(currentMode);
        linesValue = getLinesVales(startDate, endDate, currentMode);

        // getLinesVales can also write estimated protein back, so any window switch may update
        // records.
        loadChart();
    } 

    /**
     * Same steps as onClickBtnWeekMode, for DOUBLE_WEEK_MODE, whose window reaches two months
     * back.
     */
    public void onClickBtnDoubleWeekMode(View view) {
        currentMode = ActionMode.DOUBLE_WEEK_MODE;

        if(orient != Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            ((Button)view).setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));

            btnWeek.setBackground(null);
            btnWeek.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));

            btnMonth.setBackground(null);
            btnMonth.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
        }

        startDate = getStartDate(currentMode);
        endDate = Calendar.getInstance();

        xLabels = getXLabels(currentMode);
        linesValue = getLinesVales(startDate, endDate, currentMode);

        loadChart();
    }

    /**
     * Same steps for MONTH_MODE, whose window reaches three months back.
     */
    public void onClickBtnMonthMode(View view) {
        currentMode = ActionMode.MONTH_MODE; 

        if(orient != Configuration.ORIENTATION_LANDSCAPE) {
            view.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabswitcher_short));
            ((Button)view).setTextColor(ContextCompat.getColor(this, R.color.switch_btn_select_textcolor));

            btnWeek.setBackground(null);
            btnWeek.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));

            btnDoubleWeek.setBackground(null);
            btnDoubleWeek.setTextColor(ContextCompat.getColor(this, R.color.switch_btn_unselect_textcolor));
        }

        startDate = getStartDate(currentMode);
        endDate = Calendar.getInstance();

        xLabels = getXLabels( currentMode);
        linesValue = getLinesVales(startDate, endDate, currentMode);

        loadChart();
    }

    /**
     * Returns now shifted back by whole months: one for WEEK_MODE, two for DOUBLE_WEEK_MODE, three
     * for MONTH_MODE. The time of day is kept, which getXposition relies on when it floors the day
     * count. Calendar clamps the day when the earlier month is shorter, landing on that month's
     * last day.
     */
    private Calendar getStartDate(ActionMode currentMode) {  
        Calendar startDate = Calendar.getInstance();
        switch (currentMode) {
        case WEEK_MODE:
            startDate.add(Calendar.MONTH, -1); 
            break;

        case DOUBLE_WEEK_MODE:
            startDate.add(Calendar.MONTH, -2);
            break; 
        case MONTH_MODE:
            startDate.add(Calendar.MONTH, -3);
            break;
        }
        return startDate;
    }

    /**
     * Converts the measured pixel size of llWeightChart to density-independent units, subtracts a
     * 40-unit margin and writes the result into every style template. String.replace is literal,
     * and a replaced placeholder is gone. So only the first call changes the templates; later
     * calls update height and wwidth alone.
     */
    private void setScreenSizeToChartStyle(){
        DisplayMetrics dm = new DisplayMetrics(); 
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int densityDpi = dm.densityDpi;
        LinearLayout llWeightChart = (LinearLayout)this.findViewById(R.id.llWeightChart);
        height = llWeightChart.getMeasuredHeight();
        // Example: 1080 pixels at 480 dpi give 160 * 1080 / 480 = 360, minus 40 gives 320. Integer
        // division truncates, and a layout measured as 0 gives -40.
        height = (160 * height / densityDpi) - 40;
        wwidth = llWeightChart.getMeasuredWidth();
        wwidth = (160 * wwidth / densityDpi) - 40;

        chartWeightStyle = chartWeightStyle.replace("@width", "" + wwidth);
        chartWeightStyle = chartWeightStyle.replace("@heigh", "" + height);

        chartBodyFatStyle = chartBodyFatStyle.replace("@width", "" + wwidth);
        chartBodyFatStyle = chartBodyFatStyle.replace("@heigh", "" + height);

        chartWaterStyle = chartWaterStyle.replace("@width", "" + wwidth);
        chartWaterStyle = chartWaterStyle.replace("@heigh", "" + height);

        chartMuscleStyle = chartMuscleStyle.replace("@width", "" + wwidth);
        chartMuscleStyle = chartMuscleStyle.replace("@heigh", "" + height);

        chartBoneStyle = chartBoneStyle.replace("@width", "" + wwidth);
        chartBoneStyle = chartBoneStyle.replace("@heigh", "" + height);

        chartVFatStyle = chartVFatStyle.replace("@width", "" + wwidth);
        chartVFatStyle = chartVFatStyle.replace("@heigh", "" + height);

        chartProteinStyle = chartProteinStyle.replace("@width", "" + wwidth);
        chartProteinStyle = chartProteinStyle.replace("@heigh", "" + height);
    }

    /**
     * Builds the seven point arrays for the window. It queries records by formatted date, keeps
     * one per calendar day, fills in protein where needed, and emits each point as [dayOffset,
     * value, '']. Each result is wrapped in one more array, such as
     * [[[0.0,70.2,''],[3.0,70.0,'']]], because DrawChart receives a list of series. With no
     * records, every entry is [[]].
     */
    private String[] getLinesVales(Calendar startDate, Calendar endDate, ActionMode currentMode) {
        String dateStart = dateFormat.format(startDate.getTime()) ;
        String dateEnd  =  dateFormat.format(endDate.getTime());

        StringBuilder result = new StringBuilder();
        StringBuilder result2 = new StringBuilder();
        result.append("[");
        result2.append("[");

        StringBuilder resultWaterStr = new StringBuilder(); // Water
        StringBuilder resultMuscleStr = new StringBuilder(); // Muscle
        StringBuilder resultBoneStr = new StringBuilder(); // Bone
        resultWaterStr.append("[");
        resultMuscleStr.append("[");
        resultBoneStr.append("[");

        StringBuilder resultVFatStr = new StringBuilder(); 
        StringBuilder resultProteinStr = new StringBuilder(); 

        resultVFatStr.append("[");
        resultProteinStr.append("[");

        // keep only the first record of each day
        WeightRecord[] weightRecordArray = dbHelper.getWeightRecordInTimeIntervalByUserName(userinfo.getUserName(), dateStart, dateEnd);
        // Holds the per-day copies in query order. Copying leaves the array from the query
        // untouched and lets protein be replaced by a formatted value.
        List<WeightRecord> weightRecord = new ArrayList<WeightRecord>();
        WeightRecord weightRecordValue;
        String dateString = "";

        // A null result leaves the list empty, which gives empty series.
        if(weightRecordArray != null){
            for(int i=0; i<weightRecordArray.length; i++){
                // The first ten characters are the yyyy/MM/dd day; a shorter date string throws.
                String curDateYMD = weightRecordArray[i].getDate().substring(0, 10);
                // Compares only with the last kept day, so records must come ordered by date to
                // give one point per day.
                if(dateString.equalsIgnoreCase("") || !dateString.equalsIgnoreCase("") && !dateString.equalsIgnoreCase(curDateYMD)){
                    weightRecordValue = new WeightRecord();
                    weightRecordValue.setBodyFat(weightRecordArray[i].getBodyFat());
                    weightRecordValue.setBone(weightRecordArray[i].getBone());
                    weightRecordValue.setButtock(weightRecordArray[i].getButtock());
                    weightRecordValue.setDate(weightRecordArray[i].getDate());
                    weightRecordValue.setMuscle(weightRecordArray[i].getMuscle());
                    weightRecordValue.setServerID(weightRecordArray[i].getServerID());
                    weightRecordValue.setUserName(weightRecordArray[i].getUserName());
                    weightRecordValue.setWaistLine(weightRecordArray[i].getWaistLine());
                    weightRecordValue.setWater(weightRecordArray[i].getWater());
                    weightRecordValue.setWeight(weightRecordArray[i].getWeight());
                    weightRecordValue.setVisceralFatLevel(weightRecordArray[i].getVisceralFatLevel());

                    // Same estimate, clamp and write-back as in getValue; a null protein is
                    // treated as 0 and estimated.
                    float protein = weightRecordArray[i].getProtein() != null ? Float.parseFloat(weightRecordArray[i].getProtein()) : 0;
                    if(weightRecordArray[i].getProtein() == null || protein <= 0){
                        protein = Float.parseFloat(weightRecordArray[i].getMuscle()) - Float.parseFloat(weightRecordArray[i].getWeight()) * (Float.parseFloat(weightRecordArray[i].getWater())/100);
                        protein = (protein/Float.parseFloat(weightRecordArray[i].getWeight())) * 100;

                        if(protein <= 0)
                            protein = (float) 0.0;
                        if(protein >= (float)97.4)
                            protein = (float)97.4;

                        dbHelper.updateProtein(String.format(Locale.US, "%3.1f", protein), weightRecordArray[i].getDate());
                    }else{
                        if(protein <= 0)
                            protein = (float) 0.0;
                        if(protein >= (float)97.4)
                            protein = (float)97.4;
                    }
                    // The copy gets the clamped protein formatted with one decimal, so the parse
                    // in the point loop below reads that string.
                    weightRecordValue.setProtein(String.format(Locale.US, "%3.1f", protein));

                    weightRecord.add(weightRecordValue);
                    dateString = curDateYMD;
                }
            }
        }
        // US formatting with at most two fraction digits, so 23.456 becomes 23.46 and 23.0 becomes
        // 23. This keeps '.' as the decimal mark inside the JavaScript literal.
        NumberFormat nf = NumberFormat.getInstance(Locale.US); 
        nf.setMaximumFractionDigits(2);

        for(int i=0; i<weightRecord.size(); i++){
            WeightRecord weightRecord2 = weightRecord.get(i);

            // Day offset from startDate, used as the x value of every series for this record.
            double xposition = getXposition(startDate, weightRecord2.getDate());

            String comma = i > 0 ? "," : "";

            // Weight, muscle and bone values go in as stored, while body fat, water and visceral
            // fat go through nf; the third element of each point is an empty string.
            result.append(comma + "[" + Double.toString(xposition) + "," + weightRecord2.getWeight() + "," + "''" + "]");

            Log.i("wgt_chart","bodyfat=" + weightRecord2.getBodyFat());
            result2.append(comma + "[" + Double.toString(xposition) + "," + nf.format(Double.parseDouble(weightRecord2.getBodyFat())) + "," + "''" + "]");

            resultWaterStr.append(comma + "[" + Double.toString(xposition) + "," + nf.format(Double.parseDouble(weightRecord2.getWater())) + "," + "''" + "]");
            resultMuscleStr.append(comma + "[" + Double.toString(xposition) + "," + weightRecord2.getMuscle() + "," + "''" + "]");
            resultBoneStr.append(comma + "[" + Double.toString(xposition) + "," + weightRecord2.getBone() + "," + "''" + "]");

            resultVFatStr.append(comma + "[" + Double.toString(xposition) + "," + nf.format(Double.parseDouble(weightRecord2.getVisceralFatLevel())) + "," + "''" + "]");

            // Protein was normalized when the copy was made, so a value of 0.0 reaches the
            // estimate branch here again, which recomputes it and writes it back once more.
            float protein = Float.parseFloat(weightRecord2.getProtein());
            if(weightRecord2.getProtein() == null || protein <= 0){
                protein = Float.parseFloat(weightRecord2.getMuscle()) - Float.parseFloat(weightRecord2.getWeight()) * (Float.parseFloat(weightRecord2.getWater())/100);
                protein = (protein/Float.parseFloat(weightRecord2.getWeight())) * 100;

                if(protein <= 0)
                    protein = (float) 0.0;
                if(protein >= (float)97.4)
                    protein = (float)97.4;

                dbHelper.updateProtein(String.format(Locale.US, "%3.1f", protein), weightRecord2.getDate());
            }else{
                if(protein <= 0)
                    protein = (float) 0.0;
                if(protein >= (float)97.4)
                    protein = (float)97.4;
            }
            resultProteinStr.append(comma + "[" + Double.toString(xposition) + "," + nf.format(protein) + "," + "''" + "]");

        }
        result.append("]");
        result2.append("]");
        // The slot order must match the indices the load methods read.
        String[] resultStrArray = new String[7];

        resultStrArray[0] = "[" + result.toString() + "]" ;
        resultStrArray[1] = "[" + result2.toString() + "]" ;

        resultWaterStr.append("]");//Water
        resultMuscleStr.append("]");//Muscle
        resultBoneStr.append("]");//Bone        
        resultStrArray[2] = "[" + resultWaterStr.toString() + "]" ;
        resultStrArray[3] = "[" + resultMuscleStr.toString() + "]" ;
        resultStrArray[4] = "[" + resultBoneStr.toString() + "]" ;

        resultVFatStr.append("]");
        resultProteinStr.append("]");           
        resultStrArray[5] = "[" + resultVFatStr.toString() + "]" ;
        resultStrArray[6] = "[" + resultProteinStr.toString() + "]" ;

        return resultStrArray;
    }

    /**
     * Returns the whole days from startDate to the date in dateString, which must start with
     * yyyy/MM/dd. The record day is given the current time of day, as startDate was, so the
     * difference is close to whole days and flooring removes the small remainder.
     */
    private double getXposition(Calendar startDate, String dateString){
        int year = Integer.parseInt(dateString.substring(0, 4));//ex:yyyy/MM/dd
        int month = Integer.parseInt(dateString.substring(5, 7));
        int day = Integer.parseInt(dateString.substring(8, 10));

        Calendar endDate = Calendar.getInstance();
        // Calendar months count from 0, hence month - 1; set keeps the hours, minutes and seconds
        // of the current moment.
        endDate.set(year, month-1, day);

        // days between the start date and the record date
        long timeXposition = (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / (long)(60  * 1000);
        // Example: a record ten days after startDate differs by 14400 minutes plus a fraction, and
        // 14400 / 1440 floors to 10.0.
        return  Math.floor((double)timeXposition / (24  * 60));
    }

    /**
     * Builds one quoted label per day from the window start up to now, filling only some Sundays
     * and leaving the rest as ''. A filled label is MM/dd when its month differs from the last
     * labelled month, and just dd otherwise. WEEK_MODE labels every Sunday, DOUBLE_WEEK_MODE every
     * second one and MONTH_MODE every fourth.
     */
    private String getXLabels(ActionMode currentMode) {
        Calendar startDate = getStartDate(currentMode);
        Calendar endDate = Calendar.getInstance();
        StringBuffer result = new StringBuffer();
        result.append("[");
        int i = 0, daysTemp = 0;
        String dateString;
        // Runs while the day cursor is before now. The cursor keeps the start's time of day, so
        // the final day included is today.
        while(startDate.before(endDate)) {
            dateString = dateFormat.format(startDate.getTime());
            if(i > 0) {
                result.append(",");
            }  
            // Every day gets a pair of quotes, even when empty, so the label count equals the
            // number of days in the window.
            result.append("'");

            switch(currentMode) {
            case WEEK_MODE:
                // DAY_OF_WEEK 1 is Calendar.SUNDAY.
                if(startDate.get(Calendar.DAY_OF_WEEK)  == 1)  { 
                    // daysTemp holds the month of the last labelled Sunday and starts at 0,
                    // Calendar's value for January. So the first labelled Sunday shows MM/dd
                    // unless it falls in January.
                    if(startDate.get(Calendar.MONTH)  != daysTemp) {
                        result.append(dateString.substring(5));
                        daysTemp = startDate.get(Calendar.MONTH);
                    } else {
                        result.append(dateString.substring(8));
                    }
                }
                break;
            case DOUBLE_WEEK_MODE:
                // A Sunday is labelled when its week-of-year number has the same parity as the
                // current week's, so labelled Sundays are two weeks apart and line up with the
                // current week.
                if(startDate.get(Calendar.WEEK_OF_YEAR) % 2 ==  endDate.get(Calendar.WEEK_OF_YEAR) % 2 && startDate.get(Calendar.DAY_OF_WEEK)  == 1)  { 
                    if(startDate.get(Calendar.MONTH)  != daysTemp) {
                        result.append(dateString.substring(5));
                        daysTemp = startDate.get(Calendar.MONTH);
                    } else {
                        result.append(dateString.substring(8));
                    }
                }
                break;
            case MONTH_MODE:
                // Same idea with week-of-year modulo 4, labelling every fourth Sunday.
                if(startDate.get(Calendar.WEEK_OF_YEAR) % 4 ==  endDate.get(Calendar.WEEK_OF_YEAR) % 4 && startDate.get(Calendar.DAY_OF_WEEK)  == 1)  { 
                    if(startDate.get(Calendar.MONTH)  != daysTemp) {
                        result.append(dateString.substring(5));
                        daysTemp = startDate.get(Calendar.MONTH);
                    } else {
                        result.append(dateString.substring(8));
                    }
                }
                break;  
            }

            result.append("'");
            // Advancing the Calendar by one day also handles month and year rollover.
            startDate.add(Calendar.DAY_OF_MONTH, 1); 

            i++;
        } 
        result.append("]");

        return result.toString();
    }

    /**
     * Reads a text asset line by line into one string; line breaks are dropped because readLine
     * strips them. On an IOException it logs and returns whatever was read so far.
     */
    private String getHTMLFromAssets(String filename) {
        AssetManager am = this.getAssets();
        StringBuffer result = new StringBuffer();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(filename)));
            String line;

            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            br.close();
        }  catch (IOException e) {
            Log.i("wgt_chart", e.toString());
            e.printStackTrace();
        }  
        return result.toString();
    } 


    /**
     * Back opens the ClassNameInfo.wgt_addClass screen with NewOrEdit set to true and finishes
     * this activity, instead of returning to whatever started it.
     */
    @Override
    public void onBackPressed() {
        Intent it = new Intent();
        it.setClass(this, ClassNameInfo.wgt_addClass);  
        it.putExtra("NewOrEdit", true);
        startActivity(it);
        finish();
    }

    /**
     * Installs the titlebar layout only when the custom title feature was granted, then sets the
     * title texts. Each view is checked for null because without that layout the ids may not be
     * found.
     */
    private void initialTitleBar(boolean isShowTitle)
    {
        if(isShowTitle) {
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        TextView tv1 =(TextView)findViewById(R.id.textView1);
        if(tv1!=null) {
            tv1.setText(R.string.weight);
        }
        Button btnTitle = (Button)findViewById(R.id.btnTitle);
        if(btnTitle!=null)
            btnTitle.setText(R.string.line_chart);

        ImageView iv = (ImageView) findViewById(R.id.imgView_title);
        // INVISIBLE keeps the image's space in the title bar, unlike GONE.
        if(iv!=null)
            iv.setVisibility(View.INVISIBLE); 

    }

    /**
     * Shows the WebView for selectChartMode, hides the other six, sets the matching title and
     * starts loading that chart. Every WebView field must have been set in onCreate.
     */
    public void loadChart() {
        try {  
            // This title view may be null when the custom title is not shown, hence the checks in
            // every branch.
            TextView tvTitle = (TextView)findViewById(R.id.textView1);

            if(selectChartMode.equals(ChartMode.WEIGHT_CHART)) {
                if(tvTitle != null) {
                    tvTitle.setText(R.string.weight);
                }

                // GONE takes the hidden charts out of layout, leaving the space to the visible
                // one.
                WeightChartWebView.setVisibility(android.view.View.VISIBLE); 
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                // The load runs asynchronously; the drawing happens later in the WebViewClient
                // callbacks.
                loadWeightChart();
                Thread.currentThread();
                // On API levels above 10, the calling thread, here the UI thread, pauses for 100
                // ms after the load has been started.
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.BODY_FAT_CHART)) {
                if(tvTitle != null) {
                    tvTitle.setText(R.string.bodyfat);
                } 

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.VISIBLE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                loadBodyFatChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.WATER_CHART)){
                if(tvTitle != null){
                    tvTitle.setText(R.string.water_rate);
                }

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.VISIBLE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                loadWaterChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.MUSCLE_CHART)){
                if(tvTitle != null){
                    tvTitle.setText(R.string.muscle);
                }

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.VISIBLE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                loadMuscleChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.BONE_CHART)){
                if(tvTitle != null){
                    tvTitle.setText(R.string.bone);
                }

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.VISIBLE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                loadBoneChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.VISCERALFAT_CHART)){
                if(tvTitle != null){
                    tvTitle.setText(R.string.visceral_fat_level);
                }

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.VISIBLE);
                ProteinChartWebView.setVisibility(android.view.View.GONE);

                loadvFatChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            } else if(selectChartMode.equals(ChartMode.PROTEIN_CHART)){
                if(tvTitle != null){
                    tvTitle.setText(R.string.protein);
                }

                WeightChartWebView.setVisibility(android.view.View.GONE);
                bodyFatChartWebView.setVisibility(android.view.View.GONE);
                WaterChartWebView.setVisibility(android.view.View.GONE);
                MuscleChartWebView.setVisibility(android.view.View.GONE);
                BoneChartWebView.setVisibility(android.view.View.GONE);
                VFatChartWebView.setVisibility(android.view.View.GONE);
                ProteinChartWebView.setVisibility(android.view.View.VISIBLE);

                loadProteinChart();
                Thread.currentThread();
                if(Build.VERSION.SDK_INT>10)
                    Thread.sleep(100);
            }
        } catch(InterruptedException e) {
            // Only Thread.sleep throws InterruptedException here; the stack trace is printed and
            // the chart load already started carries on.
            e.printStackTrace();
        }
    }

    /**
     * Opens a dialog listing the seven measures; each button sets selectChartMode, redraws through
     * loadChart and closes the dialog. A new dialog and new listeners are created on every tap.
     */
    public void onClickTitleBarButton(View view) {
        LayoutInflater inflater = LayoutInflater.from(this) ;
        View dialogView = inflater.inflate(R.layout.line_chart_select_dialog, null);

        final Dialog alert = new Dialog(this);   
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        alert.setContentView(dialogView); 
        alert.show();

        Button btnWeight = (Button)dialogView.findViewById(R.id.btn_weight);
        Button btnBodyFat = (Button)dialogView.findViewById(R.id.btn_bodyfat);
        Button btnWaterRate = (Button)dialogView.findViewById(R.id.btn_water_rate);
        Button btnMuscle = (Button)dialogView.findViewById(R.id.btn_muscle);
        Button btnBone = (Button)dialogView.findViewById(R.id.btn_bone);
        Button btnVFat = (Button)dialogView.findViewById(R.id.btn_vfat);
        Button btnProtein = (Button)dialogView.findViewById(R.id.btn_protein); 

        btnWeight.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.WEIGHT_CHART;
                loadChart();
                // Closing the dialog hands focus back to the activity, so onWindowFocusChanged
                // loads the selected chart once more.
                alert.dismiss();
            }         
        });

        btnBodyFat.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.BODY_FAT_CHART;
                loadChart();
                alert.dismiss();
            }         
        });

        btnWaterRate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.WATER_CHART;
                loadChart();
                alert.dismiss();
            }
        });

        btnMuscle.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.MUSCLE_CHART;
                loadChart();
                alert.dismiss();
            }
        });

        btnBone.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.BONE_CHART;
                loadChart();
                alert.dismiss();
            }
        });

        btnVFat.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.VISCERALFAT_CHART;
                loadChart();
                alert.dismiss();
            }
        });

        btnProtein.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View arg0) {
                selectChartMode = ChartMode.PROTEIN_CHART;
                loadChart();
                alert.dismiss();
            }
        });

    }

    /**
     * Loads the chart page matching the orientation and default locale. Portrait defaults to
     * Chart0_en_us.html, with zh-TW, zh-CN, en and th variants; landscape defaults to
     * Chart0big.html, with zh-TW, zh-CN and en variants. A matching locale branch starts a second
     * load that supersedes the default, so the client callbacks may run for both pages.
     */
    private void chartLoadUrl(WebView webview) {
        if(orient != Configuration.ORIENTATION_LANDSCAPE) {
            // Loaded before the locale check, so other languages still get a page.
            webview.loadUrl("file:///android_asset/Chart0_en_us.html");
            // Traditional Chinese for Taiwan maps to the base Chart0.html page.
            if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {               
                webview.loadUrl("file:///android_asset/Chart0.html");
            } else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                webview.loadUrl("file:///android_asset/Chart0_zh_cn.html");
            } else if(Locale.getDefault().getLanguage().equals("en")) {
                webview.loadUrl("file:///android_asset/Chart0_en_us.html");
            } else if(Locale.getDefault().getLanguage().equals("th")) {
                webview.loadUrl("file:///android_asset/Chart0_th.html");
            }
        }else{
            // Landscape has no Thai branch, so Thai and other languages keep Chart0big.html.
            webview.loadUrl("file:///android_asset/Chart0big.html");

            if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {               
                webview.loadUrl("file:///android_asset/Chart0big.html");
            } else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                webview.loadUrl("file:///android_asset/Chart0big_zh_cn.html");
            } else if(Locale.getDefault().getLanguage().equals("en")) {
                webview.loadUrl("file:///android_asset/Chart0big_en_us.html");
            }
        }
    }

    /**
     * Which measure loadChart shows; the constants are listed in the same order as linesValue
     * indices 0 to 6.
     */
    public enum ChartMode {
        WEIGHT_CHART,
        BODY_FAT_CHART,
        WATER_CHART,
        MUSCLE_CHART,
        BONE_CHART,
        VISCERALFAT_CHART,
        PROTEIN_CHART
    }

    /**
     * Length of the x-axis window; getStartDate gives the months each one spans.
     */
    public enum ActionMode {
        WEEK_MODE,
        DOUBLE_WEEK_MODE,
        MONTH_MODE
    } 

}
