/*
 * Supplies namespace-aware DOM document builders, as ResponseParser uses for parsing. Each call
 * makes a new factory and builder, so callers never share a builder.
 */
package com.lanretro.xml;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * XML helpers shared by the packages of this library.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Creates a namespace aware DOM document builder.
     */
    public static DocumentBuilder newDocumentBuilder() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            // ParserConfigurationException is rethrown unchecked, so callers declare nothing for
            // it.
            throw new IllegalStateException(e);
        }
    }
}
