package com.norletec.application.parser;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply to a secure-message request: status holds the outcome text (for example "Your
 * Message was sent to the branch"), title and message the explanation of a refusal. Each stays ""
 * when its element is missing.
 */
public class MessageXmlHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public String status = "";
    public String title = "";
    public String message = "";

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equals("status")) {
            status = buffer.toString().trim();
        } else if (localName.equals("title")) {
            title = buffer.toString().trim();
        } else if (localName.equals("message")) {
            message = buffer.toString().trim();
        }
    }
}
