package com.norletec.application.parser;

import com.norletec.application.model.TransactionResult;

import java.io.CharArrayWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the reply to an OFS transaction into one TransactionResult, reachable as result,
 * transactionResult or response. Every element's text is kept by local name, a repeated name
 * keeping its last value, and at the end of the document TransactionResult.fromJson turns them
 * into the result, the same way it reads JsonRowHandler's json. Until then, and when the parse
 * stops early, the fields hold an empty TransactionResult.
 */
public class ResponseHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    JSONObject json = new JSONObject();

    public TransactionResult result = new TransactionResult();
    public TransactionResult transactionResult = result;
    public TransactionResult response = result;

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
        try {
            json.put(localName, buffer.toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        result = TransactionResult.fromJson(json);
        transactionResult = result;
        response = result;
    }
}
