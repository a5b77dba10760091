/*
 * Lets the user browse food items by category, by a recent list or by favorites, filter them by
 * name, and send the edited selections back to the screen that launched it. onCreate reads two
 * serialized maps from the launching intent and builds the picker labels: two fixed entries, then
 * the food type names. It then loads the first type's foods into fde and binds them through
 * MealFoodDataBaseAdapter. The picker popup calls back onPostQuery(int), which replaces fde and
 * the adapter, while the search key and the delete button rebuild the adapter from fde, filtered
 * or whole. The public map helpers mutate the same two maps that btn_save returns as
 * dailyDataResult and deleteDataResult.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.ClassNameInfo;
import com.zendarel.utility.MealFoodDataBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.FoodTypeDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;
import tw.com.lanritro.dataaccesses.entities.FoodTypeEntity;
import tw.org.pribeno.n400.android.interfaces.OnePickerPopWindowListener;
import tw.org.pribeno.n400.android.interfaces.Predicate;
import tw.org.pribeno.n400.android.views.OneItemPickerPopupWindow;
import tw.org.pribeno.www.android.utils.ArrayListUtils;

public class MealFoodDataBaseActivity extends Activity implements OnePickerPopWindowListener {

	ListView ls=null;
	MealFoodDataBaseAdapter fa=null;
	/**
	 * Tracks whether the adapter is in favorite mode; flipped by the favorite buttons and reset to
	 * false whenever a new list is picked, since the new adapter starts out of that mode.
	 */
	boolean select=false;
	/**
	 * Picker labels: index 0 is the recent list, 1 is favorites, and any index i of 2 or more maps
	 * to fte.get(i - 2).
	 */
	String[] _strFoodType;
	/**
	 * String form of the last picked index, handed to the popup; it starts at "2", the first food
	 * type, which matches the list loaded in onCreate.
	 */
	String listTemp="2";
	int intListTemp=0;
	TextView myTitleText ;
	TextView textView123 ;
	EditText edt_edittext;
	private int orient;
	ArrayList<FoodTypeEntity> fte=null;
	ArrayList<FoodDataEntity> fde=null;	
	/**
	 * Selection map received as the dailyData extra; it is null when the launching intent lacks
	 * that extra.
	 */
	HashMap<Integer, CandidateDailyFoodInfoEntity> hashmap=null;
	HashMap<Integer, Integer> deletehashmap=null;

	
	/**
	 * Last picked picker index; removeAndUpdateFavoriteList acts only while it is 1.
	 */
	int isMode;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {		    	 		 		    			
	        super.onCreate(savedInstanceState);	        	 
	        // requestWindowFeature must run before setContentView, because Android rejects feature
	        // requests once content has been added.
	        boolean blnTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
           	setContentView(R.layout.mealfooddatabaseactivity);  
           	if(blnTitle){
           		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.food_titlebar);
           	}        
           	myTitleText = (TextView) findViewById(R.id.textView1);
           	orient = this.getResources().getConfiguration().orientation;
           	// In portrait the heading is shown in textView123 and the custom title is hidden; in
           	// landscape the custom title carries the heading instead.
           	if(orient!=Configuration.ORIENTATION_LANDSCAPE){
           		textView123 = (TextView) findViewById(R.id.textView123);
           		textView123.setText(R.string.chinese_dishes);
           		if(myTitleText!=null)
               		myTitleText.setVisibility(View.GONE);
           	}else{
           		if(myTitleText!=null){
           			myTitleText.setVisibility(View.VISIBLE);
           			myTitleText.setText(R.string.chinese_dishes);
           		}
           	}

        	
           	Intent intent=getIntent();
            hashmap = (HashMap<Integer,CandidateDailyFoodInfoEntity>)intent.getSerializableExtra("dailyData");
            deletehashmap= (HashMap<Integer,Integer>)intent.getSerializableExtra("deleteData");

            
            FoodTypeDataSource fds=new FoodTypeDataSource(this);	       
	       	fte= fds.getFoodType();	       	
		     // Two extra slots for the fixed entries; null types are skipped, so trailing slots
		     // stay null. With 3 types the array has length 5 and indexes 2 to 4 hold type names.
		     _strFoodType=new String[fte.size()+2];
	        _strFoodType[0]=getResources().getString(R.string.last_20_data);
	        _strFoodType[1]=getResources().getString(R.string.favorites);
	        int i=2;
	        for(FoodTypeEntity fe :fte){
	        	if(fe!=null){
	        		_strFoodType[i]=fe.getTypeName();
	        		i++;
	        	}
	        }
	       		        
	        FoodDataSource fd=new FoodDataSource(this);	        
	        // Assumes at least one food type; this list corresponds to picker index 2.
	        fde=fd.getFoodDate(fte.get(0).getFoodType());
	                

	        RelativeLayout rl_btnchart=(RelativeLayout)findViewById(R.id.rl_btnchart);
	        rl_btnchart.setOnClickListener(Listener);

	        Button btn_favorite = (Button) findViewById(R.id.btn_favorite);
	        btn_favorite.setOnClickListener(Listener);

	        Button btn_list = (Button) findViewById(R.id.btn_list);
	        btn_list.setOnClickListener(Listener);

	        Button btn_delete = (Button) findViewById(R.id.delete);
	        btn_delete.setOnClickListener(Listener);



	        RelativeLayout rl_btnlist=(RelativeLayout)findViewById(R.id.rl_btnlist);
	        rl_btnlist.setOnClickListener(Listener);

	        Button btn_save = (Button) findViewById(R.id.btn_save);
	        btn_save.setOnClickListener(Listener);

	        EditText edittext=(EditText)findViewById(R.id.editview1);
	        edittext.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER); 


	         
	        ls =(ListView) findViewById(R.id.FoodSelectListView);	        
	        fa=new MealFoodDataBaseAdapter(this,fde);	        
	        ls.setAdapter(fa);	        
	        // Filtering runs from this listener; the listener does not track focus or IME actions.
	        edittext.setOnKeyListener(new myOnKeyListener(this, edittext));
	}
    
    class myOnKeyListener implements View.OnKeyListener {
   	 Context _Context;
   	 EditText _search;
   	 myOnKeyListener(Context context, EditText e) {
   		 _Context = context;
   		 _search = e;
   	 }

   	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent keyEvent) {
			 // Filters on both DPAD_CENTER and ENTER, and returns false in every case so the key
			 // event still gets default handling.
			 if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)||
					 (keyCode == KeyEvent.KEYCODE_ENTER)) {
				   	 
				// Builds a new filtered list and leaves fde untouched, which lets the delete
				// button restore the full list.
				ArrayList<FoodDataEntity> newTest=(ArrayList<FoodDataEntity>) ArrayListUtils.filter(
				             	fde,validfoodName);
					   
					InputMethodManager imm =(InputMethodManager)MealFoodDataBaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(_search.getWindowToken(), 0); //強制隱藏鍵盤 
			         
			         
			         fa=new MealFoodDataBaseAdapter(MealFoodDataBaseActivity.this,newTest);	        
			         ls.setAdapter(fa);
				 return false;
			 }
			 return false;
		 }
   }    	
    
    /**
     * Reads the search text on every call, so the filter always uses whatever is typed at the
     * moment of filtering.
     */
    Predicate<FoodDataEntity> validfoodName = new Predicate<FoodDataEntity>() {
 		public boolean apply(FoodDataEntity fde) {
 			EditText edt_edittext=(EditText)findViewById(R.id.editview1);
 			
 			return (fde.getFoodName().contains(edt_edittext.getText().toString()) 
 					);
 		}
 	};  	
     	
   	
     View.OnClickListener Listener = new Button.OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			edt_edittext=(EditText)findViewById(R.id.editview1);

 			switch(v.getId()){
 			case R.id.btn_favorite://我的最愛
 			case R.id.rl_btnchart:
 				if(fa!=null)
 				{
 					// Toggles favorite mode on the same adapter and sets it on the list again to
 					// force the rows to redraw.
 					if(!select)
 					{
 						fa.isFmode(true);
 							
 						ls.setAdapter(fa);
 						
 						select=true;
 					}
 					else
 					{
 						select=false;
 						fa.isFmode(false);
 						
 						ls.setAdapter(fa);
 					}
 				}
 				break;
 			case R.id.btn_list:
 			case R.id.rl_btnlist:
 				try{
 					LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
 					
 					View vOneItemPickerPopupWindow = inflater.inflate(R.layout.oneitempickerpopupwindow, null);

 					// This activity is passed as the listener, so the chosen index comes back
 					// through onPostQuery(int).
 					OneItemPickerPopupWindow one=new OneItemPickerPopupWindow(MealFoodDataBaseActivity.this,
 							MealFoodDataBaseActivity.this, 
 							v, 
 							vOneItemPickerPopupWindow,_strFoodType,listTemp);				  
							  
 				}catch(InterruptedException e){
 					e.printStackTrace();
 				}
 				
 				break;
 			case R.id.btn_save://儲存
 				
 				// Called before the maps are packed into the result intent and the activity
 				// finishes.
 				fa.closeEditFocus();
 			 	Intent intent = new Intent();                   
 			 	Class cl=null;
 			 	cl=ClassNameInfo.NewOrEditMealRecordClass;
 			 	
 	             // Returns the same map objects received in onCreate, as changed through the
 	             // helper methods below.
 	             intent.putExtra("dailyDataResult", hashmap);
 	             intent.putExtra("deleteDataResult", deletehashmap);
 			 	intent.setClass(MealFoodDataBaseActivity.this,   cl);
 			 	setResult(Activity.RESULT_OK,intent);
 				//儲存後自動回到上一頁
 				MealFoodDataBaseActivity.this.finish();
 				break;
 			// Clears the search text and rebinds the unfiltered fde.
 			case R.id.delete:
 				edt_edittext.setText("");
 				
 				fa=new MealFoodDataBaseAdapter(MealFoodDataBaseActivity.this,fde);	        
				ls.setAdapter(fa);
 				break;
 	
 				
 			}
 		}     
         };

      @Override
      public void onPostQuery(String tableName) {
       }

		@Override
		public void onPostQuery(View v, String tableName) {
		}


		@Override
		public void onPostQuery(int ListTempNumber) {
			select=false;
			listTemp=Integer.toString(ListTempNumber);
			intListTemp=ListTempNumber;
			if(orient!=Configuration.ORIENTATION_LANDSCAPE){
				if(textView123!=null)textView123.setText(_strFoodType[ListTempNumber]);  				
           	}else{
           		if(myTitleText!=null)myTitleText.setText(_strFoodType[ListTempNumber]);	  
           	}
			FoodDataSource fd=new FoodDataSource(this);
			isMode=ListTempNumber;
			// Example: index 2 loads fte.get(0)'s foods, index 1 loads favorites, and index 0
			// loads the 20 most recent items.
			if(ListTempNumber>=2){//食品資訊
				fde=fd.getFoodDate(fte.get((ListTempNumber-2)).getFoodType());
				fa=new MealFoodDataBaseAdapter(MealFoodDataBaseActivity.this,fde);	        
				ls.setAdapter(fa);
			}else if(ListTempNumber==1){//我的最愛
				fde=fd.getFavoriteFoodDate();
				fa=new MealFoodDataBaseAdapter(MealFoodDataBaseActivity.this,fde);	        
					
				ls.setAdapter(fa);
			}else{
				fde=fd.getRecent(20);
				fa=new MealFoodDataBaseAdapter(MealFoodDataBaseActivity.this,fde);	        
					
				ls.setAdapter(fa);
			}
			edt_edittext.setText("");
		}
		
		public boolean isHashMapExist(){
			if(!hashmap.isEmpty() || hashmap != null ){
				return true;
			}else{
				return false;
			}
		}
		
		/**
		 * Returns true when the key is absent from the selection map.
		 */
		public boolean ifNewAdded(int key){//TRUE means newadded
			if(!hashmap.containsKey(key)){
				return true;
			}else{
				return false;
			}
			
		}
		
		/**
		 * Returns null when the key is absent.
		 */
		public CandidateDailyFoodInfoEntity getHashMap(int key){
			if(hashmap.containsKey(key)){
				return  hashmap.get(key);
			}else{
				return  null;
			}
			
		}
		
		public void insertHashMap(int key,CandidateDailyFoodInfoEntity item){
			hashmap.put(key,item);
		}
		
		public void removeHashMap(int key){
			// Integer.valueOf makes this call remove(Object) by key.
			hashmap.remove(Integer.valueOf(key));
		}
		
		public void printallHashMap(){
			
			CandidateDailyFoodInfoEntity item=null;	

			Log.i("MealFoodDataBaseActivity", "hashMap size = "+ hashmap.size());
			for (Iterator it = hashmap.values().iterator(); it.hasNext();){
				
				item= (CandidateDailyFoodInfoEntity) it.next();
				
				Log.i("MealFoodDataBaseActivity", "hashMap collextion food No = "+item.getEntity().getFoodNo()+"food name = "+item.getEntity().getMealName()+
						" food Quantity = "+item.getEntity().getMealQuantity()+" food update = "+item.getIsNeworUpdate()+" food Selected Time = "+item.getSelectedTime());
			}
		}
		
		/**
		 * Only in favorites mode (isMode 1) does this remove the row at position number from the
		 * shown list and refresh the adapter.
		 */
		public void removeAndUpdateFavoriteList(int number){
			if(isMode==1){
				fde.remove(number);
				fa.notifyDataSetChanged(); 
			}
		}
		
		/**
		 * Null-guarded, so it does nothing when no deleteData extra was passed.
		 */
		public void insertHashMapforDelete(int key,int item){
			if(deletehashmap!=null){
			deletehashmap.put(key,item);
			}
		}
		
		public void removeHashMapforDelete(int key){
			
			if(deletehashmap!=null){
			deletehashmap.remove(Integer.valueOf(key));
			}
		}
		
		/**
		 * Returns -1 when the key is absent.
		 */
		public Integer getHashMapforDelete(int key){
			if(deletehashmap.containsKey(key)){
				return  deletehashmap.get(key);
			}else{
				return  -1;
			}
		}
		
		public boolean isExistKeyforDelete(int key){
			if(deletehashmap!=null){
				if(deletehashmap.containsKey(key)){
					return true;
				}else{
					return false;
				}
			}else{
				return false;
			}
		}
  }
