/*
 * Runs a SAX parse of a stream into a caller's handler, which receives every parse event. The
 * three checked failure types a parse can raise all come back as XmlParseException, with the
 * original as its cause.
 */
package com.xiaomi.common;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Feeds an XML document to a SAX handler, with namespaces on so that handlers get local names.
 */
public class XmlParser {

    public static void parse(InputStream in, DefaultHandler handler) throws XmlParseException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // With namespace awareness on, the handler's localName argument is filled in.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(in, handler);
        } catch (ParserConfigurationException e) {
            throw new XmlParseException(e);
        } catch (SAXException e) {
            throw new XmlParseException(e);
        } catch (IOException e) {
            throw new XmlParseException(e);
        }
    }
}
