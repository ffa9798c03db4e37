/*
 * Stand-in for the game's backend server (a game's server is not rebuilt): a small HTTP server on
 * a loopback port answering the paths the app posts to. Each answer is computed from the request
 * body; the few values a real server would hold come from stubs/backend/backend.properties.
 * Point the app at it with the system property backend.url (see com.base.net.NetClient).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class BackendServer {

    /** One request the server answered: its path and JSON body. */
    public static class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }
    }

    public final Properties settings = new Properties();
    private final List<Request> requests = new ArrayList<>();
    private final HttpServer server;

    private BackendServer(int port) throws IOException {
        try (InputStream in = new FileInputStream("stubs/backend/backend.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the loopback port (0: any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests answered so far, oldest first. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The bodies of the requests to a path ending with the given text. */
    public List<JsonObject> bodiesOf(String pathEnd) {
        List<JsonObject> bodies = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.endsWith(pathEnd)) {
                bodies.add(request.body);
            }
        }
        return bodies;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/download/")) {
            byte[] apk = new byte[Integer.parseInt(settings.getProperty("apkSize"))];
            for (int i = 0; i < apk.length; i++) {
                apk[i] = (byte) (i * 31 + path.length());
            }
            if (exchange.getRequestMethod().equals("HEAD")) {
                // HttpServer drops a length given for HEAD; a downloader asks HEAD for the file's length
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(apk.length));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        }
        JsonObject body;
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement parsed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            body = new JsonObject();
        }
        synchronized (this) {
            requests.add(new Request(path, body));
        }
        JsonObject answer = answer(path, body, "http://" + exchange.getRequestHeaders().getFirst("Host"));
        if (answer == null) {
            send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject answer(String path, JsonObject body, String host) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/callshow-account/api/user/setDeviceInfo":
            case "/callshow-account/api/user/middleGround/setDeviceInfo":
                String channel = settings.getProperty("channel", "");
                data.addProperty("originalChannel", channel.isEmpty() ? header(body, "channel") : channel);
                return ok(data);
            case "/callshow-account/api/common_filter":
            case "/callshow-account/api/feature/shieldConfig":
                JsonObject result = ok(data);
                data.addProperty("isFilter", Boolean.parseBoolean(settings.getProperty("filter")));
                result.addProperty("isFilter", data.get("isFilter").getAsBoolean());
                return result;
            case "/amuse-account/api/user/bindWeChat":
                String unionId = text(body, "unionId");
                String openId = text(body, "appOpenid");
                if (unionId.isEmpty() || openId.isEmpty()) {
                    return error(1001, "缺少微信用户信息");
                }
                String token = Integer.toHexString((unionId + "|" + openId + "|" + header(body, "phoneid")).hashCode());
                data.addProperty("accessToken", token);
                JsonObject bound = ok(data);
                bound.addProperty("accessToken", token);
                return bound;
            case "/callshow-account/api/user/feedback":
                if (text(body, "content").trim().isEmpty()) {
                    return error(1002, "反馈内容不能为空");
                }
                return ok(data);
            case "/callshow-account/api/sys/app/update":
                return ok(update(body, host));
            case "/callshow-account/api/sys/confList":
                for (String name : settings.stringPropertyNames()) {
                    data.addProperty(name, settings.getProperty(name));
                }
                return ok(data);
            case "/callshow-account/api/user/updatePushStatus":
            case "/amuse-account/api/watchAdVideo/adStat":
            case "/callshow-account/api/user/openScreenECPM":
                for (String name : body.keySet()) {
                    if (!name.equals("phead") && !name.equals("sign") && !name.equals("timestamp")) {
                        data.add(name, body.get(name));
                    }
                }
                return ok(data);
            default:
                return null;
        }
    }

    /** Offers the newest version to a client whose version code (phead cversion) is older. */
    private JsonObject update(JsonObject body, String host) {
        JsonObject data = new JsonObject();
        int newest = Integer.parseInt(settings.getProperty("newestVersionCode"));
        String sent = header(body, "cversion");
        boolean older = !sent.isEmpty() && Double.parseDouble(sent) < newest;
        data.addProperty("updateFlag", older);
        if (older) {
            String name = settings.getProperty("newestVersionName");
            JsonObject config = new JsonObject();
            config.addProperty("versionName", name);
            config.addProperty("description", settings.getProperty("updateDescription"));
            config.addProperty("forceUpdate", Integer.parseInt(settings.getProperty("forceUpdate")));
            config.addProperty("downUrl", host + "/download/game-" + name + ".apk");
            data.add("config", config);
        }
        return data;
    }

    private static String header(JsonObject body, String name) {
        JsonElement phead = body.get("phead");
        return phead != null && phead.isJsonObject() ? text(phead.getAsJsonObject(), name) : "";
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        answer.addProperty("costTime", 0);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        answer.addProperty("costTime", 0);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
