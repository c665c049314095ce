package com.aldano.everywhererun.xml;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an attribute of the root element of an XML file.
 */
public class XmlAttributeReader {

    /**
     * True only when the root element carries the attribute with the value "true" (any case).
     */
    public static Boolean readBooleanAttribute(File file, String attribute)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document document = builder.parse(file);
        // A missing attribute reads as false; parseBoolean accepts only "true", ignoring case.
        return Boolean.parseBoolean(document.getDocumentElement().getAttribute(attribute));
    }
}
