/*
 * Immutable name and email of a contact; SoapRequestBuilder writes them as the Name and Email
 * children of a TechnicalContact element when a contact is set.
 */
package com.lanretro.slic.ipl;

/**
 * The person to contact about a request.
 */
public class TechnicalContactInfo {

    private final String name;
    private final String email;

    public TechnicalContactInfo(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
