package com.norletec.application.parser;

import com.norletec.application.model.LoginResponse;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a login reply, or the reply of the terms workflow routine, into one LoginResponse,
 * reachable as result, response or loginResponse. The elements read are status ("1" when
 * accepted), profile (the user's profile, e.g. "Retail Full", or "terms and conditions page"),
 * termsMode ("EVERY.LOGIN" when the terms must be accepted), userName, companyId, sessionId and
 * customerId; the others are ignored.
 */
public class LoginXmlHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();

    public LoginResponse result = new LoginResponse();
    public LoginResponse response = result;
    public LoginResponse loginResponse = result;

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
        String text = buffer.toString().trim();
        if (localName.equals("status")) {
            result.setStatus(text);
        } else if (localName.equals("profile")) {
            result.setProfile(text);
        } else if (localName.equals("termsMode")) {
            result.setTermsMode(text);
        } else if (localName.equals("userName")) {
            result.setUserName(text);
        } else if (localName.equals("companyId")) {
            result.setCompanyId(text);
        } else if (localName.equals("sessionId")) {
            result.setSessionId(text);
        } else if (localName.equals("customerId")) {
            result.setCustomerId(text);
        }
    }
}
