package com.norletec.application.parser;

import com.norletec.application.model.NewsItem;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the bank's RSS feed into items, one NewsItem per item element: title, link, pubDate (the
 * date), description and image (the image link). Elements outside an item, such as the channel
 * title, are ignored. An item whose link is not one of the bank's getcontent.aspx pages is an
 * external link, which the lists open in the browser instead of the news screen.
 */
public class NewsFeedHandler extends DefaultHandler {
    CharArrayWriter buffer = new CharArrayWriter();
    public ArrayList<NewsItem> items = new ArrayList<>();

    boolean inItem;
    String title, link, date, description, imageLink;

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        buffer.write(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        buffer.reset();
        if (localName.equals("item")) {
            inItem = true;
            title = link = date = description = imageLink = "";
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (!inItem) {
            return;
        }
        String text = buffer.toString().trim();
        if (localName.equals("title")) {
            title = text;
        } else if (localName.equals("link")) {
            link = text;
        } else if (localName.equals("pubDate")) {
            date = text;
        } else if (localName.equals("description")) {
            description = text;
        } else if (localName.equals("image")) {
            imageLink = text;
        } else if (localName.equals("item")) {
            inItem = false;
            NewsItem item = new NewsItem();
            item.setTitle(title);
            item.setLink(link);
            item.setDate(date);
            item.setDescription(description);
            item.setImageLink(imageLink);
            item.setExternalLink(!link.contains("getcontent.aspx"));
            items.add(item);
        }
    }
}
