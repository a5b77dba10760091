/*
 * Builds a daily meal suggestion page from the member's plan and gender. onCreate registers two
 * receivers and starts GetMemberPlanService. A successful plan reply stores the MemberPlan and
 * starts GetMemberGenderService, and that service's reply sets isMale and then runs
 * CalculateHealthKal and LoadWebView. The calorie target comes from the BMI category, the activity
 * value, the current weight and the exercise calories, and is clamped to 1200–2800. It is used to
 * look up six food category numbers in the database and to fill placeholders in a localized HTML
 * asset. The progress dialog opened at the start closes when the page finishes loading, on a
 * failed plan reply, or in onStop.
 */
package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.service.GetMemberGenderService;
import com.zendarel.service.GetMemberPlanService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MemberPlan;
import tw.com.meldarix.wghserieslibrary.entity.UserInfo;

public class MealSuggest extends Activity 
{	
	public DatabaseHelper dbHelper;
	
	public CommonFunction commonfun = new CommonFunction();
	
	private WebView wvContorl;
	private WebSettings websetting;
	private ProgressDialog progressDialog;
	/**
	 * Set only by a successful plan reply; CalculateHealthKal reads it, so the gender step must
	 * come after the plan step.
	 */
	private MemberPlan mp;
	/**
	 * Defaults to false, and every gender reply other than result "0" sets it back to false before
	 * the page is built.
	 */
	private boolean isMale = false;
	/**
	 * Orientation captured once in onCreate; it chooses which asset folder the HTML's images/
	 * paths are pointed at.
	 */
	int orient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);  
            
		boolean isCustomTitle =requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_suggest);
		
		if(isCustomTitle)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		
		TextView txtTitle = (TextView) findViewById(R.id.textView1);
		if(txtTitle!=null) txtTitle.setText(R.string.strmealsuggest);
		Button btnTitle=(Button)findViewById(R.id.btnTitle);
		if(btnTitle!=null) 
			btnTitle.setVisibility(View.INVISIBLE);
		
		ImageView imageTitle=(ImageView)findViewById(R.id.imgView_title);
		if(imageTitle!=null) 
			imageTitle.setVisibility(View.INVISIBLE);
		
		IntentFilter filter = new IntentFilter(GetMemberPlanService.ServiceName);
		IntentFilter filter2 = new IntentFilter(GetMemberGenderService.ServiceName);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter2.addCategory(Intent.CATEGORY_DEFAULT);
        // Both receivers are registered before the first service starts so no reply is missed;
        // onDestroy unregisters them.
        registerReceiver(onGetMemberPlanService, filter);
        registerReceiver(onGetMemberGenderService, filter2);
        
        orient = this.getResources().getConfiguration().orientation;
        // dbHelper must be set before getMemberPlanService runs, because the reply chain ends in
        // database lookups.
        dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
        
        getMemberPlanService();
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// The spinner is cancelled when the screen is no longer visible, so it is not left showing
		// over a stopped activity.
		if(progressDialog!=null&&progressDialog.isShowing()) progressDialog.cancel();
	}
	
	@Override
    public void onDestroy() 
	{
        unregisterReceiver(onGetMemberPlanService);
        unregisterReceiver(onGetMemberGenderService);
        super.onDestroy();
    }
	
	public void getMemberPlanService()
	{
		// Without connectivity no service starts and no progress dialog appears, so the reply
		// chain never runs and the page stays empty.
		if(commonfun.haveInternet(this, true))
		{
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
			
			Intent intent=new Intent();
			intent.setClass(this, GetMemberPlanService.class);
			startService(intent);
		}
	}
	
	BroadcastReceiver onGetMemberPlanService = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String result = intent.getStringExtra("result");
			// Only "0" carries the plan and continues the chain; "4" and "2" hand off to
			// CommonFunction helpers, and any other code only closes the progress dialog.
			if(result.equals("0"))
			{
				mp = intent.getParcelableExtra("data");
				getMemberGenderService();
			}
			else if(result.equals("4"))
			{
				commonfun.goAndSetMemberPlan(MealSuggest.this, true);
			}
			else if(result.equals("2"))
			{
				commonfun.Logout(MealSuggest.this);
			}
			else if(progressDialog!=null&&progressDialog.isShowing())
			{
				progressDialog.cancel();
			}
		}
	};
	
	public void getMemberGenderService()
	{
		if(commonfun.haveInternet(this, true))
		{
			Intent intent=new Intent();
			intent.setClass(this, GetMemberGenderService.class);
			startService(intent);
		}
		else if(progressDialog!=null&&progressDialog.isShowing())
		{
			progressDialog.cancel();
		}
	}
	
	BroadcastReceiver onGetMemberGenderService = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String result = intent.getExtras().getString("result");
			if(result.equals("0"))
			{
				String isMaleString = intent.getExtras().getString("isMale").toString();
				// Boolean.parseBoolean gives true only for the text "true" (any case), so any
				// other value counts as not male.
				isMale = Boolean.parseBoolean(isMaleString);
			}
			else if(result.equals("4"))
			{
				isMale=false;
			}
			else if(result.equals("2"))
			{
				isMale=false;
			}
			else
			{
				isMale=false;
			}
			
			// Runs after every gender reply, success or not, so the page is still built when the
			// gender is unknown.
			String txtCalPart = CalculateHealthKal(mp);
			LoadWebView(txtCalPart);
		}
	};
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void LoadWebView(String txtCalPart) 
	{
		// The six category numbers are chosen from the calorie string and later fill the
		// ___category1___ to ___category6___ placeholders.
		String[] categoryNoArr = dbHelper.getSixCategoryOfFoodNobyHealthNeedKal(txtCalPart);
		Log.i("MealSuggest", "healthKal = "+txtCalPart);
		
		if(categoryNoArr.length != 0)
		{
			for(int i=0 ; i < categoryNoArr.length ; i++)
			{
				Log.i("MealSuggest", "dealNo"+i+"="+categoryNoArr[i]);
			}
		}
		else
		{
			Log.i("MealSuggest", "Get DB fail");
		}
		
		wvContorl = (WebView) findViewById(R.id.wvmealsuggest);
		
		String htmlfile="";
		
		if(wvContorl!=null)
		{
			wvContorl.setWebViewClient(new MyWebViewClient());
			wvContorl.setWebChromeClient(new WebChromeClient());
			
			websetting = wvContorl.getSettings();
			if(websetting!=null)
			{
				websetting.setDefaultTextEncodingName("utf-8");
				websetting.setBuiltInZoomControls(true);
				websetting.setJavaScriptEnabled(true);
			}
			
			// en-us is the default; the language string resource selects another localized asset
			// when it matches one of the listed codes.
			String fileName="food_en-us.html";
			
			if(getResources().getString(R.string.language).equals("zh-tw"))
				fileName="food_zh-tw.html";
			else if(getResources().getString(R.string.language).equals("zh-cn"))
				fileName="food_zh-cn.html";
			else if(getResources().getString(R.string.language).equals("en-us"))
				fileName="food_en-us.html";
			else if(getResources().getString(R.string.language).equals("th-th"))
				fileName="food_th-th.html";
			
			BufferedReader reader = null;
			
			try 
			{
				reader = new BufferedReader(new InputStreamReader(getAssets().open(fileName), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					// readLine drops line breaks, so the lines are joined without newlines; an
					// IOException keeps whatever text was read before it.
					htmlfile+=line;
				}
			} 
			catch (IOException e) {}
			finally 
			{  
	            if (reader != null) 
	            {  
	                try 
	                {
	                    reader.close();
	                } 
	                catch (IOException e) {}  
	            }  
			}  
			
			// Relative images/ paths are rewritten to absolute asset URLs because the page is
			// loaded from a string with an empty base URL; landscape uses the me_main_big image
			// set.
			if(orient==Configuration.ORIENTATION_LANDSCAPE)
				htmlfile = htmlfile.replaceAll("images/", "file:///android_asset/me_main_big/images/");
			else
				htmlfile = htmlfile.replaceAll("images/", "file:///android_asset/images/");
			htmlfile = htmlfile.replaceAll("___caloriePart___", txtCalPart);
			htmlfile = htmlfile.replaceAll("___category1___", categoryNoArr[0]);
			htmlfile = htmlfile.replaceAll("___category2___", categoryNoArr[1]);
			htmlfile = htmlfile.replaceAll("___category3___", categoryNoArr[2]);
			htmlfile = htmlfile.replaceAll("___category4___", categoryNoArr[3]);
			htmlfile = htmlfile.replaceAll("___category5___", categoryNoArr[4]);
			htmlfile = htmlfile.replaceAll("___category6___", categoryNoArr[5]);
			wvContorl.loadDataWithBaseURL("", htmlfile, "text/html", "utf-8","");
		}
	}

	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link is loaded inside this WebView rather than being passed to another app.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			// On the success path, the page finishing its load is what closes the progress dialog.
			if(progressDialog!=null&&progressDialog.isShowing()) 
				progressDialog.cancel();
		}
	}
	
	protected String CalculateHealthKal(MemberPlan mp) 
	{
		float toweight = mp.getCurWeight();// 現在體重
		int actLevel = mp.getActivity();//每日活動強度
		int walkKal = mp.getReducingCalorie();//每天運動消耗卡洛里
		int tAge =  mp.getAge();
		
		UserInfo loginUserInfo = dbHelper.getLoginUserInfo();
		String toweightStr = String.valueOf(toweight);
		
		// BMI comes from the logged-in user's stored height and the plan's current weight as text;
		// getBmiMessage turns it, with gender and age, into the category text that setDaykal
		// searches.
		double bmistr = NewOrEditMemberPlan.getBMI(dbHelper.getUserHeight(loginUserInfo.getUserName()), toweightStr);
		String healthStr = NewOrEditMemberPlan.getBmiMessage(bmistr, isMale, tAge, MealSuggest.this);

		return setDaykal(healthStr, actLevel, toweight, walkKal);				
	}
	
	/**
	 * The BMI message picks a band by substring match against the weight_under, weight_good,
	 * weight_over and obesity strings. Within a band, dressingVal 60, 70 or 80 picks the
	 * multiplier applied to the weight, and the result is rounded to the nearest hundred. Any
	 * other value, or a message that matches no band, keeps 1200.
	 */
	public String setDaykal(String healthKal, int dressingVal, float toweight, int walkKal) 
	{
		String dayKal = "";
		// 依據BMI調整
		Integer dayneedKal = 1200;
		if(healthKal.contains(getResources().getString(R.string.weight_under)))
		{
			if(dressingVal == 60)
				dayneedKal = Integer.valueOf(Math.round(toweight*35/100)*100);
			else if(dressingVal ==70)
				dayneedKal = Integer.valueOf(Math.round(toweight*40/100)*100);
			else if(dressingVal ==80)
				dayneedKal = Integer.valueOf(Math.round(toweight*45/100)*100);
		}
		else if(healthKal.contains(getResources().getString(R.string.weight_good)))
		{
			if(dressingVal ==60)
				dayneedKal = Integer.valueOf(Math.round(toweight*30/100)*100);
			else if(dressingVal ==70)
				dayneedKal = Integer.valueOf(Math.round(toweight*35/100)*100);
			else if(dressingVal ==80)
				dayneedKal = Integer.valueOf(Math.round(toweight*40/100)*100);
		}
		else if(healthKal.contains(getResources().getString(R.string.weight_over)) || healthKal.contains(getResources().getString(R.string.obesity)))
		{
			if(dressingVal ==60)
				dayneedKal = Integer.valueOf(Math.round(toweight*25/100)*100);
			else if(dressingVal ==70)
				dayneedKal = Integer.valueOf(Math.round(toweight*30/100)*100);
			else if(dressingVal ==80)
				dayneedKal = Integer.valueOf(Math.round(toweight*35/100)*100);
		}
		
		// Example: weight 70, good band, value 70 gives 70*35/100 = 24.5, rounded to 25 and
		// multiplied by 100 for 2500; with walkKal 300 the result becomes 2200.
		if(dayneedKal < 1200)
			dayneedKal = 1200;
		int tmp = dayneedKal;
		Log.d("setDaykal", "dayneedkal="+tmp);
		dayneedKal = tmp-walkKal; //運動款項
		
		// The exercise calories are subtracted after the first floor and the result is clamped
		// again, so the returned target is always between 1200 and 2800.
		if(dayneedKal < 1200)
			dayneedKal = 1200;
		if(dayneedKal>2800)
			dayneedKal = 2800;
		
		dayKal = String.valueOf(dayneedKal);
		
		return dayKal;
	}
}
