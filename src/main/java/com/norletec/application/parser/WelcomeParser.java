package com.norletec.application.parser;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the welcome enquiry. welcomeFields holds the trimmed cap cells of its first row, in order;
 * welcomeText is the first of them, the greeting ("Welcome NAME. Last login on DATE"). Later rows
 * are ignored.
 */
public class WelcomeParser extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public String welcomeText = "";
    public ArrayList<String> welcomeFields = new ArrayList<>();

    boolean inFirstRow;
    boolean rowSeen;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        if (localName.equals("row") && !rowSeen) {
            inFirstRow = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("cap") && inFirstRow) {
            welcomeFields.add(buffer.toString().trim());
        } else if (localName.equals("row") && inFirstRow) {
            inFirstRow = false;
            rowSeen = true;
            if (welcomeFields.size() > 0) {
                welcomeText = welcomeFields.get(0);
            }
        }
    }
}
