/*
 * SAX handler that pulls the text of content, stylesheet, ErrorId and ErrorMsg elements into
 * public fields that callers read once parsing ends. Each start tag clears the contents buffer,
 * characters appends to it, and endElement copies the buffer into the field named by the closing
 * tag.
 */
package com.norletec.application.wear.handlers;

import java.io.CharArrayWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsDetailsXMLHandler extends DefaultHandler {
	public String content;
	public String style;
	public String ErrorId ="";
	public String ErrorMsg ="";
	
	private CharArrayWriter contents = new CharArrayWriter();

	@Override
	public void startDocument() throws SAXException {
		// content and style are blanked once per document; ErrorId and ErrorMsg are never reset.
		content = "";
		style = "";
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		contents.reset();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Other tags are ignored; a tag that appears twice keeps only its last value.
		if (localName.equals("content")) {
			content = contents.toString();
		} else if (localName.equals("stylesheet")) {
			style = contents.toString();
		} else if (localName.equals("ErrorId")) {
			ErrorId = contents.toString();
		} else if (localName.equals("ErrorMsg")) {
			ErrorMsg = contents.toString();
		} 			
		
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		contents.write(ch, start, length);
	}
}
