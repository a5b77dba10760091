/*
 * Holder for one sport class: a string id, a name and an integer order, set in the constructor and
 * replaceable through setters.
 */
package tw.com.meldarix.wghserieslibrary.entity;

public class SportClass {
    String _classId;
    String _className;
    /**
     * The order is only stored; nothing in this class sorts by it or checks it for duplicates.
     */
    int _classOrder;

    public SportClass(String classId, String className, int classOrder){
        _classId = classId;
        _className = className;
        _classOrder = classOrder;
    }

    public String getClassId() {
        return _classId;
    }

    public void setClassId(String classId) {
        this._classId = classId;
    }

    public String getClassName() {
        return _className;
    }

    public void setClassName(String className) {
        this._className = className;
    }

    public int getClassOrder() {
        return _classOrder;
    }

    public void setClassOrder(int classOrder) {
        this._classOrder = classOrder;
    }
}
