/*
 * Immutable holder of what one GetEntitlements request asks for: serial numbers, product IDs,
 * locale and source type. The sets are stored as given and returned as is, and nothing is checked
 * here. There is no equals override, so two requests with equal fields are distinct objects.
 */
package com.lanretro.slic.ipl;

import java.util.Locale;
import java.util.Set;

/**
 * A request for the entitlements of some serial numbers, restricted to some products.
 */
public class Request {

    private final Set<String> serialNumbers;
    private final Set<String> productIDs;
    private final Locale locale;
    private final RequestSourceType sourceType;

    public Request(Set<String> serialNumbers, Set<String> productIDs, Locale locale,
                   RequestSourceType sourceType) {
        this.serialNumbers = serialNumbers;
        this.productIDs = productIDs;
        this.locale = locale;
        this.sourceType = sourceType;
    }

    public Set<String> getSerialNumbers() {
        return serialNumbers;
    }

    public Set<String> getProductIDs() {
        return productIDs;
    }

    public Locale getLocale() {
        return locale;
    }

    public RequestSourceType getSourceType() {
        return sourceType;
    }
}
