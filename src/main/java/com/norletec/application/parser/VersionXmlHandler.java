/*
 * SAX callbacks share one character buffer: each start tag clears it, text chunks are appended to
 * it, and the end of an apiUrl element stores its trimmed contents in apiUrl, so a later apiUrl
 * element replaces an earlier one.
 */
package com.norletec.application.parser;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the version file. apiUrl takes the text of the apiUrl element and stays "" without one.
 */
public class VersionXmlHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public String apiUrl = "";

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // The parser may split one text run over several calls; appending joins them into one
        // value.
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
        if (localName.equals("apiUrl")) {
            apiUrl = buffer.toString().trim();
        }
    }
}
