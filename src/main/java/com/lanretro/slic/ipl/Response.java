/*
 * Pairs the entitlements received with the serial numbers the server did not match. Both sets are
 * kept as given and returned directly, so changes a caller makes are visible through the getters.
 */
package com.lanretro.slic.ipl;

import java.util.Set;

/**
 * The answer to a series of requests: the entitlements received and the serial
 * numbers the server did not match.
 */
public class Response {

    private final Set<Entitlement> entitlements;
    private final Set<String> unmatchedSerialNumbers;

    public Response(Set<Entitlement> entitlements, Set<String> unmatchedSerialNumbers) {
        this.entitlements = entitlements;
        this.unmatchedSerialNumbers = unmatchedSerialNumbers;
    }

    public Set<Entitlement> getEntitlements() {
        return entitlements;
    }

    public Set<String> getUnmatchedSerialNumbers() {
        return unmatchedSerialNumbers;
    }
}
