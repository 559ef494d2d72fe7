// Stand-in for the maker's recommendations server (not to be had), on the test class path only.
// It listens on 127.0.0.1 and is reached as the app's HTTP proxy (http.proxyHost/http.proxyPort),
// so it answers whatever address the app asks: GET gives the entries of the JSON file it is given
// as {"Variable": [...]}, a POST with "Category" gives them as {"result": [...]}, and a POST with
// "Status" is a click report, kept so that a test can see it.
package recommendations;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class RecommendationServer {
    private final HttpServer server;
    private final String entries;
    private final List<String> clickReports = new CopyOnWriteArrayList<>();
    private final List<String> requestMethods = new CopyOnWriteArrayList<>();
    private volatile CountDownLatch gate = new CountDownLatch(0);

    public RecommendationServer(int port, Path entriesFile) throws IOException {
        entries = new String(Files.readAllBytes(entriesFile), StandardCharsets.UTF_8).trim();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        requestMethods.add(exchange.getRequestMethod());
        try {
            gate.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String reply;
        if ("GET".equals(exchange.getRequestMethod())) {
            reply = "{\"Variable\":" + entries + "}";
        } else if (body.contains("\"Status\"")) {
            clickReports.add(body);
            reply = "{\"status\":\"ok\"}";
        } else {
            reply = "{\"result\":" + entries + "}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Holds every reply until releaseReplies(), as a slow network does. */
    public void holdReplies() {
        gate = new CountDownLatch(1);
    }

    public void releaseReplies() {
        gate.countDown();
    }

    /** The request methods received, in order (GET for the list, POST for a list or a click). */
    public List<String> requestMethods() {
        return requestMethods;
    }

    /** The bodies of the click reports received, in order. */
    public List<String> clickReports() {
        return clickReports;
    }

    public void stop() {
        server.stop(0);
    }
}
