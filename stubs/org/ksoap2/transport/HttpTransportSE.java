// Stand-in for ksoap2's HttpTransportSE (ksoap2 is not served by any registry here): posts the
// envelope as SOAP 1.1 over HTTP to the given URL and parses the reply into envelope.bodyIn.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Uses fixed timeouts of 10 s to connect and 20 s to read; unlike ksoap2, no timeout can be passed
 * to a constructor.
 */
public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        // A plain SoapEnvelope fails this cast, unlike in ksoap2.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        byte[] request = env.writeRequest().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request);
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) throw new IOException("HTTP " + code);
            try (InputStream body = in) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                env.readResponse(factory.newDocumentBuilder().parse(body).getDocumentElement());
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("HTTP " + code + ": " + e.getMessage(), e);
            }
        } finally {
            conn.disconnect();
        }
    }
}
