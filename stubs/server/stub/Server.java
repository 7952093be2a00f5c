// Stand-in for the app's own server, which can't be had: a JDK HTTP server on localhost that keeps its
// data (read from a properties file, see data.properties) in memory and answers the app's ApiService calls.
// Start: java stubs/server/stub/Server.java [port, 8080] [data file, stubs/server/data.properties]
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Collectors;

public class Server {

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args.length > 1 ? args[1] : "stubs/server/data.properties"))) {
            data.load(reader);
        }
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, data);
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort());
    }

    /** Serves the data on localhost at the port (0: a free one); the data changes as ratings are recorded. */
    public static HttpServer start(int port, Properties data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/v1/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
            }
            Object answer;
            synchronized (data) {
                answer = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().substring(8), query, data);
            }
            byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static Object answer(String route, Map<String, String> query, Properties data) {
        String token = query.get("token");
        // A user is "username,coins,rated".
        String[] user = data.getProperty("user." + token, "").split(",");
        boolean known = user.length == 3;
        switch (route) {
            case "GET settings":
                return Map.of("seenFee", Integer.parseInt(data.getProperty("seenFee")), "memberFee", Integer.parseInt(data.getProperty("memberFee")));
            case "GET update":
                Map<String, Object> update = new LinkedHashMap<>();
                for (String flag : new String[]{"maintenanceMode", "forceUpdate", "optionalUpdate"}) {
                    update.put(flag, Boolean.parseBoolean(data.getProperty(flag)));
                }
                for (String text : new String[]{"maintenanceMessage", "updateMessage", "directLink"}) {
                    update.put(text, data.getProperty(text, ""));
                }
                return update;
            case "GET coinshop":
                if (!data.getProperty("app").equals(query.get("app"))) {
                    return refusal("Unknown app");
                }
                // A pack is "pack.<sku>=title,price"; packs are listed by sku.
                List<Map<String, String>> packs = data.stringPropertyNames().stream().filter(key -> key.startsWith("pack.")).sorted()
                        .map(key -> {
                            String[] pack = data.getProperty(key).split(",");
                            return Map.of("sku", key.substring(5), "title", pack[0], "price", pack[1]);
                        }).collect(Collectors.toList());
                return Map.of("success", true, "coins", packs);
            case "GET rating":
                return Map.of("success", Boolean.parseBoolean(data.getProperty("ratingOffered")));
            case "GET user/coins":
                return known ? Map.of("success", true, "coins", Integer.parseInt(user[1])) : refusal("Unknown user");
            case "GET rating/status":
                return known ? Map.of("success", true, "rating", Boolean.parseBoolean(user[2])) : refusal("Unknown user");
            case "POST rating":
                if (!known || Boolean.parseBoolean(user[2])) {
                    return refusal(known ? "Already rated" : "Unknown user");
                }
                data.setProperty("user." + token, user[0] + "," + user[1] + ",true");
                return Map.of("success", true);
            default:
                return null;
        }
    }

    private static Map<String, Object> refusal(String message) {
        return Map.of("success", false, "message", message);
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            return ((Map<?, ?>) value).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List) {
            return ((List<?>) value).stream().map(Server::json).collect(Collectors.joining(",", "[", "]"));
        }
        if (value instanceof String) {
            return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(value);
    }
}
