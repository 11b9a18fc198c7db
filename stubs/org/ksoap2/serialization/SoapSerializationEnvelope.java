// Stand-in for ksoap2's SoapSerializationEnvelope (ksoap2 is not served by any registry here):
// writes the request SoapObject as SOAP 1.1 XML and reads a reply Body back into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;

/**
 * Replies are read into SoapObjects whose leaf properties are plain Strings, where ksoap2 gives
 * SoapPrimitive objects.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services: the request's parameters are written in the method's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public String writeRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        sb.append('<').append(request.name).append(" xmlns=\"").append(request.namespace).append("\">");
        for (int i = 0; i < request.names.size(); i++) {
            String name = request.names.get(i);
            String attr = dotNet ? "" : " xmlns=\"\"";
            Object value = request.values.get(i);
            sb.append('<').append(name).append(attr).append('>')
                    .append(value == null ? "" : escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        sb.append("</").append(request.name).append('>');
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    /** Reads the reply's Body; a Fault becomes an IOException. */
    public void readResponse(Element envelope) throws IOException {
        Element body = firstChild(envelope);
        while (body != null && !"Body".equals(body.getLocalName())) body = next(body);
        Element first = body == null ? null : firstChild(body);
        if (first == null) throw new IOException("SOAP reply without a body");
        // A Fault becomes a plain IOException carrying the fault's text, where ksoap2 throws a
        // SoapFault with faultcode and faultstring.
        if ("Fault".equals(first.getLocalName())) throw new IOException("SOAP fault: " + first.getTextContent());
        bodyIn = read(first);
    }

    private static SoapObject read(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Element c = firstChild(e); c != null; c = next(c)) {
            so.addProperty(c.getLocalName(), firstChild(c) == null ? c.getTextContent() : read(c));
        }
        return so;
    }

    private static Element firstChild(Node n) {
        Node c = n.getFirstChild();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    private static Element next(Node n) {
        Node c = n.getNextSibling();
        while (c != null && c.getNodeType() != Node.ELEMENT_NODE) c = c.getNextSibling();
        return (Element) c;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
