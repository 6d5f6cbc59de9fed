/*
 * Assembles a GetEntitlements SOAP request from values set one by one and renders it as envelope
 * text; its static helpers are shared with AckMessage. The calls must come in order: the setters,
 * then initMessage to create an empty message, then buildMessage to fill the body, then toString.
 * Every body element is qualified with the XmlTags namespace through tag. toText serializes any
 * message to a UTF-8 string.
 */
package com.lanretro.slic.ipl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Builds the SOAP message of a GetEntitlements request.
 */
public class SoapRequestBuilder {

    private RequestSourceType sourceType;
    private Set<String> serialNumbers;
    private Locale locale;
    private Set<String> productIDs;
    private TechnicalContactInfo technicalContactInfo;
    private CompanyInfo companyInfo;
    /**
     * Null until initMessage runs; buildMessage and toString both dereference it and throw
     * NullPointerException before then.
     */
    private SOAPMessage message;

    public void setSourceType(RequestSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setSerialNumbers(Set<String> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setProductIDs(Set<String> productIDs) {
        this.productIDs = productIDs;
    }

    public void setTechnicalContactInfo(TechnicalContactInfo technicalContactInfo) {
        this.technicalContactInfo = technicalContactInfo;
    }

    public void setCompanyInfo(CompanyInfo companyInfo) {
        this.companyInfo = companyInfo;
    }

    /**
     * Creates the empty SOAP message that buildMessage fills.
     */
    public void initMessage() throws GeneralError {
        // A later call replaces the earlier message, so the builder can start a fresh body.
        message = createMessage();
    }

    /**
     * Fills the message body with a GetEntitlements element holding what was set.
     */
    public void buildMessage() throws SOAPException {
        // Each call adds another GetEntitlements element, so calling it twice on one message puts
        // two requests in one body.
        SOAPElement request = message.getSOAPBody().addBodyElement(tag(XmlTags.GET_ENTITLEMENTS));
        // Serial numbers, product IDs, locale and source type are required here: a null set,
        // locale or source type throws NullPointerException, while an empty set just adds no
        // children.
        for (String serialNumber : serialNumbers) {
            request.addChildElement(tag(XmlTags.SERIAL_NUMBER)).addTextNode(serialNumber);
        }
        for (String productID : productIDs) {
            request.addChildElement(tag(XmlTags.PRODUCT_ID)).addTextNode(productID);
        }
        // Locale.toString joins language and country with an underscore, as in en_US for
        // Locale.US.
        request.addChildElement(tag(XmlTags.LOCALE)).addTextNode(locale.toString());
        request.addChildElement(tag(XmlTags.SOURCE_TYPE)).addTextNode(sourceType.name());
        // Company and contact are optional: each block is written only when it has been set.
        if (null != companyInfo) {
            SOAPElement company = request.addChildElement(tag(XmlTags.COMPANY));
            company.addChildElement(tag(XmlTags.NAME)).addTextNode(companyInfo.getName());
        }
        if (null != technicalContactInfo) {
            SOAPElement contact = request.addChildElement(tag(XmlTags.TECHNICAL_CONTACT));
            contact.addChildElement(tag(XmlTags.NAME)).addTextNode(technicalContactInfo.getName());
            contact.addChildElement(tag(XmlTags.EMAIL)).addTextNode(technicalContactInfo.getEmail());
        }
        // Brings the message state up to date before toString serializes it.
        message.saveChanges();
    }

    /**
     * Returns the SOAP envelope of the built message.
     */
    @Override
    public String toString() {
        return toText(message);
    }

    static QName tag(String name) {
        // Qualifies a local name with the XmlTags namespace; every body element of both message
        // kinds is built through this.
        return new QName(XmlTags.NAMESPACE, name);
    }

    static SOAPMessage createMessage() throws GeneralError {
        try {
            // Uses the default SOAP 1.1 factory; a SOAPException becomes GeneralError
            // INTERNAL_ERROR, so callers see a single checked type.
            return MessageFactory.newInstance().createMessage();
        } catch (SOAPException e) {
            throw new GeneralError(GeneralError.Reason.INTERNAL_ERROR, e);
        }
    }

    static String toText(SOAPMessage message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            message.writeTo(out);
        } catch (SOAPException | IOException e) {
            // toString cannot throw checked exceptions, so a write failure is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
