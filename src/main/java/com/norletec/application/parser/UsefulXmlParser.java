/*
 * SAX handler that turns the useful-information XML into a list of UsefulCategory objects.
 * startElement clears the text buffer and, for category or item, starts a fresh link list or
 * clears the four item fields; endElement stores trimmed text into those fields, appends a
 * UsefulLink to the current list when an item closes, and wraps that list in a new category when a
 * category closes.
 */
package com.norletec.application.parser;

import com.norletec.application.model.UsefulCategory;
import com.norletec.application.model.UsefulLink;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the useful-information file into categories, in document order. Each category element
 * holds item elements with name, title, url and phone; a missing one is "".
 */
public class UsefulXmlParser extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public ArrayList<UsefulCategory> categories = new ArrayList<>();

    /**
     * Items that appear before the first category go into this initial list, which the first
     * category start replaces, so they are dropped.
     */
    ArrayList<UsefulLink> links = new ArrayList<>();
    String name, title, url, phone;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        if (localName.equals("category")) {
            // A new list is needed because setItems keeps this exact list, so reusing one would
            // make all categories share their items.
            links = new ArrayList<>();
        } else if (localName.equals("item")) {
            name = title = url = phone = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        // For item and category this is only whitespace between child elements, and it is never
        // used.
        String text = buffer.toString().trim();
        if (localName.equals("name")) {
            name = text;
        } else if (localName.equals("title")) {
            title = text;
        } else if (localName.equals("url")) {
            url = text;
        } else if (localName.equals("phone")) {
            phone = text;
        } else if (localName.equals("item")) {
            UsefulLink link = new UsefulLink();
            link.setName(name);
            link.setTitle(title);
            link.setUrl(url);
            link.setPhone(phone);
            links.add(link);
        } else if (localName.equals("category")) {
            UsefulCategory category = new UsefulCategory();
            category.setItems(links);
            categories.add(category);
        }
    }
}
