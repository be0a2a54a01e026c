package com.norletec.application.parser;

import com.norletec.application.model.LoginResponse;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a login reply, or the reply of the terms workflow routine, into one LoginResponse,
 * reachable as result, response or loginResponse. The reply elements are status ("1" when
 * accepted), profile (the user's profile, e.g. "Retail Full", or "terms and conditions page"),
 * termsMode ("EVERY.LOGIN" when the terms must be accepted), userName, companyId, sessionId,
 * customerId and customerName. Each getter name the callers use for the same value is filled from
 * its element; a missing element gives "".
 */
public class LoginXmlHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();

    public LoginResponse result = new LoginResponse();
    public LoginResponse response = result;
    public LoginResponse loginResponse = result;

    String status = "", profile = "", termsMode = "", userName = "", companyId = "", sessionId = "",
            customerId = "", customerName = "";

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
            status = text;
        } else if (localName.equals("profile")) {
            profile = text;
        } else if (localName.equals("termsMode")) {
            termsMode = text;
        } else if (localName.equals("userName")) {
            userName = text;
        } else if (localName.equals("companyId")) {
            companyId = text;
        } else if (localName.equals("sessionId")) {
            sessionId = text;
        } else if (localName.equals("customerId")) {
            customerId = text;
        } else if (localName.equals("customerName")) {
            customerName = text;
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        result.setStatus(status);
        result.setStatusCode(status);
        result.setProfile(profile);
        result.setAccountType(profile);
        result.setNextStep(profile);
        result.setTermsMode(termsMode);
        result.setLoginType(termsMode);
        result.setRoutineArgs(termsMode);
        result.setUserName(userName);
        result.setUsername(userName);
        result.setCompanyId(companyId);
        result.setSessionId(sessionId);
        result.setSessionToken(sessionId);
        result.setCustomerId(customerId);
        result.setCustomerName(customerName);
    }
}
