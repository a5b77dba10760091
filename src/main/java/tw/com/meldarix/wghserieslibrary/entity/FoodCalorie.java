/*
 * Holds one food calorie entry: ids for the food and its type, a name, an amount of units with a
 * unit name, and a calorie value with its unit. It offers plain getters and setters and does no
 * checks or arithmetic.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class FoodCalorie {

    int _foodCalorieId;
    int _foodTypeId;
    String _foodName;
    /**
     * The unit amount and the calorie value are floats, so fractional portions such as 0.5 are
     * kept as given.
     */
    float _unitCount;
    String _unitName;
    float _calorieValue;
    String _calorieUnit;

    /**
     * This is the only constructor, and there is no no-argument form, so every field must be
     * supplied when the entry is created.
     */
    public FoodCalorie(int _foodCalorieId, int _foodTypeId, String _foodName, float _unitCount,
                       String _unitName, float _calorieValue, String _calorieUnit) {

        this._foodCalorieId = _foodCalorieId;
        this._foodTypeId = _foodTypeId;
        this._foodName = _foodName;
        this._unitCount = _unitCount;
        this._unitName = _unitName;
        this._calorieValue = _calorieValue;
        this._calorieUnit = _calorieUnit;
    }

    public int getFoodCalorieId() {
        return _foodCalorieId;
    }

    public void setFoodCalorieId(int _foodCalorieId) {
        this._foodCalorieId = _foodCalorieId;
    }

    public int getFoodTypeId() {
        return _foodTypeId;
    }

    public void setFoodTypeId(int _foodTypeId) {
        this._foodTypeId = _foodTypeId;
    }

    public String getFoodName() {
        return _foodName;
    }

    public void setFoodName(String _foodName) {
        this._foodName = _foodName;
    }

    public float getUnitCount() {
        return _unitCount;
    }

    public void setUnitCount(float _unitCount) {
        this._unitCount = _unitCount;
    }

    public String getUnitName() {
        return _unitName;
    }

    public void setUnitName(String _unitName) {
        this._unitName = _unitName;
    }

    public float getCalorieValue() {
        return _calorieValue;
    }

    public void setCalorieValue(float _calorieValue) {
        this._calorieValue = _calorieValue;
    }

    public String getCalorieUnit() {
        return _calorieUnit;
    }

    public void setCalorieUnit(String _calorieUnit) {
        this._calorieUnit = _calorieUnit;
    }

}
