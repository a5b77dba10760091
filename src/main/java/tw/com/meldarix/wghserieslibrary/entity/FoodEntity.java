/*
 * Holds one food entry as mutable state. The food, calorie, weight and portion values are all kept
 * as strings exactly as they are passed in, and two boolean flags are carried alongside them.
 * Callers read and change each value through its get_/set_ or is_ accessor.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class FoodEntity {
    private String _food;
    private String _cal;
    private String _weight;
    private String _portion;
    //預設為false
    private boolean _favorite =false;
    /**
     * The only constructor assigns both flags, so these initializers matter only as the field
     * defaults before the constructor body runs.
     */
    private boolean _checkbox = false;

    /**
     * Stores the arguments as given, with no parsing or checks, so a null or non-numeric calorie
     * or weight string is kept unchanged.
     */
    public FoodEntity(String food, String cal, String weight, String portion, boolean favorite, boolean checkbox) {
        this._food = food;
        this._cal = cal;
        this._weight = weight;
        this._portion = portion;
        this._favorite = favorite;
        this._checkbox = checkbox;
    }

    public String get_food() {
        return _food;
    }

    public void set_food(String _food) {
        this._food = _food;
    }

    public String get_cal() {
        return _cal;
    }

    public void set_cal(String _cal) {
        this._cal = _cal;
    }

    public String get_weight() {
        return _weight;
    }

    public void set_weight(String _weight) {
        this._weight = _weight;
    }

    public String get_portion() {
        return _portion;
    }

    public void set_portion(String _portion) {
        this._portion = _portion;
    }

    public boolean is_favorite() {
        return _favorite;
    }

    public void set_favorite(boolean _favorite) {
        this._favorite = _favorite;
    }

    public boolean is_checkbox() {
        return _checkbox;
    }

    public void set_checkbox(boolean _checkbox) {
        this._checkbox = _checkbox;
    }
}
