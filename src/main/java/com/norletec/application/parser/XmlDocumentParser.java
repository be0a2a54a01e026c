package com.norletec.application.parser;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Parses a reply into a DOM Document. Whitespace between elements is kept as text nodes, so in
 * a window each field name node is followed by its value two nodes later. External entities are
 * neither loaded nor expanded.
 */
public class XmlDocumentParser {

    public Document parse(InputStream stream) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
            // Android's own builder knows neither feature; it never loads external entities.
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(stream);
    }
}
