// Stand-in for two outside services: the ip-api JSON GeoIP service and the Discord webhook receiver.
package standin.web;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Usage: java -cp server.jar standin.web.WebStandIn <port> <table file>
 * GET /json/<ip> answers from the table (one line per address: ip country proxy hosting), re-read on each request.
 * POST to any other path prints the path and the JSON body and answers 204.
 */
public class WebStandIn {

    public static HttpServer start(int port, Path table, PrintStream out) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                out.println("[webhook] " + path + " " + body);
                exchange.sendResponseHeaders(204, -1);
            } else if (path.startsWith("/json/")) {
                reply(exchange, lookup(table, path.substring("/json/".length())).toString());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static JsonObject lookup(Path table, String ip) throws IOException {
        JsonObject json = new JsonObject();
        for (String line : Files.readAllLines(table)) {
            String[] cols = line.trim().split("[\\s,]+");
            if (cols.length == 4 && cols[0].equals(ip)) {
                json.addProperty("status", "success");
                json.addProperty("countryCode", cols[1]);
                json.addProperty("proxy", Boolean.parseBoolean(cols[2]));
                json.addProperty("hosting", Boolean.parseBoolean(cols[3]));
                return json;
            }
        }
        json.addProperty("status", "fail");
        json.addProperty("message", "address not in table");
        return json;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]), System.out);
        System.out.println("[web stand-in] listening on 127.0.0.1:" + args[0] + ", table " + args[1]);
    }
}
