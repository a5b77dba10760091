// Stand-in for org.ksoap2.serialization.MarshalDate (kSOAP2, not served): writes java.util.Date
// as xsd:dateTime (local time with its UTC offset, e.g. 2024-05-01T07:30:00.000+08:00).
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MarshalDate implements Marshal {
    @Override
    public void register(SoapSerializationEnvelope envelope) {
        envelope.marshals.add(this);
    }

    @Override
    public String writeInstance(Object value) {
        if (!(value instanceof Date))
            return null;
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format((Date) value);
    }
}
