/*
 * Describes one meal type with a begin time and an end time, both kept as strings; the constructor
 * takes only these three values.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class MealLimit {
    int _mealLimitId;
    String _mealType;
    String _beginTime;
    String _endTime;

    /**
     * _mealLimitId is not set here, so it stays 0 until setMealLimitId is called.
     */
    public MealLimit(String _mealType, String _beginTime, String _endTime) {
        this._mealType = _mealType;
        this._beginTime = _beginTime;
        this._endTime = _endTime;
    }

    public int getMealLimitId() {
        return _mealLimitId;
    }

    public void setMealLimitId(int _mealLimitId) {
        this._mealLimitId = _mealLimitId;
    }

    public String getMealType() {
        return _mealType;
    }

    public void setMealType(String _mealType) {
        this._mealType = _mealType;
    }

    /**
     * Times are returned as they were stored; nothing parses them or checks that the begin time
     * comes before the end time.
     */
    public String getBeginTime() {
        return _beginTime;
    }

    public void setBeginTime(String _beginTime) {
        this._beginTime = _beginTime;
    }

    public String getEndTime() {
        return _endTime;
    }

    public void setEndTime(String _endTime) {
        this._endTime = _endTime;
    }
}
