/*
 * Parses an XML stream into Admcamera objects through a SAX reader driven by SAXXMLHandler,
 * returning null instead of throwing when anything fails.
 */
package com.cyrivel.aesmap;

import android.util.Log;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SAXXMLParser {

    /**
     * Returns the cameras in document order, an empty list when no Table occurs, or null after any
     * exception.
     */
    public static List<Admcamera> parse(InputStream in) {
        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            XMLReader xr = saxParser.getXMLReader();
            // do not resolve external entities
            try {
                // An unsupported feature throws; if the first call fails, the second is skipped,
                // and parsing continues either way.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
                // parser does not support these features
            }
            SAXXMLHandler handler = new SAXXMLHandler();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(in));
            return handler.getCameras();

        }catch(Exception e) {
            Log.d("XML","SAXXMLParser: parse() failed");
        }
        return null;
    }
}
