// Stand-in for org.ksoap2.serialization.PropertyInfo (kSOAP2, not served): one named request
// parameter.
package org.ksoap2.serialization;

public class PropertyInfo {
    public static final Class STRING_CLASS = String.class;
    public static final Class INTEGER_CLASS = Integer.class;

    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Kept for the callers; the value's own class decides how it is written. */
    public void setType(Object type) {
        this.type = type;
    }
}
