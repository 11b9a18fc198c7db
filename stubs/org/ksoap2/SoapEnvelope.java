// Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by any registry here): the SOAP 1.1
// envelope with the request to send and the body read back.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The first element of the reply's Body, as a SoapObject. */
    public Object bodyIn;
    /** The request to send. */
    public Object bodyOut;
    public final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
