/*
 * Builds five HTML pages that draw blood-pressure charts. It loads chart templates from the app's
 * assets and inserts a JavaScript call just before each page's last closing script tag. The
 * constructor fills chart-style, line-style, reference-line and reference-area strings, replacing
 * their placeholders with fixed numbers, the screen size and localized labels, then calls
 * refreshChart once. refreshChart turns the record list into JavaScript array literals through
 * getBPChartData, gathers min, max and average readings into a BPStatistics object, builds day
 * labels through getDateLabels, and picks templates by orientation and locale. Callers read the
 * finished pages through the five getters, and nothing recomputes them after construction.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import cn.com.tianruihealth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.org.pribeno.www.android.threeheight.entities.BloodPressureEntity;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;
import tw.org.pribeno.www.android.utils.ItriStringUtil;

public class BloodPressureChartGenerator {

    private static final String TAG = "BloodPressureChartGenerator"; //$NON-NLS-1$
    /**
     * Records are charted in list order. Same-day merging in getBPChartData compares each record
     * only with the one before it, so readings from one day collapse into one point only when they
     * sit next to each other in the list.
     */
    private List<BloodPressureEntity> ds;
    private Context ctx;
    /**
     * Bounds of the charted range: start is day 0 of the x axis, and getDateLabels writes one
     * label entry per day from start through end.
     */
    private ItriDateTime start, end;
    private LabelMode labelMode;
    private int height, wwidth;
    /**
     * Series descriptions matched by index to the history, trend and candle commands: index 0 has
     * three series without dots, index 1 has systolic and diastolic with 4-pixel dots.
     */
    private String[] linesStyle = new String[3];
    /**
     * Style for the line charts; chartStyle1 adds axis captions and is used only by the
     * distribution chart, which plots diastolic against systolic.
     */
    private String chartStyle = ""; //$NON-NLS-1$
    private String chartStyle1 = ""; //$NON-NLS-1$
    /**
     * Horizontal reference lines with localized captions: 90 and 140 are drawn in alarmColor, 80
     * and 120 in warringColor. assistLines2 keeps only the 90 and 140 lines, without text.
     */
    private String assistLines = ""; //$NON-NLS-1$
    private String assistLines2 = ""; //$NON-NLS-1$
    /**
     * Two shaded rectangles from the origin, 0–90 by 0–140 and 0–80 by 0–120, for the distribution
     * chart, whose x axis is diastolic and y axis systolic.
     */
    private String assistAreas = ""; //$NON-NLS-1$

    /**
     * Finished pages, written once by refreshChart and returned unchanged by the getters.
     */
    private String historyChartScript;
    private String trendChartScript;
    private String candleChartScript;
    private String distributionChartScript;
    private String statisticChartScript;
    private String warringColor = "#f7931e"; //$NON-NLS-1$
    private String alarmColor = "#ff0000"; //$NON-NLS-1$

    /**
     * Orientation read once in the constructor; any value other than landscape takes the portrait
     * styles and templates.
     */
    int orient;

    public String getHistoryChartScript() {
        return historyChartScript;
    }

    public String getTrendChartScript() {
        return trendChartScript;
    }

    public String getCandleChartScript() {
        return candleChartScript;
    }

    public String getDistributionChartScript() {
        return distributionChartScript;
    }

    public String getStatisticChartScript() {
        return statisticChartScript;
    }

    public BloodPressureChartGenerator(List<BloodPressureEntity> datas, Context ctx, ItriDateTime start, ItriDateTime end, LabelMode labelmode, int height, int width) {
        this.ds = datas;
        this.ctx = ctx;
        this.start = start;
        this.end = end;
        this.labelMode = labelmode;
        this.height = height;
        this.wwidth = width;

        // Series names come from string resources and sit between single quotes, so the result is
        // a JavaScript literal rather than strict JSON.
        linesStyle[0] = "[{'name':'" + ctx.getResources().getString(R.string.systolic_BP) + "', 'color':'rgba(255, 0, 0, 0.6)', 'width':2, 'dotSize':0}, {'name':'"
                + ctx.getResources().getString(R.string.diastolic_BP) + "', 'color':'rgba(0, 255, 0, 0.6)', 'width':2, 'dotSize':0}, {'name':'" + ctx.getResources().getString(R.string.heart_beat)
                + "', 'color':'rgba(0, 0, 0, 0.6)', 'width':2, 'dotSize':0}]"; //$NON-NLS-1$
        linesStyle[1] = "[{'name':'" + ctx.getResources().getString(R.string.systolic_BP) + "', 'color':'rgba(255, 0, 0, 0.6)', 'width':2, 'dotSize':4}, {'name':'"
                + ctx.getResources().getString(R.string.diastolic_BP) + "', 'color':'rgba(0, 255, 0, 0.6)', 'width':2, 'dotSize':4}]"; //$NON-NLS-1$
        linesStyle[2] = "[{'name':'" + ctx.getResources().getString(R.string.strBPname) + "', 'color':'#0a875d', 'width':2, 'dotSize':0}, {'name':'"
                + ctx.getResources().getString(R.string.heart_beat) + "', 'color':'#AA000000', 'width':2, 'dotSize':0}]";
        this.orient = ctx.getResources().getConfiguration().orientation;
        if (orient != Configuration.ORIENTATION_LANDSCAPE) {
            this.chartStyle = "{'valueMax':140, 'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh," + " 'axisX':25, 'axisY':10," + " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF',"
                    + " 'axisYStep':@axisYStep, 'topBorder':10," + " 'legendSize':8, 'axisXStep':20}"; //$NON-NLS-1$
            this.chartStyle1 = "{'valueMax':140, 'bgImage':'chart_bd.png', 'width':@width, 'height':@heigh," + " 'axisX':25, 'axisY':10," + " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF'"
                    + ", 'axisYStep':@axisYStep, 'topBorder':10" + ", 'legendSize':8, 'axisXStep':20" + ", 'YAxisLabel':'" + ctx.getResources().getString(R.string.systolic_BP) + "'" + ", 'XAxisLabel':'"
                    + ctx.getResources().getString(R.string.diastolic_BP) + "' }"; //$NON-NLS-1$
            // An empty list gets a coarser Y step of 50 instead of 20. The landscape styles below
            // always use 20 and set no valueMax.
            if (datas.size() > 0) {
                this.chartStyle = chartStyle.replace("@axisYStep", "20"); //$NON-NLS-1$
                this.chartStyle1 = chartStyle1.replace("@axisYStep", "20"); //$NON-NLS-1$
            } else {
                this.chartStyle = chartStyle.replace("@axisYStep", "50"); //$NON-NLS-1$
                this.chartStyle1 = chartStyle1.replace("@axisYStep", "50"); //$NON-NLS-1$
            }
        } else {
            this.chartStyle = "{'bgImage':'chart_bdgreen_big.png', 'width':@width, 'height':@heigh," + " 'axisX':40, 'axisY':5," + " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':20, 'topBorder':10,"
                    + " 'legendSize':20, 'axisXStep':20}"; //$NON-NLS-1$
            this.chartStyle1 = "{'bgImage':'chart_bdgreen_big.png', 'width':@width, 'height':@heigh," + " 'axisX':40, 'axisY':5," + " 'labelColor':'#808080', 'verticalSegmentLineColor':'#FFFFFF', 'axisYStep':20, 'topBorder':10," + " 'legendSize':20"
                    + ", 'axisXStep':20" + ", 'YAxisLabel':'" + ctx.getResources().getString(R.string.systolic_BP) + "', 'XAxisLabel':'" + ctx.getResources().getString(R.string.diastolic_BP) + "' }"; //$NON-NLS-1$
        }
        // Must run after both style strings are assigned above, because it only replaces the
        // @width and @heigh placeholders they contain.
        this.setScreenSizeToChartStyle();

        assistLines = "[{'value':@value1, 'color':'@alarmColor','text':'" + ctx.getResources().getString(R.string.diastolic_BP) + " " + ctx.getResources().getString(R.string.warning_zone) + " >'},"
                + "{'value':@value2, 'color':'@warringColor','text':'" + ctx.getResources().getString(R.string.safety_zone) + "'},"
                + "{'value':@value3, 'color':'@alarmColor','text':'" + ctx.getResources().getString(R.string.systolic_BP) + " " + ctx.getResources().getString(R.string.warning_zone) + " >'},"
                + "{'value':@value4, 'color':'@warringColor','text':'" + ctx.getResources().getString(R.string.safety_zone) + "'}]"; //$NON-NLS-1$
        // String.replace swaps every occurrence, so each placeholder must be spelled exactly as in
        // the template above; @alarmColor appears twice and both get the same color.
        assistLines = assistLines.replace("@value1", "90"); //$NON-NLS-1$
        assistLines = assistLines.replace("@value2", "80"); //$NON-NLS-1$
        assistLines = assistLines.replace("@value3", "140"); //$NON-NLS-1$
        assistLines = assistLines.replace("@value4", "120"); //$NON-NLS-1$
        assistLines = assistLines.replace("@alarmColor", alarmColor); //$NON-NLS-1$
        assistLines = assistLines.replace("@warringColor", warringColor); //$NON-NLS-1$

        assistLines2 = "[{'value':@value1, 'color':'@alarmColor'},{'value':@value3, 'color':'@alarmColor'}]"; //$NON-NLS-1$
        assistLines2 = assistLines2.replace("@value1", "90"); //$NON-NLS-1$
        assistLines2 = assistLines2.replace("@value3", "140"); //$NON-NLS-1$
        assistLines2 = assistLines2.replace("@alarmColor", alarmColor); //$NON-NLS-1$

        assistAreas = "[{'x1':@x11,'y1':@y11,'x2':@x21,'y2':@y21, 'color':'@color1'}," + "{'x1':@x12,'y1':@y12,'x2':@x22,'y2':@y22, 'color':'@color2'}]"; //$NON-NLS-1$
        assistAreas = assistAreas.replace("@x11", "0"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@y11", "0"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@x21", "90"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@y21", "140"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@x12", "0"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@y12", "0"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@x22", "80"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@y22", "120"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@color1", "#a7bc99"); //$NON-NLS-1$
        assistAreas = assistAreas.replace("@color2", "#a7ac79"); //$NON-NLS-1$

        // Called last because it reads every style and reference string built above.
        refreshChart();
    }

    private void refreshChart() {
        // One label entry per day of the range, so label i lines up with the x value i that
        // getBPChartData gives a reading.
        String jsxLabels = getDateLabels(start, end, labelMode);

        // getBPChartData fills st as a side effect while it builds the four data arrays.
        BPStatistics st = new BPStatistics();
        String[] chartDatas = getBPChartData(start, end, st);

        // Only the history call takes height and width as extra arguments. @heigh and @width are
        // replaced after the style is inserted, and by then the style has none left because
        // setScreenSizeToChartStyle already substituted them.
        String jsHistoryCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine, @heigh, @width);"; //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@chartStyle", chartStyle); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@xLabels", jsxLabels); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@linesValue", chartDatas[0]); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@linesStyle", linesStyle[0]); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@assistLine", assistLines); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@heigh", "" + height); //$NON-NLS-1$
        jsHistoryCommand = jsHistoryCommand.replace("@width", "" + wwidth); //$NON-NLS-1$
        Log.d(TAG, "jsHistoryCommand=" + jsHistoryCommand); //$NON-NLS-1$

        // Trend pairs the two-series data at index 1 with the dotted two-series style and the
        // caption-free reference lines.
        String jsTrendCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine);"; //$NON-NLS-1$
        jsTrendCommand = jsTrendCommand.replace("@chartStyle", chartStyle); //$NON-NLS-1$
        jsTrendCommand = jsTrendCommand.replace("@xLabels", jsxLabels); //$NON-NLS-1$
        jsTrendCommand = jsTrendCommand.replace("@linesValue", chartDatas[1]); //$NON-NLS-1$
        jsTrendCommand = jsTrendCommand.replace("@linesStyle", linesStyle[1]); //$NON-NLS-1$
        jsTrendCommand = jsTrendCommand.replace("@assistLine", assistLines2); //$NON-NLS-1$

        String jsCandleCommand = "DrawChart(@chartStyle, @xLabels, @linesValue, @linesStyle, @assistLine);"; //$NON-NLS-1$
        jsCandleCommand = jsCandleCommand.replace("@chartStyle", chartStyle); //$NON-NLS-1$
        jsCandleCommand = jsCandleCommand.replace("@xLabels", jsxLabels); //$NON-NLS-1$
        jsCandleCommand = jsCandleCommand.replace("@linesValue", chartDatas[2]); //$NON-NLS-1$
        jsCandleCommand = jsCandleCommand.replace("@linesStyle", linesStyle[2]); //$NON-NLS-1$
        jsCandleCommand = jsCandleCommand.replace("@assistLine", assistLines2); //$NON-NLS-1$

        // The distribution call takes only style, dots and shaded areas, and uses chartStyle1 so
        // its axes carry the systolic and diastolic captions.
        String jsDistributionCommand = "DrawChart(@chartStyle, @dotValue, @assistArea);"; //$NON-NLS-1$
        jsDistributionCommand = jsDistributionCommand.replace("@chartStyle", chartStyle1); //$NON-NLS-1$
        jsDistributionCommand = jsDistributionCommand.replace("@dotValue", chartDatas[3]); //$NON-NLS-1$
        jsDistributionCommand = jsDistributionCommand.replace("@assistArea", assistAreas); //$NON-NLS-1$

        // Statistics are written as whole numbers. The averages were already truncated by integer
        // division in getBPChartData: systolic readings 120, 125 and 128 sum to 373 and give 124.
        String values = "{'minSystolic':" + Integer.toString(st.minSyatolic) + ", 'maxSystolic':" + Integer.toString(st.maxSyatolic) //$NON-NLS-1$ 
                + ", 'avgSystolic':" + Integer.toString(st.avgSystolic) + ", 'minDiatolic':" + Integer.toString(st.minDiatolic) //$NON-NLS-1$ 
                + ", 'maxDiatolic':" + Integer.toString(st.maxDiatolic) + ", 'avgDiatolic':" + Integer.toString(st.avgDiatolic) //$NON-NLS-1$ 
                + ", 'minPulse':" + Integer.toString(st.minPulse) + ", 'maxPulse':" + Integer.toString(st.maxPulse) //$NON-NLS-1$ 
                + ", 'avgPulse':" + Integer.toString(st.avgPulse) + "}";
        Log.d(TAG, "values=" + values); //$NON-NLS-1$
        String jsStatisticCommand = "SetValues(@values);"; //$NON-NLS-1$
        jsStatisticCommand = jsStatisticCommand.replace("@values", values); //$NON-NLS-1$

        String sTrendscript = "", sCandleScript = "", sDistriutionScript = "", sStatisticScript = "", sHistoryScript = ""; //$NON-NLS-1$
        // Portrait loads the default templates first. zh-TW keeps them, while zh-CN and any
        // English locale swap only the trend and candle pages; the history, distribution and
        // statistic pages are the same in every locale.
        if (orient != Configuration.ORIENTATION_LANDSCAPE) {

            sHistoryScript = getPureHtml("ChartBP.html");
            sTrendscript = getPureHtml("Chart1.html");
            sCandleScript = getPureHtml("Chart2.html");
            sDistriutionScript = getPureHtml("Chart3.html");
            sStatisticScript = getPureHtml("Chart4.html");

            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {
                sHistoryScript = getPureHtml("ChartBP.html");
                sTrendscript = getPureHtml("Chart1.html");
                sCandleScript = getPureHtml("Chart2.html");

            } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                sHistoryScript = getPureHtml("ChartBP.html");
                sTrendscript = getPureHtml("Chart1_zh_cn.html");
                sCandleScript = getPureHtml("Chart2_zh_cn.html");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                sHistoryScript = getPureHtml("ChartBP.html");
                sTrendscript = getPureHtml("Chart1_en_us.html");
                sCandleScript = getPureHtml("Chart2_en_us.html");
            }

        } else {// landscape
            // Landscape uses the big templates. zh-CN and English swap the history, trend and
            // candle pages for localized files, while distribution and statistic keep the default
            // big files.
            sHistoryScript = getPureHtml("Chart00big.html");
            sTrendscript = getPureHtml("Chart1big.html");
            sCandleScript = getPureHtml("Chart2big.html");
            sDistriutionScript = getPureHtml("Chart3big.html");
            sStatisticScript = getPureHtml("Chart4big.html");

            if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")) {

                sHistoryScript = getPureHtml("Chart00big.html");
                sTrendscript = getPureHtml("Chart1big.html");
                sCandleScript = getPureHtml("Chart2big.html");

            } else if (Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")) {
                sHistoryScript = getPureHtml("Chart00big_zh_cn.html");
                sTrendscript = getPureHtml("Chart1big_zh_cn.html");
                sCandleScript = getPureHtml("Chart2big_zh_cn.html");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                sHistoryScript = getPureHtml("Chart00big_en_us.html");
                sTrendscript = getPureHtml("Chart1big_en_us.html");
                sCandleScript = getPureHtml("Chart2big_en_us.html");
            }
        }

        // Each command goes in at the last closing script tag, so it becomes the final statement
        // of the template's last script block, after whatever that block defines above it.
        historyChartScript = ItriStringUtil.insertAt(sHistoryScript.lastIndexOf("</script>"), sHistoryScript, //$NON-NLS-1$
                jsHistoryCommand);
        trendChartScript = ItriStringUtil.insertAt(sTrendscript.lastIndexOf("</script>"), sTrendscript, jsTrendCommand); //$NON-NLS-1$
        candleChartScript = ItriStringUtil.insertAt(sCandleScript.lastIndexOf("</script>"), sCandleScript, jsCandleCommand); //$NON-NLS-1$
        distributionChartScript = ItriStringUtil.insertAt(sDistriutionScript.lastIndexOf("</script>"), sDistriutionScript, //$NON-NLS-1$
                jsDistributionCommand);
        statisticChartScript = ItriStringUtil.insertAt(sStatisticScript.lastIndexOf("</script>"), sStatisticScript, //$NON-NLS-1$
                jsStatisticCommand);
    }

    /**
     * Reads a whole asset into a String with the platform default charset, sizing the buffer from
     * available(). On an IOException it prints the stack trace and returns an empty string.
     */
    private String getPureHtml(String filename) {
        String result = ""; //$NON-NLS-1$
        InputStream historyStream;
        AssetManager assetManager = ctx.getAssets();
        try {
            historyStream = assetManager.open(filename);
            byte[] buffer = new byte[historyStream.available()];
            historyStream.read(buffer);
            historyStream.close();
            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns four JavaScript array literals: index 0 and 2 hold systolic, diastolic and pulse
     * series, index 1 only systolic and diastolic, and index 3 the distribution dots. Each line
     * point is [x, value, ''], where x is the whole-day offset from start. With an empty list
     * every array is empty and st is left as it was.
     */
    private String[] getBPChartData(ItriDateTime start, ItriDateTime end, BPStatistics st) {
        String[] linesData = new String[4];
        StringBuilder systolicData = new StringBuilder();
        StringBuilder diastolicData = new StringBuilder();
        StringBuilder pulseData = new StringBuilder();
        StringBuilder dotData = new StringBuilder();

        systolicData.append("["); //$NON-NLS-1$
        diastolicData.append("["); //$NON-NLS-1$
        pulseData.append("["); //$NON-NLS-1$
        dotData.append("["); //$NON-NLS-1$
        // A date far in the future, so the first record never matches the same-day test.
        Date lastRecordTime = new Date(2111, 1, 1);
        // Last text appended to each builder, kept so that a later same-day record can cut it back
        // out.
        String systolicTextBak = "", diastolicTextBak = "", pulseTextBak = "", dotTextBak = "";
        // cnt counts every record for the averages. shown counts the points currently in the
        // arrays and decides whether the next point needs a leading comma.
        int cnt = 0, shown = 0;
        String systolicText, diastolicText, pulseText, dotText, separatorS, separatorD, separatorP, separatorO;
        for (BloodPressureEntity d : ds) {
            Date currentRecordTime = d.getRecordTime();
            // a later record on the same day replaces the previous point
            if (currentRecordTime.getYear() == lastRecordTime.getYear() && currentRecordTime.getMonth() == lastRecordTime.getMonth() && currentRecordTime.getDate() == lastRecordTime.getDate()) {
                // Deletes exactly the previous record's text, including any leading comma.
                // Example: the first two records share a day; after the first, shown is 1 and the
                // text is [0.0,130,'']. The second record removes it, shown drops to 0, and its
                // own text is written without a comma. The statistics still count both records.
                systolicData.delete(systolicData.length() - systolicTextBak.length(), systolicData.length());
                diastolicData.delete(diastolicData.length() - diastolicTextBak.length(), diastolicData.length());
                pulseData.delete(pulseData.length() - pulseTextBak.length(), pulseData.length());
                dotData.delete(dotData.length() - dotTextBak.length(), dotData.length());
                shown--;
            }
            // The first record seeds every min and max; later records can only widen them.
            if (cnt == 0) {
                st.minSyatolic = d.getSystolic();
                st.maxSyatolic = d.getSystolic();
                st.minDiatolic = d.getDiastolic();
                st.maxDiatolic = d.getDiastolic();
                st.minPulse = d.getPulse();
                st.maxPulse = d.getPulse();
            } else {
                if (d.getSystolic() < st.minSyatolic) {
                    st.minSyatolic = d.getSystolic();
                }
                if (d.getSystolic() > st.maxSyatolic) {
                    st.maxSyatolic = d.getSystolic();
                }
                if (d.getDiastolic() < st.minDiatolic) {
                    st.minDiatolic = d.getDiastolic();
                }
                if (d.getDiastolic() > st.maxDiatolic) {
                    st.maxDiatolic = d.getDiastolic();
                }
                if (d.getPulse() < st.minPulse) {
                    st.minPulse = d.getPulse();
                }
                if (d.getPulse() > st.maxPulse) {
                    st.maxPulse = d.getPulse();
                }
            }
            // These fields hold running sums until the loop ends and are divided by cnt
            // afterwards.
            st.avgSystolic += d.getSystolic();
            st.avgDiatolic += d.getDiastolic();
            st.avgPulse += d.getPulse();
            // All three line series use this same x value, which keeps their points aligned.
            double x = getXposition(start, new ItriDateTime(currentRecordTime));
            // A comma goes in front only when a point is already present, which keeps the arrays
            // valid after a same-day deletion.
            separatorS = shown > 0 ? "," : ""; //$NON-NLS-1$
            separatorD = shown > 0 ? "," : ""; //$NON-NLS-1$
            separatorP = shown > 0 ? "," : ""; //$NON-NLS-1$
            separatorO = shown > 0 ? "," : ""; //$NON-NLS-1$
            systolicText = separatorS + "[" + Double.toString(x) + "," + d.getSystolic() + ",'']"; //$NON-NLS-1$
            systolicData.append(systolicText);
            diastolicText = separatorD + "[" + Double.toString(x) + "," + d.getDiastolic() + ",'']"; //$NON-NLS-1$
            diastolicData.append(diastolicText);
            pulseText = separatorP + "[" + Double.toString(x) + "," + d.getPulse() + ",'']"; //$NON-NLS-1$
            pulseData.append(pulseText);
            // Distribution dots are [diastolic, systolic, color, size], unlike the line points, which end
            // with an empty label.
            dotText = separatorO + "[" + d.getDiastolic() + "," + d.getSystolic() + ",'#0a875d', 4]"; //$NON-NLS-1$
            dotData.append(dotText);
            systolicTextBak = systolicText;
            diastolicTextBak = diastolicText;
            pulseTextBak = pulseText;
            dotTextBak = dotText;

            shown++;
            cnt++;
            lastRecordTime = currentRecordTime;
        }
        systolicData.append("]"); //$NON-NLS-1$
        diastolicData.append("]"); //$NON-NLS-1$
        pulseData.append("]"); //$NON-NLS-1$
        dotData.append("]"); //$NON-NLS-1$
        // With an empty list this is skipped, so there is no division by zero.
        if (cnt > 0) {
            st.avgSystolic = st.avgSystolic / cnt;
            st.avgDiatolic = st.avgDiatolic / cnt;
            st.avgPulse = st.avgPulse / cnt;
        }
        // Index 0 and index 2 are identical strings; the history and candle commands pair them
        // with different line styles.
        linesData[0] = "[" + systolicData.toString() + "," + diastolicData.toString() + "," + pulseData.toString() + "]"; //$NON-NLS-1$
        linesData[1] = "[" + systolicData.toString() + "," + diastolicData.toString() + "]"; //$NON-NLS-1$
        linesData[2] = "[" + systolicData.toString() + "," + diastolicData.toString() + "," + pulseData.toString() + "]"; //$NON-NLS-1$
        linesData[3] = dotData.toString();
        return linesData;
    }

    /**
     * Converts the minute difference between start and current into days and floors it, so every
     * reading within the same 24-hour span counted from start lands on one integer x. Example:
     * 3060 minutes is 2.125 days and becomes 2.0; a difference of -30 minutes floors to -1.0. The
     * variable named diffDays holds minutes.
     */
    private double getXposition(ItriDateTime start, ItriDateTime current) {
        Long diffDays = ItriDateTimeUtil.diffMinutes(start.getJavaDate(), current.getJavaDate());
        double dayMinutes = 24 * 60;
        double xpos = diffDays / dayMinutes;
        double result = Math.floor(xpos);
        return result;
    }

    /**
     * Writes one quoted entry per day, stepping one day at a time from start, and writes '' for
     * days without text so that entry i stays at x = i. Day labels every day, NextDay every even
     * index, Week only days where getDay() is 0 (Sunday), and Month only the first of a month.
     */
    private String getDateLabels(ItriDateTime start, ItriDateTime end, LabelMode mode) {
        StringBuilder sb = new StringBuilder();
        sb.append("["); //$NON-NLS-1$
        int index = 0;
        ItriDateTime current = start;
        // Holds the month of the last labelled day. The first labelled day of a new month is
        // written as MM/dd and the rest of that month as dd alone, e.g. 30, 31, 02/01, 02.
        int lastMonth = 0;
        // Compares millisecond timestamps, so the time of day of both bounds counts, not only
        // their dates.
        while (current.getJavaDate().getTime() <= end.getJavaDate().getTime()) {
            if (index > 0) {
                sb.append(","); //$NON-NLS-1$
            }
            sb.append("'"); //$NON-NLS-1$
            switch (mode) {
                case Day:
                    if (current.getMonth() != lastMonth) {
                        sb.append(current.toString("MM/dd")); //$NON-NLS-1$
                        lastMonth = current.getMonth();
                    } else {
                        sb.append(current.toString("dd")); //$NON-NLS-1$
                    }
                    break;
                case Month:
                    // Month mode never updates lastMonth; it always writes the full MM/dd on the
                    // first of each month.
                    if (current.getJavaDate().getDate() == 1) {
                        sb.append(current.toString("MM/dd")); //$NON-NLS-1$
                    }
                    break;
                case NextDay:
                    // NextDay tests the entry index rather than the date, so labels fall on start,
                    // start plus two days and so on. lastMonth changes only on labelled days.
                    if (index % 2 == 0) {
                        if (current.getMonth() != lastMonth) {
                            sb.append(current.toString("MM/dd")); //$NON-NLS-1$
                            lastMonth = current.getMonth();
                        } else {
                            sb.append(current.toString("dd")); //$NON-NLS-1$
                        }
                    }
                    break;
                case Week:
                    if (current.getJavaDate().getDay() == 0) {
                        if (current.getMonth() != lastMonth) {
                            sb.append(current.toString("MM/dd")); //$NON-NLS-1$
                            lastMonth = current.getMonth();
                        } else {
                            sb.append(current.toString("dd")); //$NON-NLS-1$
                        }
                    }
                    break;
                default:
                    break;
            }
            sb.append("'"); //$NON-NLS-1$
            current = current.addDays(1);
            index++;
        }
        sb.append("]"); //$NON-NLS-1$
        return sb.toString();
    }

    /**
     * Replaces the size placeholders in both style strings. A second call would find nothing left
     * to replace, so only the first call changes them.
     */
    private void setScreenSizeToChartStyle() {
        String sw = "" + wwidth; //$NON-NLS-1$
        String sh = "" + height; //$NON-NLS-1$

        this.chartStyle = this.chartStyle.replace("@width", sw); //$NON-NLS-1$
        this.chartStyle = this.chartStyle.replace("@heigh", sh); //$NON-NLS-1$

        this.chartStyle1 = this.chartStyle1.replace("@width", sw); //$NON-NLS-1$
        this.chartStyle1 = this.chartStyle1.replace("@heigh", sh); //$NON-NLS-1$
    }
}
