/*
 * Holds the namespace and the element and attribute names of the SOAP messages as constants; the
 * private constructor keeps the class from being instantiated.
 */
package com.lanretro.slic.ipl;

/**
 * Names of the elements and attributes of the messages exchanged with the server.
 */
public final class XmlTags {

    /** Namespace of the elements in the SOAP body. */
    public static final String NAMESPACE = "urn:lanretro:ipl";

    /** A serial number unknown to the server. */
    public static final String RESULT_TAG = "UnmatchedSerialNumber";

    /** A serial number known to the server, for a product not asked for. */
    public static final String SECONDARY_RESULT_TAG = "UnmatchedProductID";

    /**
     * Read by ResponseParser; its serial number sits in the serialNumber attribute named next, not
     * in a child element.
     */
    public static final String ENTITLEMENT = "Entitlement";
    public static final String SERIAL_NUMBER_ATTR = "serialNumber";
    /**
     * Root body element of a request built by SoapRequestBuilder; ACKNOWLEDGE takes that place in
     * AckMessage.
     */
    public static final String GET_ENTITLEMENTS = "GetEntitlements";
    public static final String ACKNOWLEDGE = "Acknowledge";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String PRODUCT_ID = "ProductID";
    public static final String LOCALE = "Locale";
    public static final String SOURCE_TYPE = "SourceType";
    public static final String COMPANY = "Company";
    public static final String TECHNICAL_CONTACT = "TechnicalContact";
    /**
     * Shared by the Company and TechnicalContact blocks, each of which holds its own Name child.
     */
    public static final String NAME = "Name";
    public static final String EMAIL = "Email";

    private XmlTags() {
    }
}
