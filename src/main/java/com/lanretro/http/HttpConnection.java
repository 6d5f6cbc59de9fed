/*
 * Posts a string body to a fixed URL, opening a fresh HttpURLConnection through the HttpFactory
 * for every message. Timeouts, proxy, charset and headers are kept on the object and are applied
 * only when send opens the next connection, so a change affects later messages only. readResponse
 * reads from the connection that the last send left open, so send must come first. send calls
 * disconnect before it opens anything, so at most one connection is held at a time.
 */
package com.lanretro.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Posts messages to one URL, each on a new connection that takes the current timeouts,
 * proxy, charset and headers, and reads the answer.
 */
public class HttpConnection {

    /**
     * The Content-Type parameter whose value chooses the charset of the response.
     */
    private static final String CHARSET_PARAM = "charset=";

    private final URL url;
    private final HttpFactory factory;
    private int connectTimeout;
    private int readTimeout;
    private Proxy proxy;
    private Charset charset = StandardCharsets.UTF_8;
    /**
     * Names and values alternate. The loop in send ignores a trailing name that has no value.
     */
    private String[] headers = new String[0];
    /**
     * Null before the first send and after disconnect. readResponse needs it to be non-null.
     */
    private HttpURLConnection connection;

    public HttpConnection(URL url, int connectTimeout, int readTimeout, Proxy proxy, HttpFactory factory) {
        this.url = url;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.proxy = proxy;
        this.factory = factory;
    }

    /**
     * Sets the charset that encodes the messages sent.
     */
    public void setCharset(Charset charset) {
        this.charset = charset;
    }

    /**
     * Sets the request headers, given as name, value, name, value...
     */
    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    public URL getURL() {
        return url;
    }

    /**
     * Posts the message on a new connection. The body is written out in full before
     * this returns, whether or not the answer is read.
     */
    public void send(String message) throws IOException {
        disconnect();
        // The message is encoded before the connection opens, so its exact byte count is known for
        // fixed-length streaming.
        byte[] body = message.getBytes(charset);
        connection = factory.open(url, proxy);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The bound i + 1 < length skips an unpaired name. For example, {"A","1","B"} sets only
        // header A.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        // The body goes out with a Content-Length header instead of in chunks, so exactly
        // body.length bytes must be written next.
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
    }

    /**
     * Reads the answer to the last message sent, decoded with the charset it names
     * (else the charset of the messages).
     */
    public String readResponse() throws IOException {
        // Falls back to the charset the messages were encoded with when the answer names none.
        Charset responseCharset = charset;
        String type = connection.getContentType();
        if (null != type && type.contains(CHARSET_PARAM)) {
            // Takes everything after "charset=" to the end of the type. For example, "text/xml;
            // charset=UTF-8" gives "UTF-8". Charset.forName throws for a name it does not know.
            responseCharset = Charset.forName(type.substring(type.indexOf(CHARSET_PARAM) + CHARSET_PARAM.length()).trim());
        }
        // HttpURLConnection.getInputStream throws an IOException when the server answers with an
        // error status.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), responseCharset);
        }
    }

    /**
     * Closes the connection of the last message sent.
     */
    public void disconnect() {
        if (null != connection) {
            connection.disconnect();
            // Clearing the field makes a second disconnect do nothing.
            connection = null;
        }
    }
}
