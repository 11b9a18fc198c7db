// Stand-in for the AES web service (a server that can't be had here): a small HTTP server on
// 127.0.0.1 answering the SOAP 1.1 calls that funcCommon makes (getaeslocxml, getaesspeedxml,
// getaestrafficxml, getaesspeedxmldraft, getaestrafficxmldraft) from a camera data file. The file
// is a DataSet: Table rows with type (speed or traffic), id, state, location, speed, ila, ilo, ver
// and isconfirm. A speed or traffic call whose sversion equals that type's version (the ver of
// its first row) gets an empty table; the draft calls give the rows whose isconfirm is not Y.
// Run alone: java aesservice.AesWebService PORT DATAFILE
package aesservice;

import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class AesWebService {

    private static final String[] FIELDS = {"id", "state", "location", "speed", "ila", "ilo", "ver", "isconfirm"};

    private final HttpServer server;
    private final List<Element> rows = new ArrayList<Element>();

    private AesWebService(int port, File dataFile) throws Exception {
        NodeList tables = parse(dataFile).getElementsByTagName("Table");
        for (int i = 0; i < tables.getLength(); i++) rows.add((Element) tables.item(i));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] reply;
            int code = 200;
            try {
                Document request = parseBytes(exchange.getRequestBody().readAllBytes());
                reply = answer(request).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                code = 500;
                reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(code, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public static AesWebService start(int port, File dataFile) throws Exception {
        return new AesWebService(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    private String answer(Document request) throws IOException {
        Element body = (Element) request.getElementsByTagNameNS("*", "Body").item(0);
        Element call = null;
        for (org.w3c.dom.Node n = body.getFirstChild(); n != null && call == null; n = n.getNextSibling()) {
            if (n instanceof Element) call = (Element) n;
        }
        if (call == null) throw new IOException("no call in the request");
        String method = call.getLocalName();
        NodeList v = call.getElementsByTagNameNS("*", "sversion");
        String sversion = v.getLength() > 0 ? v.item(0).getTextContent() : null;

        String type = method.contains("speed") ? "speed" : method.contains("traffic") ? "traffic" : null;
        if (type == null && !method.equals("getaeslocxml")) throw new IOException("unknown call " + method);
        boolean draft = method.endsWith("draft");
        List<Element> picked = new ArrayList<Element>();
        for (Element row : rows) {
            if (type != null && !type.equals(text(row, "type"))) continue;
            if (draft && "Y".equals(text(row, "isconfirm"))) continue;
            picked.add(row);
        }
        if (type != null && !draft && !picked.isEmpty() && text(picked.get(0), "ver").equals(sversion)) {
            picked.clear();
        }
        StringBuilder data = new StringBuilder("<NewDataSet>");
        for (Element row : picked) {
            data.append("<Table>");
            for (String f : FIELDS) data.append('<').append(f).append('>').append(escape(text(row, f))).append("</").append(f).append('>');
            data.append("</Table>");
        }
        data.append("</NewDataSet>");
        return envelope("<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + escape(data.toString()) + "</" + method + "Result></" + method + "Response>");
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String text(Element row, String tag) {
        NodeList n = row.getElementsByTagName(tag);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Document parse(File f) throws Exception {
        return builder().parse(f);
    }

    private static Document parseBytes(byte[] b) throws Exception {
        return builder().parse(new java.io.ByteArrayInputStream(b));
    }

    private static javax.xml.parsers.DocumentBuilder builder() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }
}
