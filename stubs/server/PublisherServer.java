// Stand-in for the publisher's web service at http://apps.example/webix/ (stubs/hosts points that
// name at this machine). It serves the files under a data folder (splash_1/<id>, exit_1/<id>,
// images/) and appends each POST it receives (the install registrations) to a log file.
// Run: java stubs/server/PublisherServer.java <port> <data folder> <log file>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class PublisherServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path root = Paths.get(args[1]).toAbsolutePath().normalize();
        Path log = Paths.get(args[2]);
        Files.createDirectories(log.toAbsolutePath().getParent());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/webix/", exchange -> {
            try {
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    String line = exchange.getRequestURI().getPath() + " " + body + "\n";
                    Files.write(log, line.getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    send(exchange, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Path file = root.resolve(exchange.getRequestURI().getPath().substring("/webix/".length())).normalize();
                if (file.startsWith(root) && Files.isRegularFile(file)) {
                    send(exchange, 200, Files.readAllBytes(file));
                } else {
                    send(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
                }
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Publisher service stand-in on port " + port + ", serving " + root);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
