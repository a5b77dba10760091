/*
 * Carries a numeric id, a name and an icon string for one food type; the constructor sets all
 * three, and each has a plain getter and setter.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class FoodType {
    /**
     * These fields are package-private, so other classes in this package can also read and write
     * them directly.
     */
    int _foodTypeId;
    String _name;
    String _icon;

    public FoodType(int _foodTypeId, String _name, String _icon) {
        this._foodTypeId = _foodTypeId;
        this._name = _name;
        this._icon = _icon;
    }

    public int getFoodTypeId() {
        return _foodTypeId;
    }

    public void setFoodTypeId(int _foodTypeId) {
        this._foodTypeId = _foodTypeId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getIcon() {
        return _icon;
    }

    public void setIcon(String _icon) {
        this._icon = _icon;
    }
}
