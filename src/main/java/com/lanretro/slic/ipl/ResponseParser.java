/*
 * Parses a response XML text into an insertion-ordered map from the serialNumber attribute of each
 * Entitlement element to that element's full text content. All parsing happens in the constructor,
 * so a malformed text throws SAXException there. The getters only read the map.
 */
package com.lanretro.slic.ipl;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lanretro.xml.XmlUtil;

/**
 * Reads the entitlements of a response: the text of each Entitlement element by
 * its serial number.
 */
public class ResponseParser {

    private final Map<String, String> entitlements = new LinkedHashMap<String, String>();

    public ResponseParser(String xml) throws SAXException, IOException {
        Document document = XmlUtil.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // getElementsByTagName searches the whole document in document order, so Entitlement
        // elements are found at any depth.
        NodeList nodes = document.getElementsByTagName(XmlTags.ENTITLEMENT);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            // A serial number that occurs twice keeps its first position in the map but takes the
            // later text.
            entitlements.put(element.getAttribute(XmlTags.SERIAL_NUMBER_ATTR), element.getTextContent());
        }
    }

    /**
     * Returns the serial numbers that have an entitlement.
     */
    public Set<String> getKeys() {
        return entitlements.keySet();
    }

    /**
     * Returns the entitlement text of a serial number.
     */
    public String getValue(String key) {
        return entitlements.get(key);
    }
}
