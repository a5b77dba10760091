/*
 * Adds a call overload taking a Context to the ECG transport; it ignores the Context and performs
 * the inherited call(soapAction, envelope).
 */
package com.meldarix.temperature.utility;

import android.content.Context;

import com.meldarix.ecgbox.utility.ECG_HttpTransportGolden;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * kSOAP transport of the thermometer module: the app's transport, called with the caller's Context.
 */
public class Temperature_HttpTransportGolden extends ECG_HttpTransportGolden {
    public Temperature_HttpTransportGolden(String url) {
        super(url);
    }

    public void call(Context context, String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        // Exceptions from the inherited call reach the caller unchanged.
        call(soapAction, envelope);
    }
}
