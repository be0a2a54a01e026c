/*
 * SAX handler that builds a list of NewsBean items from a feed. Text goes into writer between tags
 * and each start tag clears it. endElement copies it into the current bean for title, link,
 * pubDate, description and image; closing item appends the bean to news_array and starts a new
 * one.
 */
package com.norletec.application.wear.handlers;

import com.norletec.application.wear.beans.NewsBean;

import java.io.CharArrayWriter;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsHandler extends DefaultHandler {

    CharArrayWriter writer = new CharArrayWriter();
    public ArrayList<NewsBean> news_array = new ArrayList<NewsBean>();
    private NewsBean news_bean = new NewsBean();


    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        writer.write(ch, start, length);


    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        writer.reset();


    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);



        // These checks ignore nesting, so one of these tags outside any item, such as a feed-level
        // title, also sets the current bean and stays there unless the item overwrites it.
        if (localName.equals("title")) {

            news_bean.setTitle(writer.toString());

        }
        if (localName.equals("link")) {

            news_bean.setLink(writer.toString());

        }

        if (localName.equals("pubDate")) {

            news_bean.setPubDate(writer.toString());

        }
        if (localName.equals("description")) {

            news_bean.setDescription(writer.toString());

        }

        if (localName.equals("image")) {

            news_bean.setImage(writer.toString());

        }



        if (localName.equals("item")) {

                news_array.add(news_bean);
                news_bean = new NewsBean();
            }



    }



}
