/*
 * A mutable holder with getters and setters that store and return values unchanged, with no
 * checks. It is Serializable so it can be carried inside CandidateDailyFoodInfoEntity.
 */
package tw.com.lanritro.dataaccesses.entities;

import java.io.Serializable;

/**
 * One food of a meal record (a DailyFoodInfo row).
 */
public class DailyFoodInfoEntity implements Serializable {
	/**
	 * Fixed, so serialized copies stay readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 until set_id is called, as int fields start at 0.
	 */
	private int _id;
	private int FoodNo;
	private int MealRecordId;
	private int user;
	/**
	 * Kept as text; nothing here checks its format.
	 */
	private String MealTime;
	private String MealName;
	private float MealUnitValue;
	private String MealUnit;
	private float MealCal;
	/**
	 * A float, so fractional amounts such as 0.5 can be held.
	 */
	private float MealQuantity;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getFoodNo() {
		return FoodNo;
	}

	public void setFoodNo(int foodNo) {
		FoodNo = foodNo;
	}

	public int getMealRecordId() {
		return MealRecordId;
	}

	public void setMealRecordId(int mealRecordId) {
		MealRecordId = mealRecordId;
	}

	public int getUser() {
		return user;
	}

	public void setUser(int user) {
		this.user = user;
	}

	public String getMealTime() {
		return MealTime;
	}

	public void setMealTime(String mealTime) {
		MealTime = mealTime;
	}

	public String getMealName() {
		return MealName;
	}

	public void setMealName(String mealName) {
		MealName = mealName;
	}

	public float getMealUnitValue() {
		return MealUnitValue;
	}

	public void setMealUnitValue(float mealUnitValue) {
		MealUnitValue = mealUnitValue;
	}

	public String getMealUnit() {
		return MealUnit;
	}

	public void setMealUnit(String mealUnit) {
		MealUnit = mealUnit;
	}

	public float getMealCal() {
		return MealCal;
	}

	public void setMealCal(float mealCal) {
		MealCal = mealCal;
	}

	public float getMealQuantity() {
		return MealQuantity;
	}

	public void setMealQuantity(float mealQuantity) {
		MealQuantity = mealQuantity;
	}
}
