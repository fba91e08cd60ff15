// Stand-in for the file host that the app downloads from (https://drive.google.com/uc?...), which
// can't be had here. An HTTP server on 127.0.0.1 (a free port) answers
// GET /uc?export=download&id=ID with the bytes of the file named ID in stubs/data, and 404 when
// there is none. The app's URLs stay as written: a URLStreamHandlerFactory, installed once per
// JVM, sends https://drive.google.com/... to this server; other https hosts are out of reach,
// as there is no network here.
package device;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FileHost {

    private static final Path DATA = Paths.get("stubs", "data");
    private static HttpServer server;
    private static boolean routed;

    private FileHost() {
    }

    /** Serves stubs/data, if not already serving, and routes the host's address here. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/uc", exchange -> {
            String id = null;
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                if (pair.startsWith("id=")) {
                    id = pair.substring(3);
                }
            }
            Path file = id == null || !id.matches("[\\w-]+") ? null : DATA.resolve(id);
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        if (!routed) {
            routed = true;
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    HttpServer s = server;
                    if (!"drive.google.com".equals(u.getHost()) || s == null) {
                        throw new IOException("unreachable: " + u.getHost());
                    }
                    return new URL("http", "127.0.0.1", s.getAddress().getPort(), u.getFile()).openConnection();
                }
            });
        }
    }

    /** Takes the host off line: downloads fail until start() is called again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
