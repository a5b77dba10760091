// Stand-in for org.ksoap2.serialization.SoapObject (kSOAP2, not served): a named element with
// named properties; a request's parameters, or the children of an answer's <OpResponse>.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo p = new PropertyInfo();
        p.setName(name);
        p.setValue(value);
        return addProperty(p);
    }

    private PropertyInfo find(String name) {
        for (PropertyInfo p : properties)
            if (name.equals(p.name))
                return p;
        return null;
    }

    /** The value of the named property; a RuntimeException when there is none. */
    public Object getProperty(String name) {
        PropertyInfo p = find(name);
        if (p == null)
            throw new RuntimeException("illegal property: " + name);
        return p.value;
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    /** As getPropertyAsString, but "" when the property is missing or null. */
    public String getPropertySafelyAsString(String name) {
        PropertyInfo p = find(name);
        return p == null || p.value == null ? "" : p.value.toString();
    }

    /** The value when it is a plain (text) value, "" when it is a complex or empty element. */
    public Object getPrimitiveProperty(String name) {
        Object v = getProperty(name);
        return v instanceof SoapObject ? "" : v;
    }

    /** The text value, or "" when the property is missing, null, complex or empty. */
    public String getPrimitivePropertySafelyAsString(String name) {
        PropertyInfo p = find(name);
        return p == null || p.value == null || p.value instanceof SoapObject ? "" : p.value.toString();
    }

    @Override
    public String toString() {
        // Always begins with "anyType"; kSOAP2 begins with the object's own name, which is
        // "anyType" only for untyped answer elements.
        StringBuilder sb = new StringBuilder("anyType{");
        for (PropertyInfo p : properties)
            sb.append(p.name).append('=').append(p.value).append("; ");
        return sb.append('}').toString();
    }
}
