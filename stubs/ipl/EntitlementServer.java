/*
 * Stand-in for the entitlement server, which cannot be had. It answers the SOAP messages
 * of com.lanretro.slic.ipl.EntitlementClient from a data file instead of a real
 * entitlement store. JDK only, run with the single-file launcher:
 *
 *     java stubs/ipl/EntitlementServer.java <port> [data file]
 *
 * It listens on 127.0.0.1 and the given port. The data file (default: entitlements.tsv
 * beside this source) holds one serial number a line: serial number, product id and
 * entitlement text, separated by tabs; lines starting with # are skipped.
 * GetEntitlements: for each serial number asked, an Entitlement element with its text
 * when its product was asked for, UnmatchedProductID when it is of another product,
 * UnmatchedSerialNumber when it is unknown. Acknowledge: prints the serial numbers.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EntitlementServer {

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String IPL_NS = "urn:lanretro:ipl";
    private static final String CHARSET_PARAM = "charset=";

    /** Product id and entitlement text of a serial number. */
    private record Item(String productId, String text) {
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path data = args.length > 1 ? Path.of(args[1])
                : Path.of(EntitlementServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                        .resolveSibling("entitlements.tsv");
        Map<String, Item> items = new HashMap<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t", 3);
            if (fields.length == 3 && !line.startsWith("#")) {
                items.put(fields[0], new Item(fields[1], fields[2]));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, items));
        server.start();
        System.out.println("EntitlementServer ready on http://127.0.0.1:" + port + "/ with "
                + items.size() + " serial numbers from " + data);
        System.out.flush();
    }

    /**
     * Answers one GetEntitlements or Acknowledge message.
     */
    private static void handle(HttpExchange exchange, Map<String, Item> items) throws IOException {
        int status = 200;
        byte[] answer;
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            Charset charset = null != type && type.contains(CHARSET_PARAM)
                    ? Charset.forName(type.substring(type.indexOf(CHARSET_PARAM) + CHARSET_PARAM.length()).trim())
                    : StandardCharsets.UTF_8;
            String body = new String(exchange.getRequestBody().readAllBytes(), charset);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            List<String> serialNumbers = texts(request, "SerialNumber");

            Document response = factory.newDocumentBuilder().newDocument();
            Element envelope = response.createElementNS(SOAP_NS, "SOAP-ENV:Envelope");
            Element soapBody = response.createElementNS(SOAP_NS, "SOAP-ENV:Body");
            response.appendChild(envelope).appendChild(soapBody);
            if (request.getElementsByTagNameNS("*", "Acknowledge").getLength() > 0) {
                System.out.println("Acknowledged: " + String.join(" ", serialNumbers));
                System.out.flush();
                soapBody.appendChild(response.createElementNS(IPL_NS, "AcknowledgeResponse"));
            } else if (request.getElementsByTagNameNS("*", "GetEntitlements").getLength() > 0) {
                List<String> productIds = texts(request, "ProductID");
                Element result = response.createElementNS(IPL_NS, "GetEntitlementsResponse");
                soapBody.appendChild(result);
                for (String serialNumber : serialNumbers) {
                    Item item = items.get(serialNumber);
                    Element element;
                    if (null == item) {
                        element = response.createElementNS(IPL_NS, "UnmatchedSerialNumber");
                        element.setTextContent(serialNumber);
                    } else if (!productIds.contains(item.productId())) {
                        element = response.createElementNS(IPL_NS, "UnmatchedProductID");
                        element.setTextContent(serialNumber);
                    } else {
                        element = response.createElementNS(IPL_NS, "Entitlement");
                        element.setAttribute("serialNumber", serialNumber);
                        element.setTextContent(item.text());
                    }
                    result.appendChild(element);
                }
            } else {
                throw new IllegalArgumentException("neither GetEntitlements nor Acknowledge");
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            transformer.transform(new DOMSource(response), new StreamResult(out));
            answer = out.toByteArray();
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        } catch (Exception e) {
            System.err.println("Bad request: " + e);
            status = 400;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /**
     * Returns the texts of the elements of a local name, in any namespace.
     */
    private static List<String> texts(Document document, String localName) {
        List<String> texts = new ArrayList<>();
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            texts.add(nodes.item(i).getTextContent().trim());
        }
        return texts;
    }
}
