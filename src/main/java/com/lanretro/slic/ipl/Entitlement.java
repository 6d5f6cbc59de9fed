/*
 * Immutable record of one entitlement: its kind, the serial number it answers and its text. There
 * is no equals or hashCode override, so sets of entitlements compare entries by identity.
 */
package com.lanretro.slic.ipl;

/**
 * An entitlement the server gave for a serial number.
 */
public class Entitlement {

    private final EntitlementType type;
    private final String serialNumber;
    private final String value;

    public Entitlement(EntitlementType type, String serialNumber, String value) {
        this.type = type;
        this.serialNumber = serialNumber;
        this.value = value;
    }

    public EntitlementType getType() {
        return type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the entitlement text: a licence or a key.
     */
    public String getValue() {
        return value;
    }
}
