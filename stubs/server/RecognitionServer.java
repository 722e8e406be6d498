/*
 * Stand-in for the handwriting recognition service, which can't be had (reading handwriting is work
 * that no served package does): an HTTP server on 127.0.0.1 that answers each HWRRoot posted as JSON
 * with an HWRResult by a plain rule. It reads one character a stroke: the candidate is the expected
 * text (hwrInfo.text) cut, or filled up with '?', to the number of strokes sent, so no strokes give no
 * candidates. transID comes back and errCode is "0"; a body that is no HWRRoot gets status 400.
 * Run: java server.RecognitionServer PORT
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RecognitionServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", RecognitionServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject result = new JsonObject();
        int status = 200;
        try {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            JsonObject info = root.getAsJsonObject("hwrInfo");
            JsonArray strokes = info.has("strokes") ? info.getAsJsonArray("strokes") : new JsonArray();
            String text = info.has("text") ? info.get("text").getAsString() : "";
            JsonArray candidates = new JsonArray();
            if (strokes.size() > 0) {
                StringBuilder read = new StringBuilder(text.substring(0, Math.min(text.length(), strokes.size())));
                while (read.length() < strokes.size()) {
                    read.append('?');
                }
                candidates.add(read.toString());
            }
            result.add("transID", root.get("transID"));
            result.addProperty("errCode", "0");
            result.add("result", candidates);
        } catch (RuntimeException e) {
            status = 400;
            result.addProperty("errCode", "400");
        }
        send(exchange, status, result.toString());
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
