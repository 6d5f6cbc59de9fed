/*
 * SoapRequestBuilder writes the chosen value's name as the text of the SourceType element.
 */
package com.lanretro.slic.ipl;

/**
 * The kind of caller that sends a request.
 */
public enum RequestSourceType {
    APPLICATION
}
