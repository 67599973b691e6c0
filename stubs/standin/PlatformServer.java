/*
 * Stands in for the cloud platform that generation A's workers call through HttpHelper
 * (POST <base>/api/<api> with a JSON body, session cookie). It listens on 127.0.0.1 on a free port,
 * keeps everything in memory and answers only from what it holds. It also serves the files it
 * holds (agreement pages, captcha images, avatars) under GET <base>/file/<name>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class PlatformServer {

    /** System property the workers read for the platform address. */
    public static final String URL_PROPERTY = "lsplat.platform.url";

    private static final String COOKIE = "SID";

    public interface Route {
        JSONObject handle(Call call) throws Exception;
    }

    /** One request: its JSON body and the account logged in on its session (or null). */
    public static final class Call {
        public final JSONObject body;
        public final String account;
        private final PlatformServer server;
        private final String sid;

        Call(PlatformServer server, String sid, JSONObject body, String account) {
            this.server = server;
            this.sid = sid;
            this.body = body;
            this.account = account;
        }

        /** Binds the session of this request to the account (login). */
        public void signIn(String account) {
            server.sessions.put(sid, account);
        }

        /** Id of the session cookie of this request. */
        public String session() {
            return sid;
        }
    }

    private static final class StoredFile {
        final String type;
        final byte[] data;

        StoredFile(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    // session id -> logged-in account
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    // account -> its data, shared by all routes
    private final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final AccountRoutes accountRoutes;

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleApi(exchange);
            }
        });
        http.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleFile(exchange);
            }
        });
        accountRoutes = new AccountRoutes(this);
        DeviceRoutes.install(this);
    }

    /** Binds a free port on 127.0.0.1, starts serving and sets the platform address property. */
    public static PlatformServer start() {
        try {
            PlatformServer s = new PlatformServer();
            s.http.start();
            System.setProperty(URL_PROPERTY, s.url());
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("platform stand-in cannot bind", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String api, Route r) {
        routes.put(api, r);
    }

    public static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", 0);
            reply.put("msg", "ok");
            reply.put("data", data == null ? JSONObject.NULL : data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    public static JSONObject fail(int code, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("code", code);
            reply.put("msg", msg);
            reply.put("data", JSONObject.NULL);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    /** Per-account data map for routes, created on first use. */
    public final Map<String, Object> store(String account) {
        Map<String, Object> m = stores.get(account);
        if (m == null) {
            stores.putIfAbsent(account, new ConcurrentHashMap<String, Object>());
            m = stores.get(account);
        }
        return m;
    }

    /** Accounts registered on the platform. */
    public Collection<String> accounts() {
        return accountRoutes.accounts();
    }

    /** Registers an account directly (as a finished registration would). */
    public void addAccount(String account, String password) {
        accountRoutes.addAccount(account, password);
    }

    /** Last verification code the platform issued for the account (registration or reset), or null. */
    public String lastCode(String account) {
        return accountRoutes.lastCode(account);
    }

    /** Id of the last order the account created, or null. */
    public String lastOrder(String account) {
        return accountRoutes.lastOrder(account);
    }

    /** Marks an order paid; the plan it bought starts counting for its device channel. */
    public void setPaid(String orderId) {
        accountRoutes.setPaid(orderId);
    }

    /** Feedback messages received so far, oldest first. */
    public List<JSONObject> feedbacks() {
        return accountRoutes.feedbacks();
    }

    /** Keeps a file and returns the address it is served at. */
    public String putFile(String name, String type, byte[] data) {
        files.put(name, new StoredFile(type, data));
        return url() + "/file/" + name;
    }

    /** Content of a file served at /file/name, or null. */
    public byte[] file(String name) {
        StoredFile f = files.get(name);
        return f == null ? null : f.data;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring("/api/".length());
        String sid = null;
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String line : cookies) {
                for (String part : line.split(";")) {
                    String p = part.trim();
                    if (p.startsWith(COOKIE + "=")) {
                        sid = p.substring(COOKIE.length() + 1);
                    }
                }
            }
        }
        if (sid == null || sid.isEmpty()) {
            sid = UUID.randomUUID().toString().replace("-", "");
            exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        }
        JSONObject reply;
        try {
            String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            Route r = routes.get(api);
            if (r == null) {
                reply = fail(404, "no such api: " + api);
            } else {
                reply = r.handle(new Call(this, sid, body, sessions.get(sid)));
            }
        } catch (Exception e) {
            reply = fail(500, String.valueOf(e));
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/file/".length());
        StoredFile f = files.get(name);
        if (f == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, f.type, f.data);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
