/*
 * A mutable holder of one food's nutrients and portion. clone gives a field-by-field copy, which
 * for these primitives and Strings means that changing MealQuantity on the copy leaves the
 * original unchanged.
 */
package tw.com.lanritro.dataaccesses.entities;

/**
 * One food of FoodData, with the unit of its portion and, when picked, its quantity.
 */
public class FoodDataEntity implements Cloneable {
	private int FoodNo;
	private int isOn;
	private String FoodName;
	private int SKindNo;
	private float Calory;
	private float Protein;
	private float Fat;
	private float CHO;
	/**
	 * The same int 1/0 flag that FavoriteInfoEntity carries.
	 */
	private int isFavorite;
	private String Units;
	/**
	 * A float here, while FoodUnitEntity holds UnitsValue as an int.
	 */
	private float UnitsValue;
	/**
	 * Zero until set.
	 */
	private float MealQuantity;

	public int getFoodNo() {
		return FoodNo;
	}

	public void setFoodNo(int foodNo) {
		FoodNo = foodNo;
	}

	public int getIsOn() {
		return isOn;
	}

	public void setIsOn(int isOn) {
		this.isOn = isOn;
	}

	public String getFoodName() {
		return FoodName;
	}

	public void setFoodName(String foodName) {
		FoodName = foodName;
	}

	public int getSKindNo() {
		return SKindNo;
	}

	public void setSKindNo(int sKindNo) {
		SKindNo = sKindNo;
	}

	public float getCalory() {
		return Calory;
	}

	public void setCalory(float calory) {
		Calory = calory;
	}

	public float getProtein() {
		return Protein;
	}

	public void setProtein(float protein) {
		Protein = protein;
	}

	public float getFat() {
		return Fat;
	}

	public void setFat(float fat) {
		Fat = fat;
	}

	public float getCHO() {
		return CHO;
	}

	public void setCHO(float cHO) {
		CHO = cHO;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getUnits() {
		return Units;
	}

	public void setUnits(String units) {
		Units = units;
	}

	public float getUnitsValue() {
		return UnitsValue;
	}

	public void setUnitsValue(float unitsValue) {
		UnitsValue = unitsValue;
	}

	public float getMealQuantity() {
		return MealQuantity;
	}

	public void setMealQuantity(float mealQuantity) {
		MealQuantity = mealQuantity;
	}

	/**
	 * Public so other classes can call it. super.clone copies every field, and
	 * CloneNotSupportedException cannot be thrown because the class implements Cloneable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
