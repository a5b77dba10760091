/*
 * Shows a meal's calorie breakdown: onCreate takes the meal id from the launching intent, starts a
 * background service to fetch the detail, and then waits for that service's broadcast. When the
 * broadcast reports "0", the receiver rereads the meal record from the local database and
 * showCalorieDetail turns it into twelve label/value rows for the list. Any other status, or no
 * connection at start, shows a toast and closes the screen. intMealId and dbHelper are assigned in
 * onCreate before the service starts and are shared with the receiver. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SoHappyParameter;
import com.zendarel.service.GetDietCalorieDetailService;

import java.util.ArrayList;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.database.DatabaseHelper;
import tw.com.meldarix.wghserieslibrary.database.DatabaseProvider;
import tw.com.meldarix.wghserieslibrary.entity.MealCalorieData;

public class CalorieDetailActivity extends Activity
{
	/**
	 * Broadcast action the receiver filters on, built from the app name plus a fixed suffix; the
	 * service's completion intent must carry this exact action to reach
	 * onGetDietCalorieDetailService.
	 */
	public static final String GetDietCalorieDetailServiceCode = SoHappyParameter.appName + "_" + "GET_DIET_CALORIE_DETAILSERVICE";
	
	CommonFunction commonfun = new CommonFunction();
	/**
	 * Created only when a fetch actually starts and stays null otherwise, which is why every
	 * cancel below checks for null first.
	 */
	ProgressDialog			progressDialog;
	TextView				tvComment;
	ListView				listView;
	
	/**
	 * Meal id from the "MealId" extra, or -1 when the extra is absent; it is sent to the service
	 * and reused to reload the record once the broadcast arrives.
	 */
	int intMealId;
	
	DatabaseHelper dbHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, and the custom title layout is
		// applied only when the feature was granted.
		boolean isLink = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_history_calorie_detail);
		if(isLink)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		TextView tv = (TextView) findViewById(R.id.textView1);
		if(tv!=null) {
			tv.setText(R.string.meal_history_calorie_detail);					
		}
		
		//隐藏标题栏右侧按键
		Button btnRight=(Button)findViewById(R.id.btnTitle);
		if(btnRight!=null)
		{
			btnRight.setVisibility(View.INVISIBLE);
		}
		ImageView ivRight=(ImageView)findViewById(R.id.imgView_title);
		if(ivRight!=null)
		{
			ivRight.setVisibility(View.INVISIBLE);
		}
		
		//Broadcast
		IntentFilter filter = new IntentFilter(GetDietCalorieDetailServiceCode);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered before the service is started at the end of onCreate, so the completion
		// broadcast cannot arrive before anything is listening.
		registerReceiver(onGetDietCalorieDetailService, filter);
		
		tvComment = (TextView)findViewById(R.id.tvComment);
		listView = (ListView)findViewById(R.id.listView);
		
		//Scale 
		// 取得螢幕密度
		View scrollview = findViewById(R.id.scrollView);
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		float dw = dm.widthPixels / dm.density;
		float dh = dm.heightPixels / dm.density;
		// Screen width minus 115 dp, converted back to pixels; for example, 360 dp at density 2
		// gives (360 - 115) * 2 = 490 px, so the left margin is 61 px and the right margin is 32
		// px.
		double ratio = (dw - 115) * dm.density;
		
		// The cast requires the scroll view's parent to be a RelativeLayout; the existing top and
		// bottom margins are kept.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)scrollview.getLayoutParams();
		lp.setMargins( (int)(ratio / 8), lp.topMargin, (int)(ratio / 15), lp.bottomMargin);
		scrollview.setLayoutParams(lp);
		
		//Fill Content
		Intent intent = getIntent();
		intMealId = intent.getIntExtra("MealId", -1);

		dbHelper = DatabaseProvider.getInstance(this).getDatabaseHelper();
		MealCalorieData mealData = dbHelper.getMealCalorieData(intMealId);
		// Nothing is filled in here, so the list stays empty until the service's broadcast is
		// handled.
		getDietCalorieDetailService(intMealId);
	}
	
	@Override 
	protected void onStop()
	{
		super.onStop();
	
		// Only the dialog is dismissed; the running service is not stopped, and its broadcast can
		// still be handled while the receiver stays registered until onDestroy.
		if(progressDialog!=null && progressDialog.isShowing())
        {
			progressDialog.cancel();
        }		
	}
	
	@Override
	public void onDestroy()
	{
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(onGetDietCalorieDetailService);
		super.onDestroy();
	}
	

	BroadcastReceiver onGetDietCalorieDetailService= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(progressDialog!=null && progressDialog.isShowing())
	        	progressDialog.cancel();
			// The broadcast carries only a status; on "0" the values shown are whatever the
			// database record holds at that moment, not anything sent in the intent.
			String result = intent.getStringExtra("result");
			if(result.equals("0")) 
			{
				MealCalorieData mealData = dbHelper.getMealCalorieData(intMealId);
				showCalorieDetail(mealData);
			}
			else 
			{
				// Any status other than "0" closes the screen right after the toast.
				Toast.makeText(CalorieDetailActivity.this.getApplicationContext(),R.string.network_not_stable, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};
	
	/**
	 * A null record leaves the screen unchanged, and feedback text replaces the comment only when
	 * it is non-null. Each row is {label, value + space + unit}: heat is in kcal, sugar in grams,
	 * and everything else in servings.
	 */
	public void showCalorieDetail(MealCalorieData mealData) {
		if(mealData == null)
			return;
		
		if(mealData._Feedback != null)
			tvComment.setText(mealData._Feedback);
		
		String unitKcal = getString(R.string.kcal);
		String unitServe = getString(R.string.meal_history_calorie_share);
		String unitGram = getString(R.string.gram);
		
		List<String[]> listItems = new ArrayList<String[]>();
		// Row order here is the display order; for example, a _Heat of 450 shows as 450, a space,
		// then the kcal string.
		listItems.add(new String[] {getString(R.string.meal_history_calorie_heat), mealData._Heat + " " + unitKcal});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_mainfood), mealData._MainFood + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinlow), mealData._ProteinLow + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinmid), mealData._ProteinMid + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinhigh), mealData._ProteinHigh + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_sugar), mealData._Sugar + " " + unitGram});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_fruits), mealData._Fruits + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_vegetables), mealData._Vegetables + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_oil), mealData._Oil + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_milklow), mealData._MilkLow + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_milkfull), mealData._MilkFull + " " + unitServe});
		listItems.add(new String[] {getString(R.string.meal_history_calorie_milkskim), mealData._MilkSkim + " " + unitServe});
				
		ListItemAdapter adapter = new ListItemAdapter(this, R.layout.meal_history_calorie_detail_item, listItems);		
		listView.setAdapter(adapter);
	}
	
	public void getDietCalorieDetailService(int dietId) 
	{
		// Without a connection, no dialog is created and the screen closes after the toast.
		if (commonfun.haveInternet(this, true)) 
		{
			// Indeterminate dialog that is dismissed either by the receiver or by onStop.
			progressDialog = ProgressDialog.show(CalorieDetailActivity.this, "", getResources().getString(R.string.processing), true);
			
			Intent intent=new Intent();
			intent.setClass(this, GetDietCalorieDetailService.class);
			// The meal id travels to the service under the key "dietId".
			intent.putExtra("dietId", dietId);
			startService(intent);
		}			
		else
		{
			Toast.makeText(CalorieDetailActivity.this.getApplicationContext(),R.string.network_not_stable, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Keeps its own reference to the row list so getView can read both columns; each array holds
	 * the label at index 0 and the formatted value at index 1.
	 */
	private class ListItemAdapter extends ArrayAdapter
	{
		List<String[]> mListItems	= null;
		int mLayoutResourceID		= 0;
        
		public ListItemAdapter(Context context, int layoutResourceID, List<String[]> listItems)
		{
			super(context, layoutResourceID, listItems);
			
			mLayoutResourceID 	= layoutResourceID;
			mListItems			= listItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View row = null;
			
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			
			// convertView is not reused, so every call inflates a new row from mLayoutResourceID.
			row = inflater.inflate(mLayoutResourceID, null);
			
			TextView tvName		= (TextView) row.findViewById(R.id.tvName);
			TextView tvValue	= (TextView) row.findViewById(R.id.tvValue);
			
			tvName.setText(mListItems.get(position)[0]);
			tvValue.setText(mListItems.get(position)[1]);
			
			return row;
		}
	}
}
