package com.lanretro.slic.ipl;

import java.io.IOException;
import java.io.StringReader;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.lanretro.http.HttpConnection;
import com.lanretro.http.HttpFactory;
import com.lanretro.xml.XmlUtil;

/**
 * This is the main IPL API class.
 *
 * <p>
 *  The main public methods of EntitlementClient are:
 * </p>  
 *  
 * <ul>
 *  <li><code>sendRequests()</code> - Retrieve all entitlements matching a list of serial
 *                             numbers and product IDs;</li>
 *  <li><code>sendAck()</code> - Send acknowledgement to server for the entitlements
 *                           received;</li>
 *  <li><code>setURL()</code>  - Resets IPL URL which is used in sending requests and
 *                           sending acknowledgements.</li>
 *  <li><code>getURL()</code> - Returns last URL set to IPL</li>
 * </ul>
 */
public final class EntitlementClient {

    private static final String[] strings;

    static {
        String[] decoded = new String[13];
        int count = 0;
        count = decodeChunk("\u001fxl\u0015w\u000b9mu|\u00132\u0016\"mmo\u000fv\r.9=T$a\u001a\u0003r=\u0013w\n;(o=5@4m%|n@p\u001d(#=n\u0005f\u000f\u001fxl\u0015w\u000b9mtn@|\r!!\u00129xe\u0014=\u0000 !&=\u0003z\u0019?>xi]\n\u001eR\\0S\u001b9$rs\u0006\u000c~~\u0005b\u000c\u0001q", 26, decoded, count);
        decodeChunk("o?\u000c\u000ers\u0014w\u00169`Id\u0010w\u001a\u001fxl\u0015w\u000b9mu|\u00132\u0016\"mnr\u0015`\u001b(mid\u0010w\u001d\u001fxl\u0015w\u000b9mu|\u00132\u0016\"mnx\u0012{\u0019!msh\rp\u001d?>\u0015\u001fxl\u0015w\u000b9mu|\u00132\u0016\"mqr\u0003s\u0014(\u0005\u0018I[M*", 2, decoded, count);
        strings = decoded;
    }

    private static final int DEFAULT_CONNECT_TIMEOUT = 15000;
    private static final int DEFAULT_READ_TIMEOUT = 30000;
    private static final int BATCH_SIZE = 10;
    private static final Charset DEFAULT_CHARSET = Charset.forName(strings[12]);
    private static DocumentBuilder documentBuilder = XmlUtil.newDocumentBuilder();
    private static int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private static int readTimeout = DEFAULT_READ_TIMEOUT;
    private static Charset requestCharset = DEFAULT_CHARSET;
    private static final Object lock = new Object();
    private static HttpConnection httpConnection = null;
    private static String[] headers = null;
    private static Proxy httpProxy = Proxy.NO_PROXY;

    static {
        buildHeaders();
    }

    private EntitlementClient() {
    }

