// Stand-in for org.ksoap2.SoapFault (kSOAP2, not served): what bodyIn holds when the server
// answers with a SOAP Fault, so callers that cast bodyIn to SoapObject fail as they expect.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        // The message is "code: string"; kSOAP2's SoapFault gives faultstring alone from
        // getMessage.
        super(faultcode + ": " + faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
