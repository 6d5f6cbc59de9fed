/*
 * Opens the HttpURLConnection for a URL through a given proxy. The shared default instance opens
 * it with java.net directly, and the class is not final.
 */
package com.lanretro.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Opens the HTTP connections that HttpConnection sends its messages on.
 */
public class HttpFactory {

    private static final HttpFactory DEFAULT = new HttpFactory();

    /**
     * Returns the factory that opens connections with java.net.
     */
    public static HttpFactory getDefault() {
        return DEFAULT;
    }

    /**
     * Opens a connection to the given URL through the given proxy.
     */
    public HttpURLConnection open(URL url, Proxy proxy) throws IOException {
        // The cast throws ClassCastException for a URL whose scheme does not give an HTTP
        // connection.
        return (HttpURLConnection) url.openConnection(proxy);
    }
}
