// Stand-in for org.ksoap2.serialization.Marshal (kSOAP2, not served): writes values of one type
// into request text once registered with an envelope.
package org.ksoap2.serialization;

/**
 * No readInstance, unlike kSOAP2's Marshal.
 */
public interface Marshal {
    void register(SoapSerializationEnvelope envelope);

    /** The element text for value, or null when value is not of this marshal's type. */
    String writeInstance(Object value);
}
