/*
 * Stand-in for the accelerator's back end (server.example, ports 8084 and 8081) and the game's CDN
 * (cdn.game.example, port 80), on the JDK's HTTP server at 127.0.0.1 (stubs/hosts maps the names
 * here). A GET answers the file at that path under the folder (404 where there is none); a POST's
 * body is kept under the folder as <path>.<n>, in order, and answered 200.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class BackendServer {

    private final File folder;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final AtomicInteger posts = new AtomicInteger();

    public BackendServer(File folder, int... ports) throws IOException {
        this.folder = folder;
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", this::handle);
            server.start();
            servers.add(server);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        byte[] answer = new byte[0];
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod())) {
            File kept = new File(file.getPath() + "." + posts.incrementAndGet());
            kept.getParentFile().mkdirs();
            Files.write(kept.toPath(), exchange.getRequestBody().readAllBytes());
        } else if (file.isFile()) {
            answer = Files.readAllBytes(file.toPath());
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

}
