/*
 * Pairs a Drawable with a display name for one meal type; both come from the constructor, can be
 * replaced through setters, and neither is checked for null.
 */
package tw.com.meldarix.wghserieslibrary.entity;

import android.graphics.drawable.Drawable;

public class MealTypeInfo {

	private Drawable mMealTypeImg;
	private String mMealTypeName;

	public MealTypeInfo (Drawable MealTypeImg,String MealTypeName){
		mMealTypeImg = MealTypeImg;
		mMealTypeName = MealTypeName;
	}
	public void setMealTypeImg(Drawable mealTypeImg)
	{this.mMealTypeImg = mealTypeImg;}
	public Drawable getMealTypeImg(){
		return mMealTypeImg;
	}

	public void setMealTypeName(String mealTypeName)
	{this.mMealTypeName = mealTypeName;}
	public String getMealTypeName(){
		return mMealTypeName;
	}
	
}
