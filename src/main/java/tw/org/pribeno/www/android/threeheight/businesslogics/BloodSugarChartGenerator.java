/*
 * Builds the HTML pages for two blood sugar charts from a list of readings: a per-day
 * maximum/minimum history chart and a chart of before-meal and after-meal value pairs. Each
 * constructor fills the chart style, line style and alarm-line strings, then calls refreshChart.
 * refreshChart gets day labels from getDateLabels and point arrays from getBSChartData, which
 * places each reading with getXposition, and inserts a DrawChart call into an HTML asset chosen by
 * orientation and locale. All templates are filled by replacing @-placeholders in strings, so a
 * placeholder must be filled before its string is copied into a larger one. The finished pages are
 * read through the two getters.
 */
package tw.org.pribeno.www.android.threeheight.businesslogics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import cn.com.tianruihealth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tw.org.pribeno.www.android.threeheight.entities.BloodSugarEntity;
import tw.org.pribeno.www.android.threeheight.views.LabelMode;
import tw.org.pribeno.www.android.utils.ItriDateTime;
import tw.org.pribeno.www.android.utils.ItriDateTimeUtil;
import tw.org.pribeno.www.android.utils.ItriStringUtil;

public class BloodSugarChartGenerator {
  
  private final static String TAG ="BloodSugarChartGenerator";
  
  /**
   * Readings are drawn in list order. Days are grouped by comparing each record only with the one
   * before it, so records of one day must be adjacent, or that day is split into several points.
   */
  private List<BloodSugarEntity> ds;
  private Context ctx;
  private ItriDateTime start;
  private ItriDateTime end;
  private LabelMode labelMode;
  /**
   * Slot 0 styles the history chart's two series (maximum, then minimum). Slot 1 styles the meal
   * chart's single named series.
   */
  private String[] linesStyle = new String[2];
  private String chartStyle = "";
  /**
   * Array literal holding one horizontal alarm line whose value is the threshold in the unit being
   * drawn.
   */
  private String assistLines = "";
  private String alarmColor = "#ff0000";
  private String historyChartScript;
  private String mealBADiffChartScript;
  private int height;
  private int wwidth;
  /**
   * Set in the constructors and read again in refreshChart to choose the portrait or landscape
   * page.
   */
  int orient;
  
  // 0: mg/dL, 1: mmol/L
  private int UnitType;
  
