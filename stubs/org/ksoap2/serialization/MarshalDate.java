// Stand-in for org.ksoap2.serialization.MarshalDate (kSOAP2, not served): writes java.util.Date
// as xsd:dateTime in UTC (e.g. 2024-05-01T07:30:00.000Z); the app builds its plan times as UTC
// ("... +0000") and reads them back by position.
package org.ksoap2.serialization;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarshalDate implements Marshal {
    @Override
    public void register(SoapSerializationEnvelope envelope) {
        // Registers for writing only; kSOAP2's MarshalDate also maps xsd:dateTime answers back to
        // Date.
        envelope.marshals.add(this);
    }

    @Override
    public String writeInstance(Object value) {
        if (!(value instanceof Date))
            return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format((Date) value);
    }
}
