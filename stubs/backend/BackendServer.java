// Stands in for the app's backend (the REST server behind api.ApiService): a small HTTP server on
// 127.0.0.1 that answers from its seed data (/backend/seed.json on the class path), keeps devices
// and messages in memory, and serves the privacy page and placeholder images.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject seed;
    private final int pageSize;
    private volatile boolean failing;
    private volatile int latestCode;
    private volatile String latestLabel;
    private volatile String latestChanges;
    private final List<String> devices = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> supportMessages = new CopyOnWriteArrayList<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("/backend/seed.json is not on the class path");
            }
            seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        pageSize = seed.get("pageSize").getAsInt();
        JsonObject latest = seed.getAsJsonObject("latestVersion");
        setLatestVersion(latest.get("code").getAsInt(), latest.get("label").getAsString(),
                latest.get("changes").getAsString());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(backend.baseUrl());
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String baseUrl() {
        return origin() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, every /api/ request answers HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void setLatestVersion(int code, String label, String changes) {
        latestLabel = label;
        latestChanges = changes;
        latestCode = code;
    }

    public List<String> getDevices() {
        return Collections.unmodifiableList(devices);
    }

    /** Rating messages, each with the keys subject, rating and message (empty when none was written). */
    public List<Map<String, String>> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /** Support messages, each with the keys email, name and message. */
    public List<Map<String, String>> getSupportMessages() {
        return Collections.unmodifiableList(supportMessages);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/privacy_policy.html")) {
                sendResource(exchange, "/backend/privacy_policy.html", "text/html; charset=utf-8");
            } else if (path.startsWith("/images/trays/")) {
                sendResource(exchange, "/backend/tray.png", "image/png");
            } else if (path.startsWith("/images/")) {
                sendResource(exchange, "/backend/sticker.png", "image/png");
            } else if (!path.startsWith("/api/")) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else if (failing) {
                sendJson(exchange, 500, reply(500, "Server error", new JsonArray()));
            } else {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                if (exchange.getRequestMethod().equals("POST")) {
                    params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                JsonElement body = answer(exchange.getRequestMethod() + " " + path.substring(4), params);
                if (body == null) {
                    sendJson(exchange, 404, reply(404, "Not found", new JsonArray()));
                } else {
                    sendJson(exchange, 200, body);
                }
            }
        } catch (IllegalArgumentException e) {
            sendJson(exchange, 400, reply(400, e.getMessage(), new JsonArray()));
        } finally {
            exchange.close();
        }
    }

    /** The reply body of an API request, or null when no such endpoint exists. */
    private JsonElement answer(String request, Map<String, String> params) {
        switch (request) {
            case "GET /packs":
                return page(packs(params.get("order"), params.get("category"), null), params);
            case "GET /packs/search":
                return page(packs("created", null, params.get("query")), params);
            case "GET /categories":
            case "GET /banners":
            case "GET /sections":
            case "GET /collections":
                return absolute(seed.get(request.substring(5)));
            case "POST /devices":
                String id = required(params, "id");
                if (!devices.contains(id)) {
                    devices.add(id);
                }
                return reply(200, "Device added", new JsonArray());
            case "POST /messages":
                Map<String, String> message = record(params, "subject", "rating");
                message.put("message", params.getOrDefault("message", ""));
                messages.add(message);
                return reply(200, "Message sent", new JsonArray());
            case "POST /support":
                supportMessages.add(record(params, "email", "name", "message"));
                return reply(200, "Message sent", new JsonArray());
            case "GET /version":
                return version(Integer.parseInt(required(params, "code")));
            case "POST /users/verify":
                JsonObject user = seed.getAsJsonObject("user");
                boolean valid = user.get("id").getAsString().equals(params.get("id"))
                        && user.get("token").getAsString().equals(params.get("token"));
                return valid ? reply(200, "User verified", new JsonArray()) : reply(500, "Invalid user", new JsonArray());
            default:
                return null;
        }
    }

    /** Packs of a category (null: all) whose name or tags contain the query (null: any), sorted. */
    private List<JsonObject> packs(String order, String category, String query) {
        Comparator<JsonObject> comparator;
        if (order == null || order.equals("created")) {
            comparator = Comparator.comparing(p -> p.get("created").getAsString());
        } else if (order.equals("downloads")) {
            comparator = Comparator.comparingLong(p -> p.get("downloads").getAsLong());
        } else {
            throw new IllegalArgumentException("Unknown order " + order);
        }
        String text = query == null ? null : query.toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : seed.getAsJsonArray("packs")) {
            JsonObject pack = element.getAsJsonObject();
            if (category != null && !category.equals(pack.get("category").getAsString())) {
                continue;
            }
            if (text != null && !pack.get("name").getAsString().toLowerCase(Locale.ROOT).contains(text)
                    && !pack.get("tags").getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            list.add(pack);
        }
        list.sort(comparator.reversed());
        return list;
    }

    private JsonElement page(List<JsonObject> packs, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 0;
        if (page < 0) {
            throw new IllegalArgumentException("Negative page");
        }
        JsonArray result = new JsonArray();
        for (int i = page * pageSize; i < Math.min(packs.size(), (page + 1) * pageSize); i++) {
            result.add(packs.get(i));
        }
        return absolute(result);
    }

    private JsonObject version(int code) {
        JsonArray items = new JsonArray();
        boolean update = latestCode > code;
        if (update) {
            items.add(item("VERSION", latestLabel));
        }
        for (JsonElement config : seed.getAsJsonArray("config")) {
            items.add(config);
        }
        return update ? reply(202, latestChanges, items) : reply(200, "The app is up to date", items);
    }

    private JsonObject reply(int status, String message, JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("items", items);
        return reply;
    }

    private static JsonObject item(String key, String value) {
        JsonObject item = new JsonObject();
        item.addProperty("key", key);
        item.addProperty("value", value);
        return item;
    }

    private static Map<String, String> record(Map<String, String> params, String... keys) {
        Map<String, String> record = new HashMap<>();
        for (String key : keys) {
            record.put(key, required(params, key));
        }
        return record;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("Missing " + key);
        }
        return value;
    }

    /** A copy of the seed element with every text starting with "/" made a URL on this server. */
    private JsonElement absolute(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                copy.add(absolute(child));
            }
            return copy;
        }
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), absolute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new JsonPrimitive(origin() + element.getAsString());
        }
        return element;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void sendResource(HttpExchange exchange, String name, String type) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(name)) {
            send(exchange, 200, type, in.readAllBytes());
        }
    }

    private void sendJson(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