  /**
   * Never reads the unit setting, so UnitType keeps its default 0, readings are drawn unconverted,
   * and the alarm line sits at 100. ds must not be null, because its size picks the portrait y
   * step: 20 with data, 50 when the list is empty.
   */
  public BloodSugarChartGenerator(List<BloodSugarEntity> ds, 
      Context ctx, ItriDateTime start, ItriDateTime end, LabelMode labelMode, int height, int width){
    this.ds = ds;
    this.ctx = ctx;
    this.start = start;
    this.end = end;
    this.labelMode = labelMode;
    
    this.height = height;
    this.wwidth = width;
    
    linesStyle[0] = "[" 
        + "{'name':'" + ctx.getResources().getString(R.string.maximum) 
        + "', 'color':'#0a875d', 'width':2, 'dotSize':0}, " 
        + "{'name':'" + ctx.getResources().getString(R.string.minimum) + "', 'color':'#595c00', 'width':2, 'dotSize':0}"
        + "]";
    
    linesStyle[1] = "[" 
        + "{'name':'" + ctx.getResources().getString(R.string.strGLUname)    
        + "', 'color':'#0a875d', 'width':2, 'dotSize':0}"
        + "]";
    
    // Landscape uses the large background and a fixed y step of 20, whatever the data.
    orient = ctx.getResources().getConfiguration().orientation; 
    if(orient != Configuration.ORIENTATION_LANDSCAPE)
    {
      chartStyle ="{"
          + "'bgImage':'chart_bd.png', "
          + "'width':@width, "
          + "'height':@heigh, "
          + "'axisX':25, "
          + "'axisY':10, "
          + "'labelColor':'#808080', "
          + "'verticalSegmentLineColor':'#ffffff', "
          + "'axisYStep':@axisYStep, "
          + "'topBorder':10, "
          + "'legendSize':8, "
          + "'axisXStep':20"
          + "}";
      
      if(ds.size() >0 )  {
        chartStyle = chartStyle.replace("@axisYStep", "20");
      }
      else {
        chartStyle = chartStyle.replace("@axisYStep", "50");
      }
    }
    else
    {
      chartStyle = "{"
          + "'bgImage':'chart_bdgreen_big.png', "
          + "'width':@width, "
          + "'height':@heigh, "
          + "'axisX':40, "
          + "'axisY':5, "
          + "'labelColor':'#808080', "
          + "'verticalSegmentLineColor':'#ffffff', "
          + "'axisYStep':20, "
          + "'topBorder':10, "
          + "'legendSize':20, "
          + "'axisXStep':20"
          + "}";
    }
    
    // Must run before refreshChart. refreshChart fills @heigh and @width only in the history
    // command, so without this the meal chart's copy of chartStyle would keep its placeholders.
    setScreenSizeToChartStyle();
    
    assistLines ="[" 
    + "{'value':@value1, 'color':'@alarmColor'}"
    + "]";

    assistLines = assistLines.replace("@value1", "100");    
    assistLines = assistLines.replace("@alarmColor", alarmColor);
    
    
    refreshChart();
  }

