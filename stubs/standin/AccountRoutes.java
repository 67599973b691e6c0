/*
 * Stands in for the account side of the cloud platform: registration and verification codes,
 * login, profile, avatar, push state, agreement pages, captcha images, feedback, the user server
 * address, and the cloud-service plans and orders of device channels. Routes are installed on a
 * PlatformServer; all data stays in memory.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class AccountRoutes {

    /** Codes of the platform's refusals (the reply's "code"). */
    public static final int NOT_LOGGED_IN = 1101;
    public static final int UNKNOWN_ACCOUNT = 1102;
    public static final int WRONG_PASSWORD = 1103;
    public static final int ACCOUNT_EXISTS = 1104;
    public static final int WRONG_CODE = 1105;
    public static final int BAD_PARAMS = 1106;
    public static final int NO_SUCH_PLAN = 1107;
    public static final int NO_SUCH_ORDER = 1108;
    public static final int FREE_USED = 1109;

    // Keys of the per-account store (PlatformServer.store) used here.
    static final String K_PASSWORD = "password";
    /** JSONObject: user_id (int), user_name, email, nick_name, real_name, user_icon_path. */
    static final String K_USER = "user";
    static final String K_PUSH = "push";
    static final String K_PUSH_ALIAS = "push_alias";
    /** Map "deviceId#channel" -> JSONObject {end_time (unix seconds), active}. */
    static final String K_SERVICES = "cloud_services";

    private static final long DAY = 24L * 3600L;

    private final PlatformServer s;
    // registered accounts in order of registration
    private final List<String> accounts = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> lastOrders = new ConcurrentHashMap<>();
    private final List<JSONObject> feedbacks = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Map<Integer, String> agreements = new ConcurrentHashMap<>();
    // sales packages: {sales_package_title, could_type_cny_list:[plan], could_type_usd_list:[plan]}, plan = {pfc_id, pfe_id, title, price, duration, can_be_gift}
    private final JSONArray packages = new JSONArray();
    private final AtomicInteger nextUserId = new AtomicInteger(10001);
    private final AtomicInteger nextOrder = new AtomicInteger(1);
    private final AtomicInteger nextFile = new AtomicInteger(1);
    private final Random random = new Random();

    AccountRoutes(PlatformServer server) {
        s = server;
        agreements.put(2, "User agreement and privacy policy");
        agreements.put(1, "Account and data agreement");
        agreements.put(0, "Cloud storage service agreement");
        addPackage("7-day cycle cloud storage", "7", new String[][]{
                {"30", "1", "10", "1.99"}, {"365", "0", "100", "19.99"}});
        addPackage("30-day cycle cloud storage", "30", new String[][]{
                {"30", "0", "30", "4.99"}, {"365", "0", "300", "49.99"}});
        install();
    }

    private void addPackage(String title, String cycle, String[][] plans) {
        try {
            JSONObject pack = new JSONObject();
            pack.put("sales_package_title", title);
            JSONArray cny = new JSONArray();
            JSONArray usd = new JSONArray();
            for (int i = 0; i < plans.length; i++) {
                String[] p = plans[i];
                String pfc = "c" + cycle + "d" + p[0];
                cny.put(plan(pfc, "cny-" + pfc, p[0] + " days", "¥" + p[2], p[0], p[1]));
                usd.put(plan(pfc, "usd-" + pfc, p[0] + " days", "$" + p[3], p[0], p[1]));
            }
            pack.put("could_type_cny_list", cny);
            pack.put("could_type_usd_list", usd);
            packages.put(pack);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject plan(String pfc, String pfe, String title, String price, String days, String gift)
            throws Exception {
        JSONObject p = new JSONObject();
        p.put("pfc_id", pfc);
        p.put("pfe_id", pfe);
        p.put("title", title);
        p.put("price", price);
        p.put("duration", days);
        p.put("can_be_gift", gift);
        return p;
    }

    Collection<String> accounts() {
        synchronized (accounts) {
            return new ArrayList<>(accounts);
        }
    }

    synchronized void addAccount(String account, String password) {
        if (accounts.contains(account)) {
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("user_id", nextUserId.getAndIncrement());
            user.put("user_name", account);
            user.put("email", account);
            user.put("nick_name", "");
            user.put("real_name", "");
            user.put("user_icon_path", "");
            Map<String, Object> store = s.store(account);
            store.put(K_PASSWORD, password);
            store.put(K_USER, user);
            store.put(K_PUSH, Boolean.TRUE);
            accounts.add(account);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String lastCode(String account) {
        return codes.get(account);
    }

    String lastOrder(String account) {
        return lastOrders.get(account);
    }

    List<JSONObject> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<>(feedbacks);
        }
    }

    /**
     * No payment is taken here, unlike the platform: an order becomes paid only when something
     * calls setPaid, which then adds the plan's days to the order's device channel.
     */
    synchronized void setPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        if (order == null || order.optBoolean("paid")) {
            return;
        }
        try {
            JSONObject plan = findPlan(order.optString("pfe_id"));
            order.put("paid", true);
            addService(order.optString("account"), order.optString("device_id"), order.optString("channel"),
                    Long.parseLong(plan.optString("duration")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean exists(String account) {
        return account != null && accounts.contains(account);
    }

    private JSONObject user(String account) {
        return (JSONObject) s.store(account).get(K_USER);
    }

    /**
     * No code is mailed here, unlike the platform: the six-digit code only stays in memory, one
     * per account, where lastCode reads it back, and a newer code replaces the older one.
     */
    private String issueCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        return code;
    }

    /** The route for a logged-in session only; without one it answers NOT_LOGGED_IN. */
    private static PlatformServer.Route loggedIn(final PlatformServer.Route route) {
        return new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                if (c.account == null) {
                    return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
                }
                return route.handle(c);
            }
        };
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private void install() {
        // registration: mail a code to an address not yet registered
        s.route("user/register_code", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                String account = c.body.optString("user_name");
                if (blank(account)) {
                    return PlatformServer.fail(BAD_PARAMS, "user_name missing");
                }
                if (exists(account)) {
                    return PlatformServer.fail(ACCOUNT_EXISTS, "account already registered");
                }
                issueCode(account);
                return PlatformServer.ok(null);
            }
        });
        s.route("user/register", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                String account = c.body.optString("user_name");
                String password = c.body.optString("password");
                if (blank(account) || blank(password)) {
                    return PlatformServer.fail(BAD_PARAMS, "user_name or password missing");
                }
                if (exists(account)) {
                    return PlatformServer.fail(ACCOUNT_EXISTS, "account already registered");
                }
                String code = codes.get(account);
                if (code == null || !code.equals(c.body.optString("code"))) {
                    return PlatformServer.fail(WRONG_CODE, "verification code is wrong");
                }
                codes.remove(account);
                addAccount(account, password);
                return PlatformServer.ok(null);
            }
        });
        s.route("user/login", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                String account = c.body.optString("user_name");
                if (!exists(account)) {
                    return PlatformServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                }
                if (!c.body.optString("password").equals(s.store(account).get(K_PASSWORD))) {
                    return PlatformServer.fail(WRONG_PASSWORD, "wrong password");
                }
                c.signIn(account);
                return PlatformServer.ok(user(account));
            }
        });
        s.route("user/info", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                return PlatformServer.ok(user(c.account));
            }
        }));
        // nick_name and/or real_name, whichever the body carries
        s.route("user/update", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                JSONObject user = user(c.account);
                if (!c.body.has("nick_name") && !c.body.has("real_name")) {
                    return PlatformServer.fail(BAD_PARAMS, "nothing to change");
                }
                synchronized (user) {
                    if (c.body.has("nick_name")) {
                        user.put("nick_name", c.body.optString("nick_name"));
                    }
                    if (c.body.has("real_name")) {
                        user.put("real_name", c.body.optString("real_name"));
                    }
                }
                return PlatformServer.ok(user);
            }
        }));
        s.route("user/change_password", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                Map<String, Object> store = s.store(c.account);
                if (!c.body.optString("old_pwd").equals(store.get(K_PASSWORD))) {
                    return PlatformServer.fail(WRONG_PASSWORD, "old password is wrong");
                }
                if (blank(c.body.optString("new_pwd"))) {
                    return PlatformServer.fail(BAD_PARAMS, "new password missing");
                }
                store.put(K_PASSWORD, c.body.optString("new_pwd"));
                return PlatformServer.ok(null);
            }
        }));
        // forgotten password: mail a code to a registered address
        s.route("user/reset_code", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                String account = c.body.optString("user_name");
                if (!exists(account)) {
                    return PlatformServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                }
                issueCode(account);
                return PlatformServer.ok(null);
            }
        });
        s.route("user/reset_password", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                String account = c.body.optString("user_name");
                if (!exists(account)) {
                    return PlatformServer.fail(UNKNOWN_ACCOUNT, "account does not exist");
                }
                String code = codes.get(account);
                if (code == null || !code.equals(c.body.optString("code"))) {
                    return PlatformServer.fail(WRONG_CODE, "verification code is wrong");
                }
                if (blank(c.body.optString("password"))) {
                    return PlatformServer.fail(BAD_PARAMS, "password missing");
                }
                codes.remove(account);
                s.store(account).put(K_PASSWORD, c.body.optString("password"));
                return PlatformServer.ok(null);
            }
        });
        // avatar: {file_name, data (base64)}; the user's icon becomes the address it is served at
        s.route("user/avatar", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                String data = c.body.optString("data");
                if (blank(data)) {
                    return PlatformServer.fail(BAD_PARAMS, "image missing");
                }
                byte[] bytes = Base64.getDecoder().decode(data);
                JSONObject user = user(c.account);
                String name = "avatar-" + user.optInt("user_id") + "-" + nextFile.getAndIncrement()
                        + extension(c.body.optString("file_name"), ".jpg");
                String url = s.putFile(name, imageType(name), bytes);
                synchronized (user) {
                    user.put("user_icon_path", url);
                }
                return PlatformServer.ok(user);
            }
        }));
        s.route("captcha/new", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                String text = String.format("%04d", random.nextInt(10000));
                captchas.put(c.session(), text);
                String url = s.putFile("captcha-" + c.session() + "-" + nextFile.getAndIncrement() + ".png",
                        "image/png", captchaPng(text));
                JSONObject data = new JSONObject();
                data.put("url", url);
                return PlatformServer.ok(data);
            }
        });
        // feedback: {message, email, phone, pic_name, pic (base64, optional)}
        s.route("feedback/add", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                if (blank(c.body.optString("message"))) {
                    return PlatformServer.fail(BAD_PARAMS, "message missing");
                }
                JSONObject fb = new JSONObject();
                fb.put("account", c.account == null ? "" : c.account);
                fb.put("message", c.body.optString("message"));
                fb.put("email", c.body.optString("email"));
                fb.put("phone", c.body.optString("phone"));
                String pic = c.body.optString("pic");
                if (!blank(pic)) {
                    String name = "feedback-" + nextFile.getAndIncrement()
                            + extension(c.body.optString("pic_name"), ".jpg");
                    fb.put("pic", s.putFile(name, imageType(name), Base64.getDecoder().decode(pic)));
                }
                feedbacks.add(fb);
                return PlatformServer.ok(null);
            }
        });
        s.route("agreement/url", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                int type = c.body.optInt("agree_type", -1);
                String title = agreements.get(type);
                if (title == null) {
                    return PlatformServer.fail(BAD_PARAMS, "no agreement of type " + type);
                }
                // The page is built here and holds only the agreement's title, not the agreement
                // text that the platform serves.
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + title + " of the platform, type " + type + ".</p></body></html>";
                String url = s.putFile("agreement-" + type + ".html", "text/html; charset=utf-8",
                        html.getBytes(StandardCharsets.UTF_8));
                JSONObject data = new JSONObject();
                data.put("url", url);
                return PlatformServer.ok(data);
            }
        });
        // where the native side logs in to the user server: this server itself
        s.route("server/address", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("user_server_ip", "127.0.0.1");
                data.put("user_server_port", s.port());
                data.put("tcp_user_server_port", s.port());
                return PlatformServer.ok(data);
            }
        });
        s.route("push/bind", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) {
                s.store(c.account).put(K_PUSH_ALIAS, c.body.optString("user_id"));
                return PlatformServer.ok(null);
            }
        }));
        s.route("push/get", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                JSONObject data = new JSONObject();
                data.put("enabled", Boolean.TRUE.equals(s.store(c.account).get(K_PUSH)));
                return PlatformServer.ok(data);
            }
        }));
        s.route("push/set", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                if (!c.body.has("enabled")) {
                    return PlatformServer.fail(BAD_PARAMS, "enabled missing");
                }
                boolean on = c.body.getBoolean("enabled");
                s.store(c.account).put(K_PUSH, on);
                JSONObject data = new JSONObject();
                data.put("enabled", on);
                return PlatformServer.ok(data);
            }
        }));
        // plans of a device channel with its service state
        s.route("service/plans", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                String device = c.body.optString("device_id");
                if (blank(device)) {
                    return PlatformServer.fail(BAD_PARAMS, "device_id missing");
                }
                JSONObject data = serviceState(c.account, device, c.body.optString("channel"));
                data.put("packages", packages);
                return PlatformServer.ok(data);
            }
        }));
        // the free plan: only once per channel and only for a plan that can be a gift
        s.route("service/free", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                String device = c.body.optString("device_id");
                String channel = c.body.optString("channel");
                JSONObject plan = findPlan(c.body.optString("pfe_id"));
                if (blank(device) || plan == null) {
                    return PlatformServer.fail(NO_SUCH_PLAN, "no such plan");
                }
                if (!"1".equals(plan.optString("can_be_gift"))) {
                    return PlatformServer.fail(NO_SUCH_PLAN, "this plan is not free");
                }
                synchronized (AccountRoutes.this) {
                    if (services(c.account).containsKey(device + "#" + channel)) {
                        return PlatformServer.fail(FREE_USED, "the free plan was already used");
                    }
                    addService(c.account, device, channel, Long.parseLong(plan.optString("duration")));
                }
                return PlatformServer.ok(serviceState(c.account, device, channel));
            }
        }));
        s.route("order/create", loggedIn(new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                String device = c.body.optString("device_id");
                JSONObject plan = findPlan(c.body.optString("pfe_id"));
                if (blank(device) || plan == null) {
                    return PlatformServer.fail(NO_SUCH_PLAN, "no such plan");
                }
                JSONObject order = new JSONObject();
                String id = "order-" + nextOrder.getAndIncrement();
                order.put("order_id", id);
                order.put("account", c.account);
                order.put("device_id", device);
                order.put("channel", c.body.optString("channel"));
                order.put("pfe_id", plan.optString("pfe_id"));
                order.put("price", plan.optString("price"));
                order.put("pay_type", c.body.optString("pay_type"));
                order.put("paid", false);
                orders.put(id, order);
                lastOrders.put(c.account, id);
                return PlatformServer.ok(orderState(order));
            }
        }));
        s.route("order/state", new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call c) throws Exception {
                JSONObject order = orders.get(c.body.optString("order_id"));
                if (order == null || !order.optString("account").equals(c.account)) {
                    return PlatformServer.fail(NO_SUCH_ORDER, "no such order");
                }
                return PlatformServer.ok(orderState(order));
            }
        });
    }

    private JSONObject orderState(JSONObject order) throws Exception {
        JSONObject data = serviceState(order.optString("account"), order.optString("device_id"),
                order.optString("channel"));
        data.put("order_id", order.optString("order_id"));
        data.put("paid", order.optBoolean("paid"));
        return data;
    }

    @SuppressWarnings("unchecked")
    private Map<String, JSONObject> services(String account) {
        Map<String, Object> store = s.store(account);
        synchronized (store) {
            Object m = store.get(K_SERVICES);
            if (m == null) {
                m = new ConcurrentHashMap<String, JSONObject>();
                store.put(K_SERVICES, m);
            }
            return (Map<String, JSONObject>) m;
        }
    }

    /** Adds days to the channel's service, from its end if it still runs, else from now. */
    private synchronized void addService(String account, String device, String channel, long days) throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        Map<String, JSONObject> services = services(account);
        JSONObject service = services.get(device + "#" + channel);
        long from = now;
        if (service != null && service.optLong("end_time") > now) {
            from = service.optLong("end_time");
        }
        JSONObject next = new JSONObject();
        next.put("end_time", from + days * DAY);
        next.put("active", true);
        services.put(device + "#" + channel, next);
    }

    /** end_time ("0" when never activated), is_active and use_cloud of a device channel. */
    private JSONObject serviceState(String account, String device, String channel) throws Exception {
        JSONObject service = services(account).get(device + "#" + channel);
        long now = System.currentTimeMillis() / 1000L;
        JSONObject data = new JSONObject();
        data.put("device_id", device);
        data.put("channel", channel);
        data.put("end_time", service == null ? "0" : String.valueOf(service.optLong("end_time")));
        data.put("is_active", service == null ? "0" : "1");
        data.put("use_cloud", service != null && service.optLong("end_time") > now ? "1" : "0");
        return data;
    }

    private JSONObject findPlan(String pfeId) {
        for (int i = 0; i < packages.length(); i++) {
            JSONObject pack = packages.optJSONObject(i);
            for (String list : new String[]{"could_type_cny_list", "could_type_usd_list"}) {
                JSONArray plans = pack.optJSONArray(list);
                for (int j = 0; plans != null && j < plans.length(); j++) {
                    JSONObject p = plans.optJSONObject(j);
                    if (p != null && p.optString("pfe_id").equals(pfeId)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    private static String extension(String fileName, String def) {
        if (fileName == null) {
            return def;
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return def;
        }
        return fileName.substring(dot).toLowerCase();
    }

    private static String imageType(String name) {
        return name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    // 3x5 digit glyphs, one row of three bits per line
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};

    /** Draws the digits (each glyph pixel as a 4x4 block) into a grey-scale PNG. */
    static byte[] captchaPng(String text) throws IOException {
        int scale = 4;
        int w = (text.length() * 4 + 1) * scale;
        int h = 7 * scale;
        byte[] raw = new byte[h * (w + 1)];
        for (int y = 0; y < h; y++) {
            raw[y * (w + 1)] = 0;
            for (int x = 0; x < w; x++) {
                int gx = x / scale;
                int gy = y / scale - 1;
                int ch = gx / 4;
                int col = gx % 4 - 1;
                boolean on = false;
                if (ch < text.length() && gy >= 0 && gy < 5 && col >= 0 && col < 3) {
                    int[] glyph = DIGITS[text.charAt(ch) - '0'];
                    on = ((glyph[gy] >> (2 - col)) & 1) == 1;
                }
                raw[y * (w + 1) + 1 + x] = (byte) (on ? 0x20 : 0xF0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit grey, deflate, no filter, no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw);
        z.close();
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
