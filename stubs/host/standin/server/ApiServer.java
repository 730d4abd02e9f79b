// Stand-in for the app's HTTP API server (IApiService.ENDPOINT), which cannot be had here.
// Serves every call of IApiService from an in-memory store seeded by stubs/server/data.json,
// plus the update package download/blisslock.apk (stubs/server/blisslock.apk).
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ApiServer {

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final JsonObject data;
    private final File apk;
    private final JsonArray users = new JsonArray();
    private final JsonArray repairs = new JsonArray();
    private final JsonArray feedbacks;

    private ApiServer(int port, File dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        apk = new File(dataFile.getParentFile(), "blisslock.apk");
        feedbacks = data.getAsJsonArray("feedbacks");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, new File(System.getProperty("blisslock.server.data", "stubs/server/data.json")));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.getInteger("blisslock.server.port", 9002));
        System.out.println("API server stand-in at " + server.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        String[] p = path.substring(1).split("/");
        if (path.equals("/download/blisslock.apk")) {
            reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
        } else if (path.equals("/api/getsystemtime")) {
            json(ex, systemTime(System.currentTimeMillis()));
        } else if (p.length == 4 && path.startsWith("/api/productinfos/getproduct/")) {
            JsonElement list = data.getAsJsonObject("products").get(p[3]);
            json(ex, list == null ? new JsonArray() : list);
        } else if (path.equals("/api/repaircategoryinfos")) {
            json(ex, data.get("repairCategories"));
        } else if (path.equals("/api/updateprograminfos")) {
            json(ex, data.get("version"));
        } else if (post && path.equals("/api/userinfos")) {
            users.add(body(ex));
            json(ex, "OK");
        } else if (post && path.equals("/api/userinfos/postlist")) {
            users.addAll(body(ex).getAsJsonArray());
            json(ex, "OK");
        } else if (post && path.equals("/api/repairinfos")) {
            JsonObject repair = body(ex).getAsJsonObject();
            repair.addProperty("Id", repairs.size() + 1);
            repair.addProperty("Bxsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            repairs.add(repair);
            json(ex, "OK");
        } else if (post && path.equals("/api/feedbacks")) {
            feedbacks.add(body(ex));
            json(ex, "OK");
        } else if (path.equals("/api/userinfos")) {
            json(ex, users);
        } else if (p.length <= 3 && path.startsWith("/api/repairinfos")) {
            json(ex, p.length == 3 ? byLock(repairs, "Lydz", p[2]) : repairs);
        } else if (p.length <= 3 && path.startsWith("/api/feedbacks")) {
            json(ex, p.length == 3 ? byLock(feedbacks, "Fkrlydz", p[2]) : feedbacks);
        } else {
            reply(ex, 404, "text/plain", new byte[0]);
        }
    }

    // The lock's BCD time, as DateUtil.date2BCD gives it: ssmmHHddMMyy (seconds first, two-digit year last).
    private static String systemTime(long millis) {
        return new SimpleDateFormat("ssmmHHddMMyy", Locale.US).format(new Date(millis));
    }

    private static JsonArray byLock(JsonArray all, String field, String lydz) {
        JsonArray found = new JsonArray();
        for (JsonElement e : all) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(lydz)) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonElement body(HttpExchange ex) {
        return JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8));
    }

    private void json(HttpExchange ex, Object value) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
