// Stand-in for the IP-lookup server that com.rennerio.geo.IpLookup asks for the country of the
// device's public address. It answers any GET with JSON for the address the request comes from:
// {"ip": "<address>", "country": "<code>"} when a range of the table it was given holds that
// address (ranges in CIDR form, e.g. "127.0.0.0/8" -> "DE"), and {"ip": "<address>"} without a
// country when none does. Listens on 127.0.0.1, port 0; point IpLookup.serverUrl at url().
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class IpLookupServer implements HttpHandler, AutoCloseable {
    private final Map<String, String> ranges;
    private final HttpServer server;

    /** ranges: CIDR range to ISO country code, checked in the map's order. */
    public IpLookupServer(Map<String, String> ranges) throws IOException {
        this.ranges = new LinkedHashMap<>(ranges);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/json";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        InetAddress from = exchange.getRemoteAddress().getAddress();
        String json = "{\"ip\": \"" + from.getHostAddress() + "\"";
        for (Map.Entry<String, String> range : ranges.entrySet()) {
            if (contains(range.getKey(), from)) {
                json += ", \"country\": \"" + range.getValue() + "\"";
                break;
            }
        }
        byte[] body = (json + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** True when the address lies in the CIDR range, e.g. 127.0.0.1 in "127.0.0.0/8". */
    static boolean contains(String cidr, InetAddress address) throws IOException {
        String[] parts = cidr.split("/");
        byte[] network = InetAddress.getByName(parts[0]).getAddress(); // a literal: no name lookup
        byte[] bytes = address.getAddress();
        if (network.length != bytes.length) {
            return false;
        }
        int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : network.length * 8;
        for (int i = 0; i < bits; i++) {
            int mask = 0x80 >> (i % 8);
            if ((bytes[i / 8] & mask) != (network[i / 8] & mask)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
