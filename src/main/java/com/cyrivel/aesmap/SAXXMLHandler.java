/*
 * Builds a list of Admcamera objects from SAX callbacks. A Table start tag creates a new camera,
 * characters collects the text of the current element, and each child's end tag passes that text
 * to the matching setter, converting id and speedlimit to int. The Table end tag appends the
 * finished camera to the list that getCameras returns.
 */
package com.cyrivel.aesmap;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXXMLHandler extends DefaultHandler {

    private List<Admcamera> Admcameras;
    private Admcamera tempCamera;
    /**
     * Reset at every start tag, so it holds only the text read since the most recent one.
     */
    private String tempVal;

    public SAXXMLHandler(){
        Admcameras = new ArrayList<Admcamera>();
    }
    /**
     * Returns the live list the handler fills, not a copy.
     */
    public List<Admcamera> getCameras(){
        return Admcameras;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        tempVal = "";
        // Only an element named exactly Table starts a new camera; the CD branch takes no action.
        if(qName.equals("Table")) {
            tempCamera = new Admcamera();

        }else if (qName.equals("CD")) {

        }
    }


    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text may come in several pieces, around an entity for example, so each piece is added.
        tempVal = tempVal + new String(ch,start,length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Child elements must sit inside a Table; before the first Table, tempCamera is null.
        if(qName.equalsIgnoreCase("Table")) {
            //add it to the list
            Admcameras.add(tempCamera);
        }else if (qName.equalsIgnoreCase("id")) {
            // parseInt throws NumberFormatException on empty text or on surrounding whitespace
            // such as ' 12'; SAXXMLParser catches it and returns null.
            tempCamera.setID(Integer.parseInt(tempVal));
        }
        else if (qName.equalsIgnoreCase("countrynameabb")) {
            tempCamera.setCountrynameabb(tempVal);
        }
        else if (qName.equalsIgnoreCase("statename")) {
            tempCamera.setStatename(tempVal);
        }
        else if (qName.equalsIgnoreCase("location")) {
            tempCamera.setLocation(tempVal);
        }
        else if (qName.equalsIgnoreCase("ilo")) {
            tempCamera.setilo(tempVal);
        }
        else if (qName.equalsIgnoreCase("ila")) {
            tempCamera.setila(tempVal);
        }
        else if (qName.equalsIgnoreCase("isspeed")) {
            tempCamera.setIsspeed(tempVal);
        }
        else if (qName.equalsIgnoreCase("speedlimit")) {
            tempCamera.setSpeedlimit(Integer.parseInt(tempVal));
        }
        else if (qName.equalsIgnoreCase("camtype")) {
            tempCamera.setcamtype(tempVal);
        }
        else if (qName.equalsIgnoreCase("isinstalled")) {
            tempCamera.setIsinstalled(tempVal);
        }
        else if (qName.equalsIgnoreCase("ibearing")) {
            tempCamera.setibearing(tempVal);
        }
        else if (qName.equalsIgnoreCase("ivariance")) {
            tempCamera.setivariance(tempVal);
        }
  }

}
