/*
 * Holds the company name that SoapRequestBuilder writes as the Name child of a Company element.
 */
package com.lanretro.slic.ipl;

/**
 * The company that sends a request.
 */
public class CompanyInfo {

    private final String name;

    public CompanyInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
