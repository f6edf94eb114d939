package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the suggestion server: serves the files under stubs/server (the app list
 * apps.json and the icons) over HTTP on this machine, at the host and port of the app's `url`
 * string.
 */
public class SuggestionServer {

    static final Path ROOT = Paths.get("stubs/server").toAbsolutePath().normalize();
    static HttpServer server;

    /**
     * Starts the server once for this JVM; later calls leave the running one.
     */
    public static synchronized void start(String url) throws IOException {
        if (server != null) {
            return;
        }
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(ROOT) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }
}