    /**
     * Splits a packed chunk into pieces, each preceded by its length character
     * (except the first, whose length is given), and unmasks every piece.
     */
    private static int decodeChunk(String chunk, int firstLength, String[] out, int count) {
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = chunk.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ keyFor(n));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= chunk.length()) {
                return count;
            }
            length = chunk.charAt(pos);
            pos++;
        }
    }

    private static int keyFor(int index) {
        switch (index % 7) {
            case 0:
                return 77;
            case 1:
                return 29;
            case 2:
                return 29;
            case 3:
                return 96;
            case 4:
                return 18;
            case 5:
                return 120;
            default:
                return 77;
        }
    }
    
    /**
     * Rebuilds the header values sent with each message; one of them carries the
     * name of the current charset.
     */
    private static void buildHeaders() {
        String[] headerValues = new String[6];
        headerValues[0]=strings[8];
        headerValues[1]=strings[3] + requestCharset.name();
        headerValues[2]=strings[4];
        headerValues[3]=strings[7];
        headerValues[4]=strings[5];
        headerValues[5]="text/xml";
        headers = headerValues;
    }

    private static List<Set<String>> partition(Set<String> set, int batchCount) {
        int start = 0;
        List<String> items = new ArrayList<>();
        items.addAll(set);
        List<Set<String>> batches = new ArrayList<>();
        for (int i = 0; i < batchCount - 1; i++) {
            int end = start + BATCH_SIZE;
            List<String> batch = items.subList(start, end);
            start = end;
            batches.add(new HashSet<>(batch));
        }
        batches.add(new HashSet<>(items.subList(start, set.size())));
        return batches;
    }

    private static final EntitlementType entitlementTypeOf(String entitlement) {
        if (entitlement.startsWith(strings[6])) {
            return EntitlementType.SYMXML;
        }
        return EntitlementType.STRING_KEY;
    }

    /**
     * parse entitlements and unmatched serial numbers
     */
    private static EntitlementCollector parseResponse(Document document, Set<String> inputSerialNumbers)
                                                                                                           throws GeneralError {
        EntitlementCollector collector = new EntitlementCollector(inputSerialNumbers);

        NodeList nodes = document.getElementsByTagName(XmlTags.RESULT_TAG);
        if (null != nodes) {
            collector.collect(nodes);
        }

        nodes = document.getElementsByTagName(XmlTags.SECONDARY_RESULT_TAG);
        if (null != nodes) {
            collector.collect(nodes);
        }

        return collector;
    }

    /**
     * Construct a request which will be sent to the server. The request is constructed
     * with the source type, serial numbers, locale and product IDs of the given request,
     * a technical contact info and a company info.
     */
    private static SoapRequestBuilder buildRequest(Request request, CompanyInfo companyInfo,
                                                                                            TechnicalContactInfo tech) throws GeneralError {
        SoapRequestBuilder builder = new SoapRequestBuilder();
        builder.setSourceType(request.getSourceType());
        builder.setSerialNumbers(request.getSerialNumbers());
        builder.setLocale(request.getLocale());
        builder.setProductIDs(request.getProductIDs());
        builder.initMessage();
        builder.setTechnicalContactInfo(tech);
        builder.setCompanyInfo(companyInfo);
        try {
            builder.buildMessage();
        } catch (SOAPException e) {
            throw new GeneralError(GeneralError.Reason.INTERNAL_ERROR, e);
        }
        return builder;
    }

    private static String post(String msg) throws GeneralError {
        if (null == httpConnection) {
            throw new GeneralError(GeneralError.Reason.INTERNAL_ERROR, strings[1]);
        }
        synchronized (lock) {
            try {
                httpConnection.send(msg);
            } catch (IOException e) {
                throw new GeneralError(GeneralError.Reason.SERVER_CONNECTION_FAILURE, e);
            }

            try {
                return httpConnection.readResponse();
            } catch (IOException e) {
                throw new GeneralError(GeneralError.Reason.SERVER_COMMUNICATION_FAILURE, e);
            }
        }
    }

    /**
     * Set connection timeout for the socket. The connection timeout specifies the amount of
     * time, in milliseconds, which the connection attempt with the server must finish in,
     * or else it will be deemed as unsuccessful.
     */
    public static void setConnectTimeout(int timeout) {
        connectTimeout = timeout;
        if (null != httpConnection) {
            synchronized (lock) {
                httpConnection.setConnectTimeout(connectTimeout);
            }
        }
    }

    /**
     * Set the read timeout for the socket. The socket will block on the reading operation
     * until timeout expires. This ensures that reading will not be blocked forever.
     */
    public static void setReadTimeout(int timeout) {
        readTimeout = timeout;
        if (null != httpConnection) {
            synchronized (lock) {
                httpConnection.setReadTimeout(readTimeout);
            }
        }
    }

    /**
     * Sets the URL of the IPL server where the requests and acks will be sent.
     * EntitlementClient will not check the validity of the URL set
     * by the user.
     */
    public static void setURL(URL url) throws GeneralError {
        synchronized (lock) {
            httpConnection = new HttpConnection(url, connectTimeout, readTimeout, httpProxy, HttpFactory.getDefault());
            httpConnection.setCharset(requestCharset);
            httpConnection.setHeaders(headers);
        }
    }
    
    /**
     * Returns the last URL set to internal HTTP utility
     */
    public static URL getURL() {
        if (null == httpConnection) return null;
        return httpConnection.getURL();
    }
    
    public static void setProxy(Proxy proxy) {
        httpProxy = proxy;
        if (null == httpConnection) {
            return;
        }
        synchronized (lock) {
            httpConnection.setProxy(httpProxy);
        }
    }    

    /**
     * Create an array of requests by breaking the orginal request to create
     * sub-requests each will 10 serial numbers or less.
     */
    public static Request[] createRequestArray(Request request) {
        Set<String> originalSet = request.getSerialNumbers();
        int size = originalSet.size();
        int batchCount = (size - 1) / BATCH_SIZE + 1;
        Request result[] = new Request[batchCount];
        if (BATCH_SIZE < size) {
            int index = 0;
            Set<String> productIDs = request.getProductIDs();
            Locale locale = request.getLocale();
            RequestSourceType sourceType = request.getSourceType();
            List<Set<String>> subsets = partition(originalSet, batchCount);
            for (Set<String> subset : subsets) {
                result[index++] = new Request(subset, productIDs, locale, sourceType);
            }
        } else {
            result[0] = request;
            return result;
        }
        return result;
    }

    static String sendRequest(Request request, CompanyInfo companyInfo, TechnicalContactInfo tech)
                                                                                                                     throws GeneralError {
        SoapRequestBuilder builder = buildRequest(request, companyInfo, tech);
        return post(builder.toString());
    }

    /**
     * Sends a series requests to the IPL server and returns the entitelments recieved
     * and unmatched serial numbers. The method will block on I/O operation so it may take
     * some time.
     * 
     * @param requests Request objects
     * @param companyInfo CompanyInfo object
     * @param tech  TechnicalContactInfo object
     * @return the entitlements and unmatched serial numbers
     * @throws GeneralError if a request cannot be built, sent or answered, or the response is invalid
     */
    public static Response sendRequests(Request[] requests, CompanyInfo companyInfo, TechnicalContactInfo tech)
                                                                                                                    throws GeneralError {
        Set<Entitlement> returnSet = new HashSet<>();
        EntitlementCollector collector = new EntitlementCollector();
        for (Request request : requests) {
            String respStr = sendRequest(request, companyInfo, tech);
            returnSet.addAll(parseEntitlements(respStr));
            collector.merge(parseXml(respStr, request.getSerialNumbers()));
            if (0 == returnSet.size() && 0 == collector.getResults().size()) {
                throw new GeneralError(GeneralError.Reason.SERVER_RESPONSE_INVALID,
                                       respStr);
            }
        }

        return new Response(returnSet, collector.getResults());
    }

    static final List<Entitlement> parseEntitlements(String xmlString) throws GeneralError {
        List<Entitlement> entitlements = new ArrayList<>();
        try {
            ResponseParser xmlData = new ResponseParser(xmlString);
            for (String key : xmlData.getKeys()) {
                String value = xmlData.getValue(key);
                EntitlementType entType = entitlementTypeOf(value);
                entitlements.add(new Entitlement(entType, key, value));
            }
        } catch (Exception e) {
            throw new GeneralError(GeneralError.Reason.SERVER_RESPONSE_INVALID, e);
        }

        return entitlements;
    }

    /**
     * Send acknowledgements to server. The method will block on I/O operation so it may take
     * some time. Exceptions while sending will be suppressed.
     */
    public static void sendAck(Set<Entitlement> ackSet) {
        if (null == httpConnection) return;
        if (null == ackSet || ackSet.size() <= 0) return;
        Set<String> serialNumbers = new HashSet<>();
        for (Entitlement entitlement : ackSet) {
            serialNumbers.add(entitlement.getSerialNumber());
        }

        try {
            AckMessage ackMsg = new AckMessage(serialNumbers);
            synchronized (lock) {
                try {
                    httpConnection.send(ackMsg.toString());
                } finally {
                    httpConnection.disconnect();
                }
            }
        } catch (Exception e) {
            // failures while acknowledging are ignored
        }
    }

    static final EntitlementCollector parseXml(String xmlString, Set<String> serialNumbers)
                                                                                                     throws GeneralError {
        Document document = null;
        synchronized (documentBuilder) {
            try {
                document = documentBuilder.parse(new InputSource(new StringReader(xmlString)));
            } catch (SAXException e) {
                throw new GeneralError(GeneralError.Reason.SERVER_RESPONSE_INVALID, e);
            } catch (IOException e) {
                throw new GeneralError(GeneralError.Reason.INTERNAL_ERROR, e);
            }

        }

        return parseResponse(document, serialNumbers);
    }

    public static void validateRequest(Request request) throws GeneralError {
        if (null == request) {
            throw new GeneralError(GeneralError.Reason.INVALID_REQUEST, strings[2]);
        }

        Set<String> serials = request.getSerialNumbers();
        if (null == serials || 0 == serials.size()) {
            throw new GeneralError(GeneralError.Reason.INVALID_REQUEST, strings[10]);
        }

        Set<String> productIDs = request.getProductIDs();
        if (null == productIDs || 0 == productIDs.size()) {
            throw new GeneralError(GeneralError.Reason.INVALID_REQUEST, strings[0]);
        }

        if (null == request.getLocale()) {
            throw new GeneralError(GeneralError.Reason.INVALID_REQUEST, strings[11]);
        }

        if (null == request.getSourceType()) {
            throw new GeneralError(GeneralError.Reason.INVALID_REQUEST, strings[9]);
        }
    }

    /**
     * Set character set of the request. Given character set will be used in
     * encoding the output. If the given charset is null, the platform default
     * charset will be used.
     */
    public static void setCharacterSet(Charset charSet) {
        requestCharset = null == charSet ? Charset.defaultCharset() : charSet;
        buildHeaders();
        if (null == httpConnection) {
            return;
        }
        httpConnection.setCharset(requestCharset);
        httpConnection.setHeaders(headers);
    }

}