  //TimeRange "15" selects the higher alarm line
  public BloodSugarChartGenerator(List<BloodSugarEntity> ds, 
	      Context ctx, ItriDateTime start, ItriDateTime end, LabelMode labelMode, int height, int width,String TimeRange){
	    // Reads the glucose unit from the "MeasureUnit" preferences (key "gluUnit", default 1) and
	    // uses it to convert readings, set the portrait y range and place the alarm line.
	    // TimeRange must not be null when the unit is 0 or 1, because equals is called on it.
	    this.ds = ds;
	    this.ctx = ctx;
	    this.start = start;
	    this.end = end;
	    this.labelMode = labelMode;
	    SharedPreferences settings =
	        ctx.getSharedPreferences("MeasureUnit", Context.MODE_PRIVATE);
	    UnitType = settings.getInt("gluUnit", 1);
	    
	    this.height = height;
	    this.wwidth = width;
	    
	    linesStyle[0] = "[" 
	        + "{'name':'" + ctx.getResources().getString(R.string.maximum) 
	        + "', 'color':'#0a875d', 'width':2, 'dotSize':0}, " 
	        + "{'name':'" + ctx.getResources().getString(R.string.minimum) + "', 'color':'#595c00', 'width':2, 'dotSize':0}"
	        + "]";
	    
	    linesStyle[1] = "[" 
	        + "{'name':'" + ctx.getResources().getString(R.string.strGLUname)    
	        + "', 'color':'#0a875d', 'width':2, 'dotSize':0}"
	        + "]";
	    
	    orient = ctx.getResources().getConfiguration().orientation; 
	    if(orient != Configuration.ORIENTATION_LANDSCAPE)
	    {
	      chartStyle ="{"
	          + "'bgImage':'chart_bd.png', "
	          + "'width':@width, "
	          + "'height':@heigh, "
	          + "'axisX':20, "
	          + "'axisY':10, "
	          + "'labelColor':'#808080', "
	          + "'verticalSegmentLineColor':'#ffffff', "
	          + "'axisYStep':@axisYStep, "
	          + "'topBorder':10, "
	          + "'legendSize':8, "
	          + "'axisXStep':20, "
	          + "'valueMin':@min, "
	          + "'valueMax':@max"
	          + "}";
	      
	      // Portrait y range is fixed. For mg/dL it is 60 to 100 with step 20, or step 50 with no
	      // data. For mmol/L it is 4 to 9 with step 1 in both cases.
	      if(ds.size() >0 )  {
	    	if(UnitType==0){
	    		chartStyle = chartStyle.replace("@axisYStep", "20");
	    		chartStyle = chartStyle.replace("@min", "60");
	    		chartStyle = chartStyle.replace("@max", "100");
	    	}
			else if(UnitType==1){
				chartStyle = chartStyle.replace("@axisYStep", "1");
				chartStyle = chartStyle.replace("@min", "4");
				chartStyle = chartStyle.replace("@max", "9");
			}
	      }  else
	    	  {   
	    	  	if(UnitType==0){
		    		chartStyle = chartStyle.replace("@axisYStep", "50");
		    		chartStyle = chartStyle.replace("@min", "60");
		    		chartStyle = chartStyle.replace("@max", "100");
	    	  	}
	    		else if(UnitType==1){
	    			chartStyle = chartStyle.replace("@axisYStep", "1");
	    			chartStyle = chartStyle.replace("@min", "4");
	    			chartStyle = chartStyle.replace("@max", "9");
	    		} 
	    	  }
	    }
	    else
	    {
	      chartStyle = "{"
	          + "'bgImage':'chart_bdgreen_big.png', "
	          + "'width':@width, "
	          + "'height':@heigh, "
	          + "'axisX':40, "
	          + "'axisY':5, "
	          + "'labelColor':'#808080', "
	          + "'verticalSegmentLineColor':'#ffffff', "
	          + "'axisYStep':20, "
	          + "'topBorder':10, "
	          + "'legendSize':20, "
	          + "'axisXStep':20"
	          + "}";
	    }
	    
	    setScreenSizeToChartStyle();
	    
	    assistLines ="[" 
	    + "{'value':@value1, 'color':'@alarmColor'}"
	    + "]";
	    // Worked example: unit 1 with TimeRange "15" puts the line at 7.8, and any other range
	    // gives 5.6. Unit 0 gives 140 and 100 in the same two cases.
	    if(UnitType==0){
  	    	if(TimeRange.equals("15"))
  	    		assistLines = assistLines.replace("@value1", "140"); 
	    	else
	    		assistLines = assistLines.replace("@value1", "100"); 
  	    }else if(UnitType==1){
	    	if(TimeRange.equals("15"))
	    		assistLines = assistLines.replace("@value1", "7.8");  
  	    	else
  	    		assistLines = assistLines.replace("@value1", "5.6"); 
	    }
	      
	    assistLines = assistLines.replace("@alarmColor", alarmColor);
	    
	    refreshChart();
	  }
  
  /**
   * Returns the full history page built during construction; nothing is recomputed here.
   */
  public String getHistoryChartScript() {
    return historyChartScript;
  }
  
  
  public String getMealBADiffChartScript() {
    return mealBADiffChartScript;
  }


