// Stand-in for the logo server that ButtonService.loadLogo downloads the SIM operators' logos from.
// GET /<base>/logo/<operatorCode>.png answers the PNG it was given for that operator code, with the
// carrier's name in the x-carrier header and x-star "yes" for the carriers it was told are star
// carriers ("no" for the others); unknown operator codes and other paths get 404. Listens on
// 127.0.0.1, port 0; pass url() to loadLogo as its headline.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LogoServer implements HttpHandler, AutoCloseable {
    private final String base;
    private final Map<String, byte[]> logos = new ConcurrentHashMap<>();
    private final Map<String, String> carriers = new ConcurrentHashMap<>();
    private final Map<String, Boolean> stars = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** base: the first path segment, e.g. "carriers" for /carriers/logo/26201.png. */
    public LogoServer(String base) throws IOException {
        this.base = base;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Serves png for the operator code, as the logo of the named carrier. */
    public void add(String operatorCode, String carrier, boolean star, byte[] png) {
        logos.put(operatorCode, png);
        carriers.put(operatorCode, carrier);
        stars.put(operatorCode, star);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + base;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String prefix = "/" + base + "/logo/";
        String path = exchange.getRequestURI().getPath();
        String code = path.startsWith(prefix) && path.endsWith(".png")
                ? path.substring(prefix.length(), path.length() - 4) : "";
        byte[] png = logos.get(code);
        if (png == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("x-carrier", carriers.get(code));
        exchange.getResponseHeaders().set("x-star", stars.get(code) ? "yes" : "no");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
