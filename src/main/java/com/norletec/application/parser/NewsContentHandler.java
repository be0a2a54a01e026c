package com.norletec.application.parser;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads one news page: content holds the HTML body. A page that reports an error fills status
 * with its ErrorId (for example "ERR") and message with its ErrorMsg; status stays "" otherwise.
 */
public class NewsContentHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public String content = "";
    public String status = "";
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
        if (localName.equals("content")) {
            content = buffer.toString();
        } else if (localName.equals("ErrorId")) {
            status = buffer.toString().trim();
        } else if (localName.equals("ErrorMsg")) {
            message = buffer.toString();
        }
    }
}
