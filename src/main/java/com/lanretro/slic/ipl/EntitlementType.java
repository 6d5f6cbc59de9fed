/*
 * Entitlement.getType returns one of these, and callers choose by it how to read the entitlement
 * text.
 */
package com.lanretro.slic.ipl;

/**
 * The kind of an entitlement: an XML licence or a plain string key.
 */
public enum EntitlementType {
    SYMXML,
    STRING_KEY
}
