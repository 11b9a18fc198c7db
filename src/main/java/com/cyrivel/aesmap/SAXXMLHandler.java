package com.cyrivel.aesmap;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one Admcamera for each Table element. Each child element's text is written into it when
 * that child closes.
 */
public class SAXXMLHandler extends DefaultHandler {

    private List<Admcamera> Admcameras;
    private Admcamera tempEmp;
    private String tempVal;

    public SAXXMLHandler(){
        Admcameras = new ArrayList<Admcamera>();
    }
    /**
     * Returns the live list, not a copy.
     */
    public List<Admcamera> getEmployees(){
        return Admcameras;
    }


    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {

        // Cleared at every start tag, so an element with no text yields "". For the integer fields
        // below that throws NumberFormatException.
        tempVal = "";
        if(qName.equals("Table")) {
            tempEmp = new Admcamera();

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

        // Child elements must sit inside a Table; before the first Table, tempEmp is null.
        if(qName.equalsIgnoreCase("Table")) {
            //add it to the list
            Admcameras.add(tempEmp);
        }else if (qName.equalsIgnoreCase("id")) {
            // Non-numeric text throws NumberFormatException, which ends the parse.
            tempEmp.setID(Integer.parseInt(tempVal));
        }
        else if (qName.equalsIgnoreCase("countrynameabb")) {
            tempEmp.setCountrynameabb(tempVal);
        }
        else if (qName.equalsIgnoreCase("statename")) {
            tempEmp.setStatename(tempVal);
        }
        else if (qName.equalsIgnoreCase("location")) {
            tempEmp.setLocation(tempVal);
        }
        else if (qName.equalsIgnoreCase("ilo")) {
            tempEmp.setilo(tempVal);
        }
        else if (qName.equalsIgnoreCase("ila")) {
            tempEmp.setila(tempVal);
        }
        else if (qName.equalsIgnoreCase("isspeed")) {
            tempEmp.setIsspeed(tempVal);
        }
        else if (qName.equalsIgnoreCase("speedlimit")) {
            tempEmp.setSpeedlimit(Integer.parseInt(tempVal));
        }
        else if (qName.equalsIgnoreCase("camtype")) {
            tempEmp.setcamtype(tempVal);
        }
        else if (qName.equalsIgnoreCase("isinstalled")) {
            tempEmp.setIsinstalled(tempVal);
        }
        else if (qName.equalsIgnoreCase("ibearing")) {
            tempEmp.setibearing(tempVal);
        }
        else if (qName.equalsIgnoreCase("ivariance")) {
            tempEmp.setivariance(tempVal);
        }
  }

}
