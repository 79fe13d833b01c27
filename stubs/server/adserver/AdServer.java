// Stand-in for the ad networks' servers, for tests only: serves inventory.json and files/ from this folder.
package adserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small HTTP server on 127.0.0.1 that answers ad requests from inventory.json (with every
 * {base} replaced by its own base URL), serves media from files/, answers any other GET with an
 * empty 200, and records every request.
 */
public class AdServer implements Closeable {
    private static final Path ROOT = Paths.get("stubs/server/adserver");

    private final HttpServer server;
    private final String baseUrl;
    private final JsonObject inventory;
    private final List<String> hits = new ArrayList<>();

    private AdServer(HttpServer server) throws IOException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String text = new String(Files.readAllBytes(ROOT.resolve("inventory.json")), StandardCharsets.UTF_8);
        this.inventory = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
    }

    /** Starts the server on a free port; the working directory must be the project root. */
    public static AdServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AdServer adServer = new AdServer(http);
        http.createContext("/", adServer::handle);
        http.start();
        return adServer;
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Every request so far, in order, as "METHOD /path?query". */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        synchronized (hits) {
            hits.add(method + " " + path + (query == null ? "" : "?" + query));
        }
        try {
            if (method.equals("GET") && path.equals("/galtedor/ad")) {
                galtedorAd(ex, query);
            } else if (method.equals("POST") && path.equals("/ksad/api")) {
                ksadApi(ex);
            } else if (method.equals("GET") && path.startsWith("/files/")) {
                file(ex, path.substring("/files/".length()));
            } else if (method.equals("GET")) {
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private void galtedorAd(HttpExchange ex, String query) throws IOException {
        Map<String, String> params = parseQuery(query);
        JsonObject slots = inventory.getAsJsonObject("galtedor");
        String adId = params.get("ad_id");
        boolean appOk = inventory.get("galtedorAppId").getAsString().equals(params.get("app_id"));
        if (!appOk || adId == null || !slots.has(adId)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        sendJson(ex, slots.get(adId));
    }

    private void ksadApi(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject ads = inventory.getAsJsonObject("ksad");
        JsonArray impAdInfo = new JsonArray();
        for (JsonElement imp : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("impInfo")) {
            String posId = String.valueOf(imp.getAsJsonObject().get("posId").getAsLong());
            if (ads.has(posId)) {
                JsonArray adInfo = new JsonArray();
                adInfo.add(ads.get(posId));
                JsonObject element = new JsonObject();
                element.add("adInfo", adInfo);
                impAdInfo.add(element);
            }
        }
        JsonObject answer = new JsonObject();
        if (impAdInfo.size() > 0) {
            answer.addProperty("result", 1);
            answer.addProperty("msg", "success");
            answer.add("impAdInfo", impAdInfo);
        } else {
            answer.addProperty("result", 40003);
            answer.addProperty("msg", "no ad for this posId");
        }
        sendJson(ex, answer);
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path file = ROOT.resolve("files").resolve(name);
        if (!Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", contentType(name));
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".mp4")) {
            return "video/mp4";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
