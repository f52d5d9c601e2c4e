package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/*
 * Stand-in for the freezone catalog server (see README, stubs/): serves the files of one folder on
 * loopback. GET /catalog/{name} answers with the file {name} (a zone's JSON list of apps, its FAQ
 * {zone}.faq, or an image), or 404 when there is none. The text "${url}" in a JSON file becomes
 * this server's catalog address, so a catalog can name its own images.
 */
public final class CatalogServer {
    private final HttpServer server;

    public CatalogServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/catalog/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                if (file.getName().endsWith(".png")) {
                    exchange.getResponseHeaders().set("Content-Type", "image/png");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    body = new String(body, StandardCharsets.UTF_8).replace("${url}", getUrl())
                            .getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** The catalog address to give the setting freezone.catalog.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/catalog/";
    }

    public void stop() {
        server.stop(0);
    }
}
