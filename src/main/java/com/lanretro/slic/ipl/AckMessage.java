/*
 * Builds a SOAP message whose body holds one Acknowledge element with a SerialNumber child for
 * each given serial number, and renders it as envelope text. The constructor does all the building
 * and toString only serializes. The message creation and tag naming come from SoapRequestBuilder's
 * static helpers, so both message kinds share the namespace and factory.
 */
package com.lanretro.slic.ipl;

import java.util.Set;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * The SOAP message that acknowledges the entitlements received for some serial numbers.
 */
public class AckMessage {

    private final SOAPMessage message;

    public AckMessage(Set<String> serialNumbers) throws GeneralError, SOAPException {
        message = SoapRequestBuilder.createMessage();
        SOAPElement ack = message.getSOAPBody().addBodyElement(SoapRequestBuilder.tag(XmlTags.ACKNOWLEDGE));
        for (String serialNumber : serialNumbers) {
            ack.addChildElement(SoapRequestBuilder.tag(XmlTags.SERIAL_NUMBER)).addTextNode(serialNumber);
        }
        // saveChanges after the last child, so the text written by toString reflects the added
        // elements.
        message.saveChanges();
    }

    /**
     * Returns the SOAP envelope of the message.
     */
    @Override
    public String toString() {
        return SoapRequestBuilder.toText(message);
    }
}
