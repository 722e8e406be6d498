/*
 * Stand-in for the signing server that uploadDataSign posts to, which can't be had: an HTTP server on
 * 127.0.0.1 that takes the form field padjson, reads the package (JSON) and answers 200 with what it
 * read: each top-level member, a list as its number of entries (signatures, evidence, seals), a value as
 * itself. A post without padjson, or a package it can't read, gets status 400.
 * Run: java server.SigningServer PORT
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SigningServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SigningServer::answer);
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            String padjson = null;
            for (String field : body.split("&")) {
                if (field.startsWith("padjson=")) {
                    padjson = URLDecoder.decode(field.substring(8), "UTF-8");
                }
            }
            JsonObject read = new JsonObject();
            for (Map.Entry<String, JsonElement> member : JsonParser.parseString(padjson).getAsJsonObject().entrySet()) {
                JsonElement value = member.getValue();
                if (value.isJsonArray()) {
                    read.addProperty(member.getKey(), value.getAsJsonArray().size());
                } else if (value.isJsonPrimitive()) {
                    read.add(member.getKey(), value);
                }
            }
            RecognitionServer.send(exchange, 200, read.toString());
        } catch (RuntimeException e) {
            RecognitionServer.send(exchange, 400, "{\"error\":\"package can't be read\"}");
        }
    }
}
