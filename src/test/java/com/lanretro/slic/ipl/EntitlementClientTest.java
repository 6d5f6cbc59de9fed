/*
 * Exercises EntitlementClient against two servers started once for the class. One is a subprocess
 * running stubs/ipl/EntitlementServer.java on a free port, whose output lines are queued for
 * awaitLine. The other is an in-process HttpServer that records the content type, body and URI of
 * the last request and always answers with ANSWER. Because the client's settings are static,
 * settersApplyToTheNextRequest restores them in finally, and each other test sets the URL it needs
 * before sending.
 */
package com.lanretro.slic.ipl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.function.Executable;

import com.sun.net.httpserver.HttpServer;

/**
 * The jobs of EntitlementClient, against the entitlement server stand-in of stubs/ipl
 * (started as a subprocess) and a small in-test server that records what it receives and
 * answers with nothing that was asked for. EntitlementClient keeps its settings in static
 * fields: the test without a URL runs first, the others set what they use.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EntitlementClientTest {

    private static final Set<String> WIDGET = Set.of("WIDGET");
    /** An answer with neither entitlements nor unmatched serial numbers that were asked for. */
    private static final String ANSWER = "<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
            + "<UnmatchedSerialNumber>SN-NOT-ASKED</UnmatchedSerialNumber></e:Body></e:Envelope>";
    /**
     * Filled by the reader thread with every output line of the subprocess; awaitLine takes lines
     * out, so a line read once is gone for later waits.
     */
    private static final BlockingQueue<String> serverLines = new LinkedBlockingQueue<>();
    private static Process server;
    private static URL serverUrl;
    private static HttpServer recorder;
    private static String recorderUrl;
    /**
     * volatile because the recorder handler writes these on its own pool thread, and the test
     * thread reads them after the call returns.
     */
    private static volatile String contentType;
    private static volatile String body;
    private static volatile String uri;

    @BeforeAll
    static void startServers() throws Exception {
        // The port is found free and then released, and the subprocess binds it itself.
        int port = freePort();
        // Runs the single-file source with this JVM's java launcher; stderr is merged so that
        // errors also reach serverLines.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/ipl/EntitlementServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = server.inputReader()) {
                in.lines().forEach(serverLines::add);
            } catch (IOException e) {
                // the server has ended
            }
        });
        // A daemon thread cannot keep the test JVM alive; it ends when the subprocess output
        // closes.
        reader.setDaemon(true);
        reader.start();
        // No request is sent before the subprocess reports that it is ready.
        awaitLine("EntitlementServer ready");
        serverUrl = new URL("http://127.0.0.1:" + port + "/ipl");

        // Port 0 takes any free port, which is read back below for recorderUrl.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a /slow request sleep without blocking other connections.
        recorder.setExecutor(Executors.newCachedThreadPool());
        recorder.createContext("/", exchange -> {
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // ISO-8859-1 maps each byte to one char, so a body sent in that charset reads back
            // exactly: é as the single byte 0xE9.
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            uri = exchange.getRequestURI().toString();
            // Waits 1000 ms before answering, longer than the 200 ms read timeout that
            // settersApplyToTheNextRequest sets.
            if (uri.endsWith("/slow")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // Every request gets this same answer, and its unmatched serial was never asked for,
            // so the tests expect SERVER_RESPONSE_INVALID.
            byte[] answer = ANSWER.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        recorder.start();
        recorderUrl = "http://127.0.0.1:" + recorder.getAddress().getPort();
    }

    @AfterAll
    static void stopServers() {
        server.destroy();
        recorder.stop(0);
    }

    private static int freePort() throws IOException {
        // Closing the socket frees the port again, so the value names a port with no listener;
        // sendRequestsFailures uses that to get a refused connection.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String awaitLine(String prefix) throws InterruptedException {
        // Lines that don't start with the prefix are dropped, and 60 seconds without any line ends
        // the wait with an AssertionError.
        for (String line; null != (line = serverLines.poll(60, TimeUnit.SECONDS));) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        throw new AssertionError("the stand-in printed no line " + prefix);
    }

    private static Request request(Set<String> serialNumbers) {
        return new Request(serialNumbers, WIDGET, Locale.US, RequestSourceType.APPLICATION);
    }

    private static Response send(Set<String> serialNumbers) throws GeneralError {
        // Splits the serial numbers into requests and sends them with a company and a contact, so
        // both optional blocks are in the body.
        return EntitlementClient.sendRequests(EntitlementClient.createRequestArray(request(serialNumbers)),
                new CompanyInfo("Lanretro"), new TechnicalContactInfo("Ann", "ann@example.com"));
    }

    private static void assertReason(GeneralError.Reason reason, Executable call) {
        assertEquals(reason, assertThrows(GeneralError.class, call).getReason());
    }

    @Test
    @Order(1)
    void withoutUrlNothingIsSent() {
        // No URL has been set yet, so sending fails as INTERNAL_ERROR, while sendAck returns
        // without throwing.
        assertReason(GeneralError.Reason.INTERNAL_ERROR, () -> send(Set.of("SN-1001")));
        EntitlementClient.sendAck(Set.of(new Entitlement(EntitlementType.STRING_KEY, "SN-1002", "key")));
    }

    @Test
    void createRequestArraySplitsIntoTens() {
        Set<String> serialNumbers = new HashSet<>();
        // 25 serial numbers split as 10, 10 and 5.
        for (int i = 0; i < 25; i++) {
            serialNumbers.add("SN-" + i);
        }
        Request[] parts = EntitlementClient.createRequestArray(request(serialNumbers));
        assertEquals(List.of(10, 10, 5), Arrays.stream(parts).map(r -> r.getSerialNumbers().size()).toList());
        Set<String> all = new HashSet<>();
        for (Request part : parts) {
            all.addAll(part.getSerialNumbers());
            assertEquals(WIDGET, part.getProductIDs());
            assertEquals(Locale.US, part.getLocale());
            assertEquals(RequestSourceType.APPLICATION, part.getSourceType());
        }
        assertEquals(serialNumbers, all);

        // Exactly ten needs no split: Request has no equals, so assertArrayEquals passes only if
        // the same object comes back alone.
        Request ten = request(new HashSet<>(List.copyOf(serialNumbers).subList(0, 10)));
        assertArrayEquals(new Request[] {ten}, EntitlementClient.createRequestArray(ten));
    }

    @Test
    void validateRequestRefusesIncompleteRequests() throws GeneralError {
        Set<String> serial = Set.of("SN-1001");
        RequestSourceType source = RequestSourceType.APPLICATION;
        // null itself, each missing field and each empty set must fail as INVALID_REQUEST.
        for (Request bad : new Request[] {null, new Request(null, WIDGET, Locale.US, source),
                new Request(Set.of(), WIDGET, Locale.US, source), new Request(serial, null, Locale.US, source),
                new Request(serial, Set.of(), Locale.US, source), new Request(serial, WIDGET, null, source),
                new Request(serial, WIDGET, Locale.US, null)}) {
            assertReason(GeneralError.Reason.INVALID_REQUEST, () -> EntitlementClient.validateRequest(bad));
        }
        EntitlementClient.validateRequest(request(serial));
    }

    @Test
    void settersApplyToTheNextRequest() throws Exception {
        try {
            URL url = new URL(recorderUrl + "/ipl");
            EntitlementClient.setURL(url);
            assertEquals(url, EntitlementClient.getURL());
            // In ISO-8859-1 é is sent as one byte, and the header names that charset.
            EntitlementClient.setCharacterSet(StandardCharsets.ISO_8859_1);
            // The recorder's answer holds nothing that was asked for and is rejected, but the
            // recorded request can still be checked.
            assertReason(GeneralError.Reason.SERVER_RESPONSE_INVALID, () -> send(Set.of("SN-\u00e9")));
            assertEquals("text/xml; charset=ISO-8859-1", contentType);
            assertTrue(body.contains("<SerialNumber>SN-\u00e9</SerialNumber>"), body);

            // A name under .invalid does not resolve, so the request can only arrive through the
            // proxy; a request sent through an HTTP proxy names the full URL, which uri records.
            EntitlementClient.setURL(new URL("http://ipl.invalid/ipl"));
            EntitlementClient.setProxy(new Proxy(Proxy.Type.HTTP, recorder.getAddress()));
            assertReason(GeneralError.Reason.SERVER_RESPONSE_INVALID, () -> send(Set.of("SN-1001")));
            assertEquals("http://ipl.invalid/ipl", uri);
            EntitlementClient.setProxy(Proxy.NO_PROXY);

            EntitlementClient.setURL(new URL(recorderUrl + "/slow"));
            EntitlementClient.setReadTimeout(200);
            // The read times out at 200 ms while the recorder sleeps, which counts as a
            // communication failure, not a connection failure.
            assertReason(GeneralError.Reason.SERVER_COMMUNICATION_FAILURE, () -> send(Set.of("SN-1001")));

            // a listener whose backlog is full drops new connection attempts: only the timeout ends them
            try (ServerSocket full = new ServerSocket(0, 1, recorder.getAddress().getAddress())) {
                List<Socket> queued = new ArrayList<>();
                try {
                    while (true) {
                        Socket socket = new Socket();
                        queued.add(socket);
                        socket.connect(full.getLocalSocketAddress(), 300);
                    }
                } catch (SocketTimeoutException e) {
                    // the backlog is full
                }
                // With the same 300 ms connect timeout, the client fails as
                // SERVER_CONNECTION_FAILURE; the 5 second bound catches a hang.
                EntitlementClient.setConnectTimeout(300);
                EntitlementClient.setURL(new URL("http://127.0.0.1:" + full.getLocalPort() + "/ipl"));
                assertTimeoutPreemptively(Duration.ofSeconds(5), () -> assertReason(
                        GeneralError.Reason.SERVER_CONNECTION_FAILURE, () -> send(Set.of("SN-1001"))));
                // The queued sockets, including the one that timed out, are closed only after the
                // check.
                for (Socket socket : queued) {
                    socket.close();
                }
            }
        } finally {
            // Restores no proxy, UTF-8 and the 15000 ms connect and 30000 ms read timeouts,
            // whether or not an assert above failed.
            EntitlementClient.setProxy(Proxy.NO_PROXY);
            EntitlementClient.setCharacterSet(StandardCharsets.UTF_8);
            EntitlementClient.setConnectTimeout(15000);
            EntitlementClient.setReadTimeout(30000);
        }
    }

    @Test
    void sendRequestsReturnsEntitlementsAndUnmatchedSerials() throws Exception {
        EntitlementClient.setURL(serverUrl);
        // 3 known serials plus 22 unknown make 25, so the client sends three requests and must
        // merge their answers.
        Set<String> serialNumbers = new HashSet<>(Set.of("SN-1001", "SN-1002", "SN-2001"));
        for (int i = 0; i < 22; i++) {
            serialNumbers.add("UNKNOWN-" + i);
        }
        Response response = send(serialNumbers);
        Map<String, Entitlement> bySerial = new HashMap<>();
        for (Entitlement entitlement : response.getEntitlements()) {
            bySerial.put(entitlement.getSerialNumber(), entitlement);
        }
        // Only SN-1001 and SN-1002 get entitlements; SN-2001 gets none.
        assertEquals(Set.of("SN-1001", "SN-1002"), bySerial.keySet());
        assertEquals(EntitlementType.SYMXML, bySerial.get("SN-1001").getType());
        assertTrue(bySerial.get("SN-1001").getValue().contains("<licenses format=\"2\"><product "));
        assertEquals(EntitlementType.STRING_KEY, bySerial.get("SN-1002").getType());
        assertEquals("WIDGET-KEY-7H3Q-92LX", bySerial.get("SN-1002").getValue());
        serialNumbers.removeAll(bySerial.keySet());
        // Unmatched has to be every serial asked for minus those with an entitlement: 25 minus 2
        // leaves 23, SN-2001 among them.
        assertEquals(serialNumbers, response.getUnmatchedSerialNumbers());
    }

    @Test
    void sendRequestsFailures() throws Exception {
        // A port from freePort has no listener, so the connection is refused and reported as
        // SERVER_CONNECTION_FAILURE; sendAck to the same URL must not throw.
        EntitlementClient.setURL(new URL("http://127.0.0.1:" + freePort() + "/ipl"));
        assertReason(GeneralError.Reason.SERVER_CONNECTION_FAILURE, () -> send(Set.of("SN-1001")));
        EntitlementClient.sendAck(Set.of(new Entitlement(EntitlementType.STRING_KEY, "SN-1002", "key")));

        EntitlementClient.setURL(new URL(recorderUrl + "/ipl"));
        assertReason(GeneralError.Reason.SERVER_RESPONSE_INVALID, () -> send(Set.of("SN-1001")));
    }

    @Test
    void sendAckDeliversTheSerialNumbers() throws Exception {
        EntitlementClient.setURL(serverUrl);
        // An empty set must print no Acknowledged line, or awaitLine below would return that line
        // and the set check would fail.
        EntitlementClient.sendAck(Set.of());
        EntitlementClient.sendAck(Set.of(new Entitlement(EntitlementType.SYMXML, "SN-1001", "<licenses/>"),
                new Entitlement(EntitlementType.STRING_KEY, "SN-1002", "WIDGET-KEY-7H3Q-92LX")));
        String line = awaitLine("Acknowledged:");
        // substring(13) drops the 13 chars of "Acknowledged:"; the serials follow, separated by
        // spaces in any order, so they are compared as a set.
        assertEquals(Set.of("SN-1001", "SN-1002"), Set.of(line.substring(13).trim().split(" ")));
    }
}
