/*
 * Binds a list of food records to rows of food_layout and keeps a meal selection in step with
 * them, reading and writing it through the hosting MealFoodDataBaseActivity. getView fills in each
 * food's name and calories, and where the activity reports a food as already chosen it shows the
 * portion box and multiplies the calories by the stored quantity. The shared click listener
 * toggles favorites in the database and adds foods to or drops them from the activity's candidate
 * map. MyFocusChangeListener writes edited portions back into that map when a portion box gains or
 * loses focus. The context passed in must be that activity, because each selection step casts to
 * it.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tianruihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.lanritro.MealFoodDataBaseActivity;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;

public class MealFoodDataBaseAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<FoodDataEntity> foodList;
	/**
	 * Set by isFmode. When true the favorite button gets the click listener and stays visible even
	 * for non-favorites; when false it is unclickable and non-favorites are hidden.
	 */
	private boolean isPush = false;
	/**
	 * Orientation is read once, at construction. Only landscape rows get the position-based
	 * backgrounds from setBackground, and a later rotation is not seen unless a new adapter is
	 * built.
	 */
	private int orient;
	/**
	 * Last portion box whose focus changed, kept so closeEditFocus can hide the keyboard and clear
	 * focus on it.
	 */
	private EditText lastFocusEditText = null;
	/**
	 * Shared field reassigned on every getView call. The click and focus handlers use the holder
	 * stored in a view tag or passed to them, not this field.
	 */
	ViewHolder holder = null;
	
	public MealFoodDataBaseAdapter(Context context,ArrayList<FoodDataEntity> mainlist){
		mContext=context;
		this.foodList=mainlist;
		orient = this.mContext.getResources().getConfiguration().orientation;
	}

	@Override
	public int getCount() {
		return foodList.size();
	}

	@Override
	public FoodDataEntity getItem(int position) {
		return foodList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Rows are recycled: a ViewHolder is stored as the tag only when a new row is inflated, and
	 * otherwise it is read back from the tag.
	 */
	public View getView(int position, View scellaneousItemsView, ViewGroup parent) {
		holder = new ViewHolder();
		if(scellaneousItemsView==null){	
			scellaneousItemsView = LayoutInflater.from(mContext).inflate(R.layout.food_layout, null);
			holder.btn_favorite = (Button)scellaneousItemsView.findViewById(R.id.btn_favorite);
			holder.btn_save = (Button)scellaneousItemsView.findViewById(R.id.btn_save);
			holder.btn_list = (Button)scellaneousItemsView.findViewById(R.id.btn_list);
			holder.portion = (EditText)scellaneousItemsView.findViewById(R.id.portion);
			holder.favorite=(Button)scellaneousItemsView.findViewById(R.id.favorite);
			holder.checkbox = (Button)scellaneousItemsView.findViewById(com.hbb20.R.id.checkbox);
			holder.foodtype = (TextView)scellaneousItemsView.findViewById(R.id.foodtype);
			holder.foodportion = (TextView)scellaneousItemsView.findViewById(R.id.foodportion);
			holder.cal = (TextView)scellaneousItemsView.findViewById(R.id.cal);
			holder.foodweight = (TextView)scellaneousItemsView.findViewById(R.id.foodweight);
			holder.foodcal = (TextView)scellaneousItemsView.findViewById(R.id.foodcal);			
			holder.food_Multi = (TextView)scellaneousItemsView.findViewById(R.id.food_Multi);	
			scellaneousItemsView.setTag(holder);
		}else
			holder = (ViewHolder) scellaneousItemsView.getTag();
			
			
			if(getItem(position)!=null){
				FoodDataEntity foodDataEntity=getItem(position);	
				holder.foodtype.setText(foodDataEntity.getFoodName());
				holder.foodcal.setText(String.valueOf(foodDataEntity.getCalory()));
				
				// Portion, weight and favorite state are bound only when the activity reports that
				// its selection map exists.
				if((((MealFoodDataBaseActivity)this.mContext).isHashMapExist())){
					if(holder.portion!=null){
						// When ifNewAdded is false the food is treated as already chosen and its
						// quantity is read from getHashMap. For example, 120 calories per portion
						// and a quantity of 1.5 shows 180.0.
						if(!(((MealFoodDataBaseActivity)this.mContext).ifNewAdded(foodDataEntity.getFoodNo()))){
							holder.foodcal.setText(String.valueOf(foodDataEntity.getCalory()*(((MealFoodDataBaseActivity)this.mContext).getHashMap(foodDataEntity.getFoodNo()).getEntity()).getMealQuantity()));
							holder.checkbox.setBackgroundResource(R.drawable.diet_icon08);
							holder.portion.setVisibility(View.VISIBLE);
							holder.food_Multi.setVisibility(View.VISIBLE);
							holder.portion.setText(String.valueOf((((MealFoodDataBaseActivity)this.mContext).getHashMap(foodDataEntity.getFoodNo()).getEntity()).getMealQuantity()));					
							// The listener captures this position and holder, so a later edit
							// updates the right food.
							holder.portion.setOnFocusChangeListener(new MyFocusChangeListener(position,holder));
						}
						else{
							holder.checkbox.setBackgroundResource(R.drawable.diet_icon07);
							holder.portion.setVisibility(View.INVISIBLE);
							holder.food_Multi.setVisibility(View.INVISIBLE);
						}
					}
					// Shows the weight in grams of one portion.
					holder.foodweight.setText("1份" + " = " + String.valueOf(foodDataEntity.getUnitsValue())+"克");
					if(isPush)
						holder.favorite.setOnClickListener(Listerner);		
					else
						holder.favorite.setOnClickListener(null);
					
					if(foodDataEntity.getIsFavorite()==1){
						holder.favorite.setBackgroundResource(R.drawable.diet_icon09);	
						holder.favorite.setVisibility(View.VISIBLE);
					}	
					else{
						holder.favorite.setBackgroundResource(R.drawable.diet_icon09_0);
						if(isPush)
							holder.favorite.setVisibility(View.VISIBLE);
						else
							holder.favorite.setVisibility(View.INVISIBLE);
					}
						
				}
		}
			// The plain tag holds the position the listener uses to index foodList. The holder is
			// stored under the checkbox's own id as key, so onClick can reach the row's portion
			// box and labels.
			holder.favorite.setTag(position);
			holder.checkbox.setTag(position);
			holder.checkbox.setTag(holder.checkbox.getId(), holder);
			holder.checkbox.setOnClickListener(Listerner);

		if(orient == Configuration.ORIENTATION_LANDSCAPE)
			setBackground(getCount(),scellaneousItemsView,position);

		return scellaneousItemsView;
	}
	
	/**
	 * Takes effect on the next getView call, when the favorite buttons are bound again.
	 */
	public void isFmode(boolean ly_favorite){
		isPush=ly_favorite;
	}	
	
	/**
	 * Shared by the favorite and checkbox buttons of every row, which it tells apart by view id;
	 * it finds the row from the Integer position tag. A view without a tag falls back to position
	 * 0.
	 */
	OnClickListener Listerner = new OnClickListener(){
		@Override
		public void onClick(View v) {
			int pos=0;
			if(v.getTag()!=null)
				pos=(Integer)v.getTag();
			
			int id = v.getId();
			if(id == R.id.favorite){
				FoodDataSource FoodDataSetter = new FoodDataSource(mContext);
				// An isFavorite of 0 means not a favorite, so the database record, the in-memory
				// entity and the icon are all switched on. Otherwise all three are switched off
				// and the activity drops the row from its favorite list.
				if(foodList.get(pos).getIsFavorite()==0){
					FoodDataSetter.updateFavoriteFoodDate(foodList.get(pos).getFoodNo(), true);
					foodList.get(pos).setIsFavorite(1);
					v.setBackgroundResource(R.drawable.diet_icon09);	
				}	
				else{
					//寫入資料庫ArrayList刪除取消favorite 和更新前端l_favorite(ListView)API
					FoodDataSetter.updateFavoriteFoodDate(foodList.get(pos).getFoodNo(), false);
					foodList.get(pos).setIsFavorite(0);
					v.setBackgroundResource(R.drawable.diet_icon09_0);
					((MealFoodDataBaseActivity)mContext).removeAndUpdateFavoriteList(pos);
				}		
			}
			else if(id == com.hbb20.R.id.checkbox){
				ViewHolder holder=(ViewHolder)v.getTag(v.getId());
				EditText editText = holder.portion;
				
				// A focus listener is attached here too, because getView attaches one only for
				// foods that are already chosen.
				editText.setOnFocusChangeListener(new MyFocusChangeListener(pos,holder));		
				int foodNo = foodList.get(pos).getFoodNo();
				
				// ifNewAdded true means the food is not yet in the selection map, so the tap
				// selects it with a default portion of 1.0.
				if((((MealFoodDataBaseActivity)mContext).ifNewAdded(foodNo))){
					v.setBackgroundResource(R.drawable.diet_icon08);
					editText.setVisibility(View.VISIBLE);
					holder.food_Multi.setVisibility(View.VISIBLE);
					editText.setText("1.0");	
					
					// -1 marks an entry with no stored id. If the food had an id when it was
					// unchecked earlier, that id is taken back from the delete map, e.g. an id of
					// 42 parked on uncheck comes back here as tag_Id 42.
					int tag_Id = -1;
					if(((MealFoodDataBaseActivity)mContext).isExistKeyforDelete(foodNo)){
						tag_Id = ((MealFoodDataBaseActivity)mContext).getHashMapforDelete(foodNo);
						((MealFoodDataBaseActivity)mContext).removeHashMapforDelete(foodNo);
					}
					DailyFoodInfoEntity foodInfo = transEntity(foodList.get(pos));
					foodInfo.setMealQuantity(1); //預設加選項的Qty＝1
					foodInfo.set_id(tag_Id);
					CandidateDailyFoodInfoEntity candiFoodInfo = transEntity(foodInfo);
					// Selection time in year/month/day form with 24-hour clock time.
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date date = new Date();
					candiFoodInfo.setSelectedTime(format.format(date));
					((MealFoodDataBaseActivity)mContext).insertHashMap(foodNo, candiFoodInfo);
				}
				else{
					// Unchecking resets the calories to one portion and hides the portion box.
					v.setBackgroundResource(R.drawable.diet_icon07);
					editText.setVisibility(View.INVISIBLE);
					holder.food_Multi.setVisibility(View.INVISIBLE);
					holder.foodcal.setText(String.valueOf(foodList.get(pos).getCalory()));
					
					CandidateDailyFoodInfoEntity candiFoodInfo = ((MealFoodDataBaseActivity)mContext).getHashMap(foodNo);
					// An id other than -1 is parked in the delete map before the food leaves the
					// selection map, so checking the food again can reuse that id.
					int _id = candiFoodInfo.getEntity().get_id();
					if(_id != -1){
						((MealFoodDataBaseActivity)mContext).insertHashMapforDelete(foodNo, _id);
					}
					((MealFoodDataBaseActivity)mContext).removeHashMap(foodNo);
				}
			}
		}
	};
	
	/**
	 * Recomputes a row's calories from its portion text each time the box gains or loses focus,
	 * and writes the quantity into the activity's selection map.
	 */
	class MyFocusChangeListener implements OnFocusChangeListener {   
		int mPos;
		ViewHolder mHolder;
		
		MyFocusChangeListener(int pos,ViewHolder holder){
			mPos=pos;
			mHolder=holder;
		}
	    @Override   
	    public void onFocusChange(View v, boolean arg1) {   
	    	lastFocusEditText = (EditText) v;
	    	String input = mHolder.portion.getText().toString();
	    	if(input != null){
		    	Log.i("MealFoodDataBaseActivity","onTextChanged = " + input);
		    	Log.i("MealFoodDataBaseActivity","mPos = " + mPos);
		    	String portion = input.toString();
		    	float caloryPerPortion = foodList.get(mPos).getCalory();
		    	float qty;
		    	int foodNo = foodList.get(mPos).getFoodNo();
		    	// Empty or zero input shows one portion's calories and leaves the map unchanged.
		    	// Text that is not a number is treated like zero.
		    	if(!portion.equals("")){
		    		try{
		    			qty = Float.parseFloat(portion);
		    		}catch(NumberFormatException e){
		    			qty = 0;
		    		}
			    	// For example, a portion of 1.5 at 200 calories per portion shows 300.0, and
			    	// that value is stored as the meal calories.
			    	if((qty != (double) 0) && (qty != (float) 0)){
			    		String calories = String.valueOf(qty * caloryPerPortion);
			    		mHolder.foodcal.setText(calories);
			    		CandidateDailyFoodInfoEntity candiFoodInfo = ((MealFoodDataBaseActivity)mContext).getHashMap(foodNo);
			    		
			    		DailyFoodInfoEntity entity=null;
			    		// An existing entry keeps its entity, including its id, with quantity and
			    		// calories overwritten. Without one, a clone of the food is used, so
			    		// setCalory does not touch the food held in foodList.
			    		if(candiFoodInfo != null){
			    			entity = candiFoodInfo.getEntity();
			    			Log.i("MealFoodDataBaseActivity", "id = " + entity.get_id());
			    			entity.setMealQuantity(Float.valueOf(portion));
			    			entity.setMealCal(Float.valueOf(calories));
			    		}else{
				    		try{
				    			FoodDataEntity tmp = ((FoodDataEntity) foodList.get(mPos).clone());
				    			tmp.setMealQuantity(Float.valueOf(portion));
				    			tmp.setCalory(Float.valueOf(calories));
				    			entity=transEntity(tmp);
				    		}
				    		catch(CloneNotSupportedException e){
				    			e.printStackTrace();
				    		}	
			    		}
				    	// entity stays null only when cloning failed, and then the map is left
				    	// unchanged. Otherwise the entity is wrapped again, flagged as new or
				    	// updated, and stored under foodNo.
				    	if(entity != null)
				    		((MealFoodDataBaseActivity)mContext).insertHashMap(foodNo, transEntity(entity));
			    	}else{
			    		mHolder.foodcal.setText(String.valueOf(caloryPerPortion));
			    	}
		    	}else{
		    		mHolder.foodcal.setText(String.valueOf(caloryPerPortion));
		    	}

	    	}
	    }   
	}  
	
	/**
	 * Caches the subviews of one inflated row, so a recycled row needs no further layout lookups.
	 */
	static class ViewHolder {
		Button favorite;
		Button checkbox;
		EditText portion;
		TextView foodtype;
		TextView foodportion;
		TextView cal;
		TextView foodweight;
		TextView foodcal;
		TextView food_Multi;
		Button btn_favorite;
		Button btn_save;
		Button btn_list;
	}
	
	/**
	 * Copies the fields a meal entry needs from a food record; the quantity copied may be one
	 * chosen earlier. The id is not copied, so callers set it with set_id where needed.
	 */
	public DailyFoodInfoEntity transEntity(FoodDataEntity fd){
		DailyFoodInfoEntity tmp = new DailyFoodInfoEntity();
		tmp.setFoodNo(fd.getFoodNo());
		tmp.setMealName(fd.getFoodName());
		tmp.setMealUnitValue(fd.getUnitsValue());
		tmp.setMealCal(fd.getCalory());
		tmp.setMealQuantity(fd.getMealQuantity()); //可能會有先前選過的饌量和卡路里需求
		return tmp;
	}
	
	/**
	 * Wraps an entry as a candidate with isNeworUpdate set to 1; the selection time is not set
	 * here.
	 */
	public CandidateDailyFoodInfoEntity transEntity(DailyFoodInfoEntity dailyFoodInfoEntiy){
		CandidateDailyFoodInfoEntity tmp = new CandidateDailyFoodInfoEntity();
		tmp.setIsNeworUpdate(1);
		tmp.setEntity(dailyFoodInfoEntiy);
		return tmp;
	}
	
	/**
	 * Clearing focus fires the box's focus listener, so a pending portion edit is written to the
	 * map before the keyboard closes.
	 */
	public void closeEditFocus(){
		if(lastFocusEditText != null){
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(lastFocusEditText.getWindowToken(), 0);
			lastFocusEditText.clearFocus();
		}
	}
	
	/**
	 * A single row gets bg_list. Otherwise the first row gets the top piece, the last row the
	 * bottom piece and the rows between them middle pieces; e.g. size 3 gives top, middle, down. A
	 * size of 0 sets nothing.
	 */
	private void setBackground(int size, View tv, int position) {
		if(size == 1)
			tv.setBackgroundResource(R.drawable.bg_list);
		else if(size == 2){
			if(position == 0)
				tv.setBackgroundResource(R.drawable.bg_list_top);
			else
				tv.setBackgroundResource(R.drawable.bg_list_down);
		}else if(size > 2){
			if(position == 0)
				tv.setBackgroundResource(R.drawable.bg_list_top);
			else if(position == size-1)
				tv.setBackgroundResource(R.drawable.bg_list_down);
			else
				tv.setBackgroundResource(R.drawable.bg_list_middle);
		}
	} 
}
