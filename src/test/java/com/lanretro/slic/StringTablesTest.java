/*
 * Checks the names and texts that callers see from SlicException statuses,
 * LicenseValidationResult, CheckoutOptions and this package's XmlUtil, going through their public
 * API only.
 */
package com.lanretro.slic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The hidden string tables give the names, messages and XML that callers see.
 */
class StringTablesTest {

    @Test
    void statusesResultsAndOptionsHaveFittingNames() throws Exception {
        String text = new SlicException(SlicException.SLICSTATUS_BADPARAM, "msg").toString();
        assertTrue(text.startsWith(SlicException.class.getName()), text);
        // toString starts with the class name, names the status and ends with the message.
        assertTrue(text.contains("BADPARAM") && text.endsWith("msg"), text);

        Set<String> names = new HashSet<>();
        // Every public final int field counts as a status: its status string has to be the field
        // name's tail after an underscore, as BADPARAM for SLICSTATUS_BADPARAM, and no two may
        // share one.
        for (Field field : SlicException.class.getFields()) {
            if (field.getType() == int.class && Modifier.isFinal(field.getModifiers())) {
                String name = new SlicException(field.getInt(null)).getStatusString();
                assertTrue(field.getName().endsWith("_" + name), field.getName() + " " + name);
                assertTrue(names.add(name), name);
            }
        }
        // There are 26 distinct names, and an unknown code such as 12345 has to map to a name that
        // none of them has.
        assertEquals(26, names.size());
        assertFalse(names.contains(new SlicException(12345).getStatusString()));

        assertEquals("expired", LicenseValidationResult.EXPIRED.toString());

        CheckoutOptions options = new CheckoutOptions(CheckoutOptions.ALL);
        Set<String> labels = new HashSet<>();
        // Zero, the single bits 1 to 32, ALL and the mix 3 must each get a label of their own.
        for (int option : new int[] {0, 1, 2, 4, 8, 16, 32, CheckoutOptions.ALL, 3}) {
            assertTrue(labels.add(options.getOptionString(option)), "" + option);
        }
    }

    @Test
    void toXmlStringWritesTheElementBack() throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        String xml = "<product version=\"1.0\"><productname>W</productname><feature><seats>5</seats></feature></product>";
        Element element = parse(builder, xml);
        String written = XmlUtil.toXmlString(element, false);
        // The written text, parsed again, has to equal the original element node for node.
        assertTrue(parse(builder, written).isEqualNode(element), written);
        // With true, the signature text is replaced by the masked signature between the signature
        // tags.
        assertTrue(XmlUtil.toXmlString(parse(builder, "<p><signature>s</signature></p>"), true)
                .contains(XmlConstants.SIGNATURE_TAG + XmlConstants.MASKED_SIGNATURE + XmlConstants.SIGNATURE_END_TAG));
    }

    private static Element parse(DocumentBuilder builder, String xml) throws Exception {
        return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }
}
