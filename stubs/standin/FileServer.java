package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/*
 * Stand-in for the app's JSON servers, the freezone catalog and the campus-stats server (see
 * README, stubs/): serves the files of one folder on loopback. A GET answers with the file at the
 * request's path under the folder (a JSON text, or a PNG image), or 404 when there is none. The
 * text "${url}" in a JSON file becomes this server's address, so a catalog can name its own images.
 */
public final class FileServer {
    private final HttpServer server;

    public FileServer(final File folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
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
        });
        server.start();
    }

    /** Address of the server, such as http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
