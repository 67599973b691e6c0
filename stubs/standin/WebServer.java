/*
 * Stands in for the web server the older screens (context/, Thread/, ui/*.java, fg/, net/) talk to:
 * GET <base>/index.php?r=<route>&k=v..., answers {"data":[...]} either plain or as
 * Base64(DES(MD5 hex of a secret)), the session travelling in session_id. It also serves the
 * captcha picture, the app package and the account pictures. It listens on 127.0.0.1 on a free
 * port, keeps everything in memory and answers only from what it holds. Devices that exist are
 * the ones in the cameras stand-in (Cameras).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xc.hdscreen.context.SystemConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class WebServer {

    /** Account whose devices the guest login shows (seed it with addDevice(GUEST, ...)). */
    public static final String GUEST = "guest";
    /** Name the default group (cate_id "0") of a new account gets. */
    public static final String DEFAULT_GROUP = "Default group";

    // secret of guest answers, shared with the app (the guest screen's key)
    private static final String GUEST_SECRET = "DES_KEY_PLACEHOLDER";
    // the app refreshes its session every 23 minutes
    private static final long SESSION_IDLE_MS = 30 * 60 * 1000L;
    private static final long RESET_MS = 30 * 60 * 1000L;
    private static final long LOCK_MS = 5 * 60 * 1000L;
    private static final int MAX_FAILS = 3;
    private static final String SESSION_TIMEOUT = "800";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Account {
        int id;
        String name, pwdHash, email = "", phone = "", realName = "", nickname = "";
        String lastLogin = "", lastLoginInfo = "";
        byte[] picture;
        int fails;
        long lockedUntil;
        int nextCate = 1;
        // cate_id -> name, "0" is the default group
        final Map<String, String> groups = new LinkedHashMap<>();
    }

    private static final class Binding {
        String serial, name, cateId, verify;
        Account owner;
    }

    private static final class Session {
        String id;
        Account account;  // null for a device (SN) session
        String key;       // MD5 hex the answers of this session are encrypted with
        String sn;        // device logged in with snlogin
        long lastUsed;
    }

    private static final class Reset {
        String user, code;
        long expires;
    }

    /** A password-reset mail the server "sent". */
    public static final class Mail {
        public final String to, user, code, language;

        Mail(String to, String user, String code, String language) {
            this.to = to;
            this.user = user;
            this.code = code;
            this.language = language;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Binding> bindings = new LinkedHashMap<>(); // serial -> binding
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(); // token -> code of its last picture
    private final Map<String, Reset> resets = new HashMap<>();    // reset session -> reset
    private final List<Mail> mails = new ArrayList<>();
    private String latestCaptcha;
    private String apkVersion;
    private byte[] apk;
    private int nextAccountId = 1;

    private WebServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        newAccount(GUEST, null); // no password: nobody logs in to it
    }

    /**
     * Binds a free port on 127.0.0.1, starts serving and points generation B at it:
     * SystemConstants.webdomain = url(), subwebdomain = the same server as http://localhost:port
     * (a distinct string, so the app's one-time failover does not loop), and the "ip" preference
     * when the application already exists.
     */
    public static WebServer start() {
        try {
            WebServer s = new WebServer();
            s.http.start();
            SystemConstants.webdomain = s.url();
            SystemConstants.subwebdomain = "http://localhost:" + s.http.getAddress().getPort();
            // the P2P server the native player would reach is this machine too
            SystemConstants.p2pdomain = "127.0.0.1";
            SystemConstants.subp2pdomain = "localhost";
            if (SystemConstants.application != null) {
                SystemConstants.application.savePreference(SystemConstants.IPKEY, s.url());
            }
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("web stand-in cannot bind", e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- seeding and inspection for tests ----

    /** Registers an account (as a finished registration would); an e-mail name is also its mailbox. */
    public synchronized void addAccount(String user, String password) {
        Account a = newAccount(user, md5(password));
        a.email = user.contains("@") ? user : "";
    }

    /** Adds a group to the account and returns its cate_id (an existing group of that name is reused). */
    public synchronized String addGroup(String user, String groupName) {
        Account a = account(user);
        for (Map.Entry<String, String> e : a.groups.entrySet()) {
            if (e.getValue().equals(groupName)) {
                return e.getKey();
            }
        }
        String id = String.valueOf(a.nextCate++);
        a.groups.put(id, groupName);
        return id;
    }

    /**
     * Binds a device to the account under the name, in the named group (null: the default
     * group). A serial the cameras stand-in does not know is added to it as a one-channel IPC.
     */
    public synchronized void addDevice(String user, String serial, String name, String group) {
        if (Cameras.get(serial) == null) {
            Cameras.add(serial, "ipc", 1);
        }
        bind(account(user), serial, name, group == null ? "0" : addGroup(user, group));
    }

    /** Adds the camera (type "ipc", "dvr" or "nvr") to the cameras stand-in and binds it. */
    public synchronized void addDevice(String user, String serial, String name, String group, String type,
            int channels) {
        Cameras.add(serial, type, channels);
        addDevice(user, serial, name, group);
    }

    /** Sets the latest app version (the ApkVersion answer) and the package served for it. */
    public synchronized void setApk(String versionName, byte[] data) {
        apkVersion = versionName;
        apk = data;
    }

    /** Ends every session of the account: its next request gets "800". */
    public synchronized void expireSessions(String user) {
        Iterator<Session> it = sessions.values().iterator();
        while (it.hasNext()) {
            Session s = it.next();
            if (s.account != null && s.account.name.equals(user)) {
                it.remove();
            }
        }
    }

    /** Code drawn in the captcha picture served last, or null. */
    public synchronized String latestCaptcha() {
        return latestCaptcha;
    }

    /** Last password-reset mail sent for the account, or null. */
    public synchronized Mail lastMail(String user) {
        for (int i = mails.size() - 1; i >= 0; i--) {
            if (mails.get(i).user.equals(user)) {
                return mails.get(i);
            }
        }
        return null;
    }

    /** Whether the account exists and password (clear text) is its current one. */
    public synchronized boolean checkPassword(String user, String password) {
        Account a = accounts.get(user);
        return a != null && a.pwdHash != null && a.pwdHash.equals(md5(password));
    }

    /** The account's profile: email, phone, realName, nickname, hasPicture; null if none. */
    public synchronized JSONObject profile(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        try {
            o.put("email", a.email);
            o.put("phone", a.phone);
            o.put("realName", a.realName);
            o.put("nickname", a.nickname);
            o.put("hasPicture", a.picture != null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Account the device is bound to, or null. */
    public synchronized String owner(String serial) {
        Binding b = bindings.get(serial);
        return b == null ? null : b.owner.name;
    }

    /** The owner's name for the device, or null when unbound. */
    public synchronized String deviceName(String serial) {
        Binding b = bindings.get(serial);
        return b == null ? null : b.name;
    }

    /** Name of the group the device is in, or null when unbound. */
    public synchronized String groupName(String serial) {
        Binding b = bindings.get(serial);
        return b == null ? null : b.owner.groups.get(b.cateId);
    }

    /** Group names of the account, default group first. */
    public synchronized List<String> groups(String user) {
        return new ArrayList<>(account(user).groups.values());
    }

    private Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            throw new IllegalArgumentException("no account " + user);
        }
        return a;
    }

    private Account newAccount(String user, String pwdHash) {
        Account a = new Account();
        a.id = nextAccountId++;
        a.name = user;
        a.pwdHash = pwdHash;
        a.groups.put("0", DEFAULT_GROUP);
        accounts.put(user, a);
        return a;
    }

    private void bind(Account a, String serial, String name, String cateId) {
        Binding b = new Binding();
        b.serial = serial;
        b.owner = a;
        b.name = name == null || name.isEmpty() ? serial : name;
        b.cateId = cateId;
        b.verify = randomHex(8);
        bindings.put(serial, b);
    }

    // ---- transport ----

    private void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                r = dispatch(path, q, ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", new byte[0]);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
            out.close();
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String part : raw.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(decode(k), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s; // a raw value with a stray '%'
        }
    }

    private Reply dispatch(String path, Map<String, String> q, String contentType, byte[] body)
            throws Exception {
        if (path.equals("/index.php")) {
            String r = q.get("r");
            return r == null ? notFound() : route(r, q, contentType, body);
        }
        if (path.equals("/class/yzm2/phone_yzm.php")) {
            return captchaPicture(q.get("captchacheck"));
        }
        if (path.equals("/some_file/FreeIp.apk")) {
            return apk == null ? notFound() : new Reply(200, "application/vnd.android.package-archive", apk);
        }
        if (path.startsWith("/upload/avatar/")) {
            return picture(path.substring("/upload/avatar/".length()));
        }
        return notFound();
    }

    private Reply route(String r, Map<String, String> q, String contentType, byte[] body) throws Exception {
        switch (r) {
            case "login/login/PhoneLogin":
                return phoneLogin(q);
            case "login/login/PhoneGuestLogin":
                return guestLogin();
            case "login/login/CaptchaSession":
                return captchaSession();
            case "login/login/CheckUserName":
                return plain(accounts.containsKey(q.get("user_name")) ? "0" : "1");
            case "login/login/AndroidSignupAdd":
                return signup(q);
            case "login/login/SendEmail":
                return sendEmail(q);
            case "login/login/CaptchaUpdatePwd":
                return updatePwd(q);
            case "login/login/ApkVersion":
                return apkVersion == null ? notFound() : text(apkVersion);
            case "login/login/GetSnCheckCode":
                return plain(newSession(null, null).id);
            case "login/login/snlogin":
                return snLogin(q);
            case "login/login/getSnInfo":
                return snInfo(q);
            case "service/service/setuserimg":
                return service(q, new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return setPicture(s, contentType, body);
                    }
                });
            default:
                Service service = service(r);
                return service == null ? notFound() : service(q, service);
        }
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain", new byte[0]);
    }

    private static Reply text(String s) {
        return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply plain(Object... data) throws Exception {
        return plain(array(data));
    }

    private static Reply plain(JSONArray data) throws Exception {
        return text(new JSONObject().put("data", data).toString());
    }

    /** Base64(DES(UTF-8 {"data":...})) keyed with the first 8 bytes of the MD5 hex key, one line. */
    private static Reply enc(String key, JSONArray data) throws Exception {
        String json = new JSONObject().put("data", data).toString();
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        byte[] sealed = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        return text(Base64.getEncoder().encodeToString(sealed));
    }

    private static JSONArray array(Object... items) {
        JSONArray a = new JSONArray();
        for (Object o : items) {
            a.put(o);
        }
        return a;
    }

    // ---- sessions ----

    private Session newSession(Account a, String key) {
        Session s = new Session();
        s.id = randomHex(32);
        s.account = a;
        s.key = key;
        s.lastUsed = System.currentTimeMillis();
        sessions.put(s.id, s);
        return s;
    }

    /** The live session named by session_id (its idle time starts again), or null. */
    private Session session(Map<String, String> q) {
        String id = q.get("session_id");
        Session s = id == null ? null : sessions.get(id);
        if (s == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        if (now - s.lastUsed > SESSION_IDLE_MS) {
            sessions.remove(id);
            return null;
        }
        s.lastUsed = now;
        return s;
    }

    private interface Service {
        JSONArray run(Session s, Map<String, String> q) throws Exception;
    }

    /** Runs a service/service route in the account session: "800" without one, else ENC(session key). */
    private Reply service(Map<String, String> q, Service service) throws Exception {
        Session s = session(q);
        if (s == null || s.account == null) {
            return text(SESSION_TIMEOUT);
        }
        return enc(s.key, service.run(s, q));
    }

    private Service service(String r) {
        switch (r) {
            case "service/service/getuserinfo":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return userInfo(s.account);
                    }
                };
            case "service/service/GetCountDrvice":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return array("1", "success", "", "", String.valueOf(devicesOf(s.account).size()));
                    }
                };
            case "service/service/GetDrviceInfo":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return deviceList(s.account, q);
                    }
                };
            case "service/service/getonedevice":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return oneDevice(s.account, q.get("device_id"));
                    }
                };
            case "service/service/binddevice":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        return bindDevice(s.account, q.get("device_id"), q.get("device_name"));
                    }
                };
            case "service/service/breakdevice":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        Binding b = bindings.get(q.get("device_id"));
                        if (b == null || b.owner != s.account || !b.verify.equals(q.get("device_verify"))) {
                            return array("56", "unbind failed");
                        }
                        bindings.remove(b.serial);
                        return array("1", "success");
                    }
                };
            case "service/service/updatedevice":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        Binding b = bindings.get(q.get("device_id"));
                        String name = q.get("new_device_name");
                        if (b == null || b.owner != s.account) {
                            return array("74", "device deleted");
                        }
                        if (name == null || name.isEmpty()) {
                            return array("0", "no name");
                        }
                        b.name = name;
                        return array("1", "success");
                    }
                };
            case "service/service/Category":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) throws Exception {
                        return category(s.account, q);
                    }
                };
            case "service/service/DeviceCate":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        Binding b = bindings.get(q.get("device_id"));
                        String cate = q.get("cate_id");
                        if (b == null || b.owner != s.account || cate == null
                                || !s.account.groups.containsKey(cate.trim())) {
                            return array("0", "fail");
                        }
                        b.cateId = cate.trim();
                        return array("1", "success");
                    }
                };
            case "service/service/setpassword":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        String newPwd = q.get("new_pwd");
                        if (s.account.pwdHash == null || !s.account.pwdHash.equals(q.get("old_pwd"))) {
                            return array("94", "old password wrong");
                        }
                        if (newPwd == null || newPwd.isEmpty()) {
                            return array("0", "no password");
                        }
                        s.account.pwdHash = newPwd;
                        return array("1", "success");
                    }
                };
            case "service/service/setnickname":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        if (!realAccount(s.account)) {
                            return array("104", "no user");
                        }
                        s.account.nickname = value(q, "nickname");
                        return array("1", "success");
                    }
                };
            case "service/service/setrealname":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        if (!realAccount(s.account)) {
                            return array("114", "no user");
                        }
                        s.account.realName = value(q, "real_name");
                        return array("1", "success");
                    }
                };
            case "service/service/setemail":
                return new Service() {
                    @Override
                    public JSONArray run(Session s, Map<String, String> q) {
                        String email = value(q, "email_addr");
                        if (!realAccount(s.account)) {
                            return array("144", "no user");
                        }
                        for (Account other : accounts.values()) {
                            if (other != s.account && email.equalsIgnoreCase(other.email)) {
                                return array("141", "e-mail in use");
                            }
                        }
                        s.account.email = email;
                        return array("1", "success");
                    }
                };
            default:
                return null;
        }
    }

    private static String value(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private boolean realAccount(Account a) {
        return a != null && a.pwdHash != null && accounts.get(a.name) == a;
    }

    // ---- login/login routes ----

    private Reply phoneLogin(Map<String, String> q) throws Exception {
        String user = q.get("user_name");
        String pwd = q.get("password");
        if (pwd == null || pwd.length() < 8) {
            return new Reply(400, "text/plain", new byte[0]); // nothing to key the answer with
        }
        Account a = user == null ? null : accounts.get(user);
        long now = System.currentTimeMillis();
        if (a == null || a.pwdHash == null) {
            return enc(pwd, array("0", "user name or password wrong"));
        }
        if (a.lockedUntil > now) {
            return enc(pwd, array("2", "too many failures"));
        }
        if (!a.pwdHash.equals(pwd)) {
            a.fails++;
            if (a.fails >= MAX_FAILS) {
                a.fails = 0;
                a.lockedUntil = now + LOCK_MS;
                return enc(pwd, array("2", "too many failures"));
            }
            return enc(pwd, array("0", "user name or password wrong"));
        }
        a.fails = 0;
        a.lastLoginInfo = a.lastLogin;
        a.lastLogin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now));
        Session s = newSession(a, pwd);
        return enc(pwd, array("1", "success", a.name, a.lastLoginInfo, s.id));
    }

    private Reply guestLogin() throws Exception {
        String key = md5(GUEST_SECRET);
        Session s = newSession(accounts.get(GUEST), key);
        return enc(key, array("1", "success", "", "", s.id));
    }

    private Reply captchaSession() throws Exception {
        String token = randomHex(32);
        captchas.put(token, null);
        return plain("1", token);
    }

    /** Each picture of a token draws a new code; the token keeps the last one. */
    private Reply captchaPicture(String token) {
        if (token == null || !captchas.containsKey(token)) {
            return notFound();
        }
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        captchas.put(token, code);
        latestCaptcha = code;
        return new Reply(200, "image/png", WebCaptcha.png(code));
    }

    private Reply signup(Map<String, String> q) throws Exception {
        String token = q.get("captchacheck");
        String code = token == null ? null : captchas.get(token);
        String user = q.get("user_name");
        String pwd = q.get("pwd");
        if (code == null || !code.equalsIgnoreCase(value(q, "captcha"))) {
            return plain("161", "captcha wrong");
        }
        if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty() || accounts.containsKey(user)) {
            return plain("0", "user name taken");
        }
        captchas.remove(token);
        Account a = newAccount(user, pwd);
        a.email = user.contains("@") ? user : "";
        return plain("1", "success");
    }

    private Reply sendEmail(Map<String, String> q) throws Exception {
        String user = q.get("user_name");
        Account a = user == null ? null : accounts.get(user);
        if (!realAccount(a)) {
            return plain("171", "user does not exist");
        }
        if (a.email.isEmpty()) {
            return plain("172", "no e-mail bound");
        }
        Reset r = new Reset();
        r.user = a.name;
        r.code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        r.expires = System.currentTimeMillis() + RESET_MS;
        String id = randomHex(32);
        resets.put(id, r);
        mails.add(new Mail(a.email, a.name, r.code, value(q, "language")));
        return plain("1", a.email, "", "", id);
    }

    private Reply updatePwd(Map<String, String> q) throws Exception {
        String id = q.get("session_id");
        Reset r = id == null ? null : resets.get(id);
        if (r == null || r.expires < System.currentTimeMillis()) {
            return plain("181", "timed out");
        }
        Account a = accounts.get(r.user);
        String pwd = q.get("pwd");
        if (!r.code.equals(q.get("code")) || !r.user.equals(q.get("user_name")) || a == null
                || pwd == null || pwd.isEmpty()) {
            return plain("184", "code wrong");
        }
        a.pwdHash = pwd;
        a.fails = 0;
        a.lockedUntil = 0;
        resets.remove(id);
        return plain("1", "success");
    }

    private Reply snLogin(Map<String, String> q) throws Exception {
        Session s = session(q);
        if (s == null) {
            return plain("0", "no session");
        }
        Cameras.Camera c = Cameras.get(q.get("device_id"));
        if (c == null) {
            return plain("192", "no device");
        }
        if (!c.user.equals(q.get("local_user")) || !md5(c.password).equals(q.get("local_pwd"))) {
            return plain("193", "user or password wrong");
        }
        s.sn = c.serial;
        return plain("1", "success");
    }

    private Reply snInfo(Map<String, String> q) throws Exception {
        Session s = session(q);
        Cameras.Camera c = s == null || s.sn == null ? null : Cameras.get(s.sn);
        if (c == null) {
            return plain("0", "not logged in");
        }
        String kind = "nvr".equals(c.type) ? "3" : "dvr".equals(c.type) ? "2" : "1";
        return plain("1", array(c.serial, c.online ? "1" : "0", kind, sysVersion(c), model(c), c.ip));
    }

    // ---- service/service routes ----

    private JSONArray userInfo(Account a) {
        if (!realAccount(a)) {
            return array("0", "no information", "", "");
        }
        return array("1", array(a.phone, a.email, a.email.isEmpty() ? "0" : "1", a.realName, a.nickname,
                a.lastLoginInfo, url() + "/upload/avatar/" + a.id + ".jpeg"));
    }

    /** The account's devices that still exist in the cameras stand-in. */
    private List<Binding> devicesOf(Account a) {
        List<Binding> list = new ArrayList<>();
        for (Binding b : bindings.values()) {
            if (b.owner == a && Cameras.get(b.serial) != null) {
                list.add(b);
            }
        }
        return list;
    }

    private JSONArray deviceList(Account a, Map<String, String> q) {
        List<Binding> list = devicesOf(a);
        int index = number(q.get("index"), 0);
        int count = number(q.get("count"), list.size());
        JSONArray data = array("1");
        for (int i = Math.max(index, 0); i < list.size() && i < index + count; i++) {
            Binding b = list.get(i);
            data.put(row(Cameras.get(b.serial), b, true));
        }
        return data;
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Device row [id, online, bind, model, version, check, name, sysVersion, server, cate_id]. */
    private static JSONArray row(Cameras.Camera c, Binding b, boolean own) {
        return array(c.serial, c.online ? "1" : "0", b == null ? "0" : "1", model(c),
                c.params.optString("version", "2.0.0"), own ? b.verify : "", own ? b.name : c.name,
                sysVersion(c), c.ip, own ? b.cateId : "0");
    }

    private JSONArray oneDevice(Account a, String serial) {
        Cameras.Camera c = serial == null ? null : Cameras.get(serial);
        if (c == null) {
            return array("64", "device does not exist", "", "");
        }
        Binding b = bindings.get(serial);
        return array("1", row(c, b, b != null && b.owner == a));
    }

    private JSONArray bindDevice(Account a, String serial, String name) {
        if (serial == null || Cameras.get(serial) == null) {
            return array("44", "device does not exist");
        }
        if (bindings.containsKey(serial)) {
            return array("45", "device already bound");
        }
        bind(a, serial, name, "0");
        return array("1", "success");
    }

    private JSONArray category(Account a, Map<String, String> q) throws Exception {
        String id = q.containsKey("cate_id") ? q.get("cate_id").trim() : null;
        String name = q.containsKey("cate_name") ? q.get("cate_name").trim() : null;
        if (id == null && name == null) {
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, String> e : a.groups.entrySet()) {
                groups.put(new JSONObject().put("cate_id", e.getKey()).put("cate_name", e.getValue()));
            }
            return array("1", "success", groups);
        }
        if (id == null) {
            if (name.isEmpty()) {
                return array("0", "no name");
            }
            String newId = String.valueOf(a.nextCate++);
            a.groups.put(newId, name);
            return array("1", "success", newId);
        }
        if (!a.groups.containsKey(id)) {
            return array("0", "no such group");
        }
        if (name != null) {
            if (name.isEmpty()) {
                return array("0", "no name");
            }
            a.groups.put(id, name);
            return array("1", "success");
        }
        if (id.equals("0")) {
            return array("0", "the default group stays");
        }
        a.groups.remove(id);
        for (Binding b : bindings.values()) {
            if (b.owner == a && b.cateId.equals(id)) {
                b.cateId = "0";
            }
        }
        return array("1", "success");
    }

    private JSONArray setPicture(Session s, String contentType, byte[] body) {
        byte[] file = filePart(body, contentType);
        if (file == null || file.length == 0) {
            return array("154", "no file");
        }
        boolean jpeg = file.length > 3 && (file[0] & 0xff) == 0xff && (file[1] & 0xff) == 0xd8;
        boolean png = file.length > 8 && (file[0] & 0xff) == 0x89 && file[1] == 'P' && file[2] == 'N';
        if (!jpeg && !png) {
            return array("151", "not a picture");
        }
        s.account.picture = file;
        return array("1", "success");
    }

    /** Content of the multipart part named Filedata, or null. */
    private static byte[] filePart(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0 || body == null) {
            return null;
        }
        String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim()
                .replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        int name = text.indexOf("name=\"Filedata\"");
        int start = name < 0 ? -1 : text.indexOf("\r\n\r\n", name);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        return end < 0 ? null : Arrays.copyOfRange(body, start, end);
    }

    private Reply picture(String file) {
        for (Account a : accounts.values()) {
            if (file.equals(a.id + ".jpeg") && a.picture != null) {
                boolean png = a.picture[0] == (byte) 0x89;
                return new Reply(200, png ? "image/png" : "image/jpeg", a.picture);
            }
        }
        return notFound();
    }

    // ---- devices as the app sees them ----

    /** Model number: the camera's "model" param, else one in the range the app reads for its kind. */
    private static String model(Cameras.Camera c) {
        if (c.params.has("model")) {
            return c.params.optString("model");
        }
        int n = c.channels;
        if ("nvr".equals(c.type)) {
            return n <= 4 ? "4001" : n <= 8 ? "4101" : n <= 9 ? "4601" : n <= 16 ? "4201" : n <= 25 ? "4301"
                    : n <= 32 ? "4401" : n <= 36 ? "4701" : "4801";
        }
        if ("dvr".equals(c.type)) {
            return n <= 4 ? "2001" : n <= 8 ? "2101" : n <= 16 ? "2201" : n <= 24 ? "2301" : "2401";
        }
        return "1001";
    }

    private static String sysVersion(Cameras.Camera c) {
        return c.params.optString("sysVersion", "version_2.0.0");
    }

    // ---- helpers ----

    /** Lowercase hex MD5 of the UTF-8 text, as the app's MD5Util gives it. */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return sb.toString();
    }
}