  /**
   * Runs once per constructor. It builds the shared x labels and both point arrays, wraps each
   * chart's data in a DrawChart call, and embeds that call in the page chosen for the current
   * orientation and locale.
   */
  private void refreshChart(){    
    
    String xlabels=this.getDateLabels(start, end, labelMode);
    
    BSStatistics stat = new BSStatistics();
    
    // Slot 0 holds the max/min series and slot 1 the before/after meal series, matching linesStyle
    // slots 0 and 1.
    String[] linesValueStrings = getBSChartData(start, end, stat);
    
    Log.d("chartdebug0828", "linesValue = " + linesValueStrings[0]);
    
    
    // Replacements run in this order, so chartStyle, whose numbers are already filled, goes in
    // first. The trailing @heigh and @width then fill only the call's last two arguments and any
    // that remain in the inserted text.
    String jsHistoryCommand =
        ("DrawChart(" +
        "@chartStyle, " +
        "@xLabels, " +
        "@linesValue, " +
        "@linesStyle, " +
        "@assistLine, " +
        "@heigh, " +
        "@width" +    
        ");")
        .replace("@chartStyle", chartStyle)
        .replace("@xLabels", xlabels)
        .replace("@linesValue", linesValueStrings[0])
        .replace("@linesStyle", linesStyle[0])
        .replace("@assistLine", assistLines)
        .replace("@heigh", height+"")
        .replace("@width", wwidth+"");
    
    Log.d(TAG, "jsHistoryCommand="+jsHistoryCommand);
    
    // The meal chart's call takes no size arguments, which is why chartStyle must already carry
    // its own width and height.
    String jsMealBADiffCommand =
        ("DrawChart(" +
        "@chartStyle, " +
        "@xLabels, " +
        "@linesValue, " +
        "@linesStyle, " +
        "@assistLine" +
        ");")
        .replace("@chartStyle", chartStyle)
        .replace("@xLabels", xlabels)
        .replace("@linesValue", linesValueStrings[1])
        .replace("@linesStyle", linesStyle[1])
        .replace("@assistLine", assistLines);
    
    String mealBAChartHtml = "";
    String mealBACdiffChartHtml="";
    orient = ctx.getResources().getConfiguration().orientation;
    // Portrait pages. zh-TW uses the base files, zh-CN, English and Thai use their suffixed files,
    // and any other language falls back to the English files.
    if(orient != Configuration.ORIENTATION_LANDSCAPE){
      mealBAChartHtml = getPureHtml("Chart00.html");
      mealBACdiffChartHtml = getPureHtml("Chart2.html");
      

      if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
    	  mealBAChartHtml = getPureHtml("Chart00.html");
          mealBACdiffChartHtml = getPureHtml("Chart2.html");
      }else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
    	  mealBAChartHtml = getPureHtml("Chart00_zh_cn.html");
          mealBACdiffChartHtml = getPureHtml("Chart2_zh_cn.html");
      }else if(Locale.getDefault().getLanguage().equals("en")){
    	  mealBAChartHtml = getPureHtml("Chart00_en_us.html");
          mealBACdiffChartHtml = getPureHtml("Chart2_en_us.html");
      }else if(Locale.getDefault().getLanguage().equals("th")){
    	  mealBAChartHtml = getPureHtml("Chart00_th.html");
          mealBACdiffChartHtml = getPureHtml("Chart2_th.html");
      }else{
    	  mealBAChartHtml = getPureHtml("Chart00_en_us.html");
          mealBACdiffChartHtml = getPureHtml("Chart2_en_us.html");
      }
      
      
    } else{
      // Landscape pages use the same locale choice, but unmatched languages fall back to the zh_cn
      // files here.
      mealBAChartHtml = getPureHtml("Chart00big.html"); 
      mealBACdiffChartHtml = getPureHtml("Chart2big.html");
      

      if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("TW")){
    	  mealBAChartHtml = getPureHtml("Chart00big.html"); 
          mealBACdiffChartHtml = getPureHtml("Chart2big.html");
      }else if(Locale.getDefault().getLanguage().equals("zh") && Locale.getDefault().getCountry().equals("CN")){
    	  mealBAChartHtml = getPureHtml("Chart00big_zh_cn.html"); 
          mealBACdiffChartHtml = getPureHtml("Chart2big_zh_cn.html");
      }else if(Locale.getDefault().getLanguage().equals("en")){
    	  mealBAChartHtml = getPureHtml("Chart00big_en_us.html"); 
          mealBACdiffChartHtml = getPureHtml("Chart2big_en_us.html");
      }else if(Locale.getDefault().getLanguage().equals("th")){
    	  mealBAChartHtml = getPureHtml("Chart00big_th.html"); 
          mealBACdiffChartHtml = getPureHtml("Chart2big_th.html");
      }else{
    	  mealBAChartHtml = getPureHtml("Chart00big_zh_cn.html"); 
          mealBACdiffChartHtml = getPureHtml("Chart2big_zh_cn.html");
      }
    }
    
    // The call is inserted just before the page's last closing script tag, so it runs as part of
    // the page's final script block.
    historyChartScript = ItriStringUtil.insertAt(
        mealBAChartHtml.lastIndexOf("</script>"), 
        mealBAChartHtml,
        jsHistoryCommand        
        );
    
    mealBADiffChartScript = ItriStringUtil.insertAt(
        mealBACdiffChartHtml.lastIndexOf("</script>"), 
        mealBACdiffChartHtml,
        jsMealBADiffCommand
        );    
  }
  
  
  /**
   * Reads a whole asset: the buffer is sized with available(), filled by one read, and decoded
   * with the platform default charset. On IOException it prints the stack trace and returns "", so
   * callers get an empty page instead of an exception.
   */
  private String getPureHtml(String assetfiileName){
    AssetManager assetManager = ctx.getAssets();    
    InputStream in = null;
    String result = "";
    byte[] buffer;        
    try {
      in = assetManager.open(assetfiileName);
      int size = in.available();
      buffer = new byte[size];
      in.read(buffer);
      in.close();
      result = new String(buffer);
    } catch (IOException e) {
      e.printStackTrace();
    }          
    return result;
  }
  

  /**
   * Makes one pass over ds, tracking the current day's highest and lowest reading and its meal
   * pairs. When the day changes, it writes one max point, one min point and at most one
   * before/after pair at the previous day's x, then restarts from the current reading. The last
   * day is written after the loop.
   */
  private String[] getBSChartData(ItriDateTime monthStart, ItriDateTime monthEnd, BSStatistics stat){
    StringBuilder MinBScollect = new StringBuilder();
    StringBuilder MaxBScollect = new StringBuilder();
    StringBuilder BScollect = new StringBuilder();
    StringBuilder BAcollect = new StringBuilder();
    
    String[] vstr = new String[4];
    
    double xPot = 0;
    Date preDate = new Date();
    double preXPot = 0;
    
    int B_counter =0;
    Date nowDate = new Date();
    
    BSPair pair = new BSPair();
    
    float y_rounded;
    
    HashMap<Integer, BSPair> meals = new HashMap<Integer, BSPair>();

    int mapIndex=0;
    // These sentinels survive only when ds is empty, and the tail uses them to write no point in
    // that case.
    float preMaxBSValue = -10000;
    float preMinBSValue = 10000;
    int lastRecordIsNew = 0;
    float lastMinThisDay=10000;
    
    pair.BeforeValue = 0;
    pair.AfterValue = 0;
    pair.type = 0;
    // The deprecated Date constructor counts years from 1900, so this is a date in year 3800,
    // later than any reading. The pair search replaces it with any earlier after-meal time.
    pair.AfterTime = new Date(1900, 1, 1);
    pair.BeforeTime = new Date(1900, 1, 1);
    
    
    // Counts points written to the max/min arrays. A count above zero means the next point needs a
    // leading comma.
    int valueRelevantToMonitor = 0;
    
    MinBScollect.append("[");
    MaxBScollect.append("[");
    
    BScollect.append("[");
    BAcollect.append("[");
    for(BloodSugarEntity item : ds){
      preDate = nowDate;
      nowDate = item.getRecordTime();
      xPot = getXposition(monthStart, new ItriDateTime(nowDate));
       
      if(UnitType==1){
    	  // Converts mg/dL to mmol/L with one decimal, e.g. 100 → 100/18×10 = 55.56 → rounds to 56
    	  // → 5.6. Unit 0 keeps the raw value.
    	  y_rounded = Math.round(item.getConsistency()/18f*10)/10f;	
	  }else{
		  y_rounded = item.getConsistency();
	  }
      
      // mapIndex is 0 only on the first pass, because every pass ends with mapIndex++ and meal
      // records set it to 72 or more first. Setting preDate to nowDate forces the same-day branch,
      // so the first reading seeds the day's max and min.
      if(mapIndex == 0){
        preXPot = getXposition(monthStart, new ItriDateTime(nowDate));
        preMaxBSValue = y_rounded;
        preMinBSValue = preMaxBSValue;
        preDate = nowDate;
        xPot =  preXPot;
      }
      
      //preDate == nowDate
      if(nowDate.getYear() == preDate.getYear() && nowDate.getMonth() == preDate.getMonth() && nowDate.getDate() == preDate.getDate()) {
        
        // The same day continues, so the day's range widens. lastRecordIsNew = 1 marks the day as
        // still open, so it must be written after the loop.
        if(y_rounded > preMaxBSValue)
          preMaxBSValue = y_rounded;
        
        if(y_rounded < preMinBSValue)
          preMinBSValue = y_rounded;
        
        lastMinThisDay = preMinBSValue;
        
        lastRecordIsNew = 1;        
      }
      else {//preDate != nowDate
        
        // A new day starts, so the previous day is written at preXPot, the x of the previous
        // record, before any state is reset.
        if(valueRelevantToMonitor> 0) {
          MaxBScollect.append(",");
          MinBScollect.append(",");
        }
        
        MaxBScollect.append("[" + Double.toString(preXPot) + "," + Float.toString(preMaxBSValue) + ",' '" + "]");
        MinBScollect.append("[" + Double.toString(preXPot) + "," + Float.toString(lastMinThisDay) + ",' '" + "]");

        valueRelevantToMonitor++;
        int arrayItemCount = nowDate.getDay();
        
        pair.BeforeValue = 0;
        pair.AfterValue = 0;
        pair.type = 0;
        pair.AfterTime = new Date(1900, 1, 1);
        pair.BeforeTime = new Date(1900, 1, 1);
        
        // Among complete pairs, where both values are non-zero and a reading of 0 counts as
        // missing, this keeps the one with the earliest after-meal time. At most one pair per day
        // reaches the meal chart.
        for(BSPair v : meals.values()) {
          if(v.BeforeValue != 0 && v.AfterValue != 0) {
            if(v.AfterTime.before(pair.AfterTime)){
              pair = v;
            }
          }
        }
        
        if(pair.BeforeValue != 0 && pair.AfterValue != 0 ){
          
          if(B_counter > 0) {
            BScollect.append(",");
            BAcollect.append(",");
          }
          
          String fillColor = "";
          // Green fill marks a value that fell after the meal; otherwise the colour string stays
          // empty.
          if(pair.BeforeValue > pair.AfterValue)
          {
            fillColor = "#10FF10";
          }
          BScollect.append("[" + Double.toString(preXPot) + "," + Float.toString(pair.BeforeValue) + ",'" + fillColor + "']");
          BAcollect.append("[" + Double.toString(preXPot) + "," + Float.toString(pair.AfterValue) + ",'" + fillColor + "']");
          B_counter++;         
        }
        // The current reading belongs to the new day, so the meal map and extremes restart from
        // it.
        meals.clear();
        preMaxBSValue =y_rounded;
        lastMinThisDay = preMaxBSValue;
        preMinBSValue = lastMinThisDay;
        lastRecordIsNew = 0;
      }
      
      
      //value relevant to Meal
      if(  item.getTypeId() == 72 ||
          item.getTypeId() == 74 || 
          item.getTypeId() == 76 || 
          item.getTypeId() == 78 ||
           item.getTypeId() == 73 || 
           item.getTypeId() == 75 ||
           item.getTypeId() == 77 ||
           item.getTypeId() == 79 ) {
        
        // Before-meal codes 72, 74, 76 and 78 key themselves, and after-meal codes 73, 75, 77 and
        // 79 map to code − 1, so both halves of one meal share one BSPair. A later reading of the
        // same half overwrites the earlier one.
        if(  item.getTypeId() == 72 ||
            item.getTypeId() == 74 ||
            item.getTypeId() == 76 ||
             item.getTypeId() == 78)
          mapIndex  = item.getTypeId();
        else if(  item.getTypeId() == 73 ||
                 item.getTypeId() == 75 ||
                 item.getTypeId() == 77 ||
                 item.getTypeId() == 79)
          mapIndex = item.getTypeId()-1;
        
        if(meals.containsKey(mapIndex)) {
          BSPair other = meals.get(mapIndex);
          if(mapIndex ==  item.getTypeId()) {
            other.BeforeTime = nowDate;
            other.BeforeValue = y_rounded;
          }
          else {
            other.AfterTime = nowDate;
            other.AfterValue = y_rounded;
          }
          meals.remove(mapIndex);
          meals.put(mapIndex, other);
        }
        else {
          BSPair other = new BSPair();
          other.type = mapIndex;
          if(mapIndex ==  item.getTypeId()) {            
            other.BeforeTime = nowDate;
            other.BeforeValue = y_rounded;
          }
          else {
            other.AfterTime = nowDate;
            other.AfterValue = y_rounded;
          }
          
          meals.put(mapIndex, other);
        }
      }
      
      
      mapIndex++;
      
      // Saved so the next day change can write this day's points at its x.
      preXPot = xPot;
    }
    
    
    // The final day had two or more readings, or held the only reading. Unlike the in-loop search,
    // this pair search starts from the epoch and keeps the complete pair with the latest
    // after-meal time.
    if(lastRecordIsNew == 1){
      if(valueRelevantToMonitor> 0) {
        MaxBScollect.append(",");
        MinBScollect.append(",");
      }
      
      MaxBScollect.append("[" + Double.toString(xPot) + "," + Float.toString(preMaxBSValue) + ",' '" + "]");
      MinBScollect.append("[" + Double.toString(xPot) + "," + Float.toString(preMinBSValue) + ",' '" + "]");
      
      pair = new BSPair();
      pair.AfterTime = new Date(0);
      
      for(BSPair v : meals.values()) {
        if( v.BeforeValue != 0 &&
            v.AfterValue != 0 &&
            v.AfterTime.getTime() > pair.AfterTime.getTime()) {
          
          pair = v;
          
        }
      }
      
      
      if(pair.BeforeValue != 0 && pair.AfterValue != 0 ){

        if(B_counter > 0) {
          BScollect.append(",");
          BAcollect.append(",");
        }
        
        String fillColor = "";
        if(pair.BeforeValue > pair.AfterValue)
        {
          fillColor = "#10FF10";
        }
        BScollect.append("[" + Double.toString(xPot) + "," + Float.toString(pair.BeforeValue) + ",'" + fillColor + "']");
        BAcollect.append("[" + Double.toString(xPot) + "," + Float.toString(pair.AfterValue) + ",'" + fillColor + "']");
      }
      
    } else {
      // The last reading opened a day on its own, so its max and min are the same value and
      // preMaxBSValue serves for both. One reading cannot complete a meal pair, so no meal point
      // is written. With an empty ds the sentinels remain and the result is "[[],[]]".
      if(valueRelevantToMonitor > 0) {
        MaxBScollect.append(",");
        MinBScollect.append(",");
      }
      
      if(preMaxBSValue != -10000)
        MaxBScollect.append("[" + Double.toString(xPot) + "," + Float.toString(preMaxBSValue) + ",' '" + "]");
      
      if(preMinBSValue != 10000)
        MinBScollect.append("[" + Double.toString(xPot) + "," + Float.toString(preMaxBSValue) + ",' '" + "]");
      
      
    }
    
    MinBScollect.append("]");
    MaxBScollect.append("]");
    BScollect.append("]");
    BAcollect.append("]");
    
    // Example in mg/dL: 110 (type 72) and 150 (type 73) on day 0, then 95 on day 1. This gives
    // vstr[0] = "[[[0.0,150.0,' '],[1.0,95.0,' ']],[[0.0,110.0,' '],[1.0,95.0,' ']]]" and vstr[1]
    // = "[[[0.0,110.0,'']],[[0.0,150.0,'']]]", with no green because the value rose.
    vstr[0] = "[" +MaxBScollect.toString() + "," + MinBScollect.toString() + "]";
    
    vstr[1] = "[" +BScollect.toString() + "," + BAcollect.toString() + "]";
    
    return vstr;
  }
  
  
  /**
   * Counts whole 24-hour periods from start, so it matches calendar days when start falls at
   * midnight. Example: 3240 minutes → 2.25 → 2.0.
   */
  private double getXposition(ItriDateTime start, ItriDateTime compareDt){
    
    long compareDt_min= ItriDateTimeUtil.diffMinutes(
        start.getJavaDate(), compareDt.getJavaDate());
    // 1440 minutes per day
    double rtn= (double)compareDt_min / 1440.0;
    return Math.floor(rtn);
  }
  
  
  /**
   * Emits one quoted entry per day from monthStart through monthEnd inclusive, many of them empty,
   * so that entry n lines up with x position n from getXposition. If monthStart is already after
   * monthEnd the result is "[]".
   */
  private String getDateLabels(ItriDateTime monthStart, ItriDateTime monthEnd, LabelMode labelMode){
    String labelStr="";
    
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    int rtndays = 0;
    int lastMonth=0;
    while (monthStart.getJavaDate().getTime() <= monthEnd.getJavaDate().getTime()){
      
      if(rtndays > 0)
        sb.append(",");
      
      sb.append("'");
      
      switch(labelMode)
      {
    	case NextDay:
    	  // Only even-indexed days (the first, third, fifth, …) get text; the others stay ''.
    	  if(rtndays%2 == 0)
    	  {
    		//月份改變時顯示月/日
  	        if(monthStart.getMonth()!=lastMonth)
  	        {
  	          sb.append(monthStart.toString("MM/dd"));
  	          lastMonth=monthStart.getMonth();
  	        }
  	        else		        	
  	        	sb.append(monthStart.toString("dd"));
    	  }
    	  break;
        case Day:
        	//月份改變時顯示月/日
          if(monthStart.getMonth()!=lastMonth){
              sb.append(monthStart.toString("MM/dd"));
              lastMonth=monthStart.getMonth();
            }
            else
            {
            	sb.append(monthStart.toString("dd"));
            }            
          break;
        case Week: 
        	// Labels only Sundays, where Date.getDay() returns 0.
        	if(monthStart.getJavaDate().getDay() == 0)
        {
        	//月份改變時顯示月/日
        	if(monthStart.getMonth()!=lastMonth)
        	{
        		sb.append(monthStart.toString("MM/dd"));
        		lastMonth=monthStart.getMonth();
        	}
        	else
        	{
        		sb.append(monthStart.toString("dd"));
        	}
        }
        	
        	
          break;
        case Month:  
          // Labels only the first of each month, always with the month, and leaves lastMonth
          // untouched.
          if(monthStart.getJavaDate().getDate() == 1)
          {
            sb.append(monthStart.toString("MM/dd"));
          }           
          break;          
      }
      
      sb.append("'");
      // Reassigns the local reference; the loop ends once it passes monthEnd.
      monthStart=monthStart.addDays(1);
      
      
      rtndays ++;
    }

    sb.append("]");      
    labelStr = sb.toString();    
    
    return labelStr;
  }
  
  
  private void setScreenSizeToChartStyle(){
    
    chartStyle=chartStyle.replace("@width", wwidth+"");
    chartStyle=chartStyle.replace("@heigh", height+"");
    
  }

}
