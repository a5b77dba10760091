/*
 * Groups one meal's calorie record: a record id, a meal id, a heat value, eleven more double
 * amounts and a feedback string. All fields are public and there are no accessors, so callers read
 * and change them directly.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class MealCalorieData {
    public int _CalorieId;
    public int _MealId;
    public double _Heat;
    public double _MainFood;
    public double _ProteinLow;
    public double _ProteinMid;
    public double _ProteinHigh;
    public double _Sugar;
    public double _Fruits;
    public double _Vegetables;
    public double _Oil;
    public double _MilkLow;
    public double _MilkFull;
    public double _MilkSkim;
    public String _Feedback;

    /**
     * Arguments are copied one-to-one in declaration order. Because twelve doubles sit next to
     * each other, passing two of them in the wrong order still compiles without error.
     */
    public MealCalorieData(
            int mCalorieId,
            int mMealId,
            double mHeat,
            double mMainFood,
            double mProteinLow,
            double mProteinMid,
            double mProteinHigh,
            double mSugar,
            double mFruits,
            double mVegetables,
            double mOil,
            double mMilkLow,
            double mMilkFull,
            double mMilkSkim,
            String mFeedback
    ) {
        this._CalorieId = mCalorieId;
        this._MealId = mMealId;
        this._Heat = mHeat;
        this._MainFood = mMainFood;
        this._ProteinLow = mProteinLow;
        this._ProteinMid = mProteinMid;
        this._ProteinHigh = mProteinHigh;
        this._Sugar = mSugar;
        this._Fruits = mFruits;
        this._Vegetables = mVegetables;
        this._Oil = mOil;
        this._MilkLow = mMilkLow;
        this._MilkFull = mMilkFull;
        this._MilkSkim = mMilkSkim;
        this._Feedback = mFeedback;
    }

}
