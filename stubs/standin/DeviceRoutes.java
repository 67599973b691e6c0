/*
 * Stands in for the cloud platform's device side: the devices bound to each account (from the
 * Cameras registry, by serial), groups, favourites, sharing (members and share tokens), sort
 * orders, replay settings, alarm messages and cloud recordings, the demo list and unbind
 * applications. Everything is kept in memory and every answer is made from what is held.
 * Alarm pictures and cloud recording files are small generated files served by PlatformServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class DeviceRoutes {

    // Codes of the device side (0 is success).
    public static final int NOT_LOGGED_IN = AccountRoutes.NOT_LOGGED_IN;
    public static final int NO_SUCH_DEVICE = 2001;
    public static final int BOUND_ELSEWHERE = 2002;
    public static final int NO_SUCH_GROUP = 2003;
    public static final int NOT_ALLOWED = 2004;
    public static final int BAD_TOKEN = 2005;
    public static final int NOT_ON_ACCOUNT = 2006;
    public static final int WRONG_DEVICE_LOGIN = 2007;
    public static final int WRONG_AUTH_CODE = 2008;
    public static final int NO_SUCH_ENTRY = 2009;

    // Fixed group ids: default group, shared devices, favourites ("-2", direct devices, is the app's own).
    static final String DEFAULT_GROUP = "0";
    static final String SHARED_GROUP = "1";
    static final String FAVORITES_GROUP = "-1";

    private static final String STORE_KEY = "device_routes";
    private static final int ALARM_PAGE = 20;
    private static final int VIDEO_PAGE = 10;

    // the server's routes hold the DeviceRoutes; neither is kept alive from here
    private static final Map<PlatformServer, WeakReference<DeviceRoutes>> ALL = new WeakHashMap<>();

    private final PlatformServer server;
    // serial -> account that bound it
    private final Map<String, String> owners = new HashMap<>();
    // serial -> accounts holding a share of it
    private final Map<String, Set<String>> shares = new HashMap<>();
    // share token -> {owner, serial}
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final List<JSONObject> demos = new ArrayList<>();
    private final List<JSONObject> unbindApplications = new ArrayList<>();
    private int nextUserId = 90001;
    private int nextAmId = 1;
    private int nextVlId = 1;

    /** One account's device side. */
    static final class Acct {
        final Map<String, Binding> devices = new LinkedHashMap<>();
        // the default group and the user's groups, in their sort order
        final List<String[]> groups = new ArrayList<>();
        int nextGroupId = 2;
        final List<Fav> favorites = new ArrayList<>();
        final List<Alarm> alarms = new ArrayList<>();
        final List<Video> videos = new ArrayList<>();
    }

    /** A device on an account: its name, group and order there, and its local account. */
    static final class Binding {
        String serial;
        String name;
        String cateId = DEFAULT_GROUP;
        int order;
        boolean shared;
        String localUser = "";
        String localPwd = "";
        // 1-based channel -> channel settings on this account
        final Map<Integer, Chan> channels = new TreeMap<>();
    }

    static final class Chan {
        int channel;
        String name;
        int order;
        int dataRate;
        int videoType;
    }

    static final class Fav {
        String serial;
        int channel;
        String name;
    }

    static final class Alarm {
        int amId;
        String serial;
        String type;
        long time;
        String pic;
    }

    static final class Video {
        int vlId;
        String serial;
        int channel;
        long start;
        long end;
        String url;
    }

    private DeviceRoutes(PlatformServer server) {
        this.server = server;
    }

    /** The device side of a running platform stand-in. */
    public static DeviceRoutes of(PlatformServer s) {
        synchronized (ALL) {
            WeakReference<DeviceRoutes> d = ALL.get(s);
            return d == null ? null : d.get();
        }
    }

    public static void install(PlatformServer s) {
        final DeviceRoutes d = new DeviceRoutes(s);
        synchronized (ALL) {
            ALL.put(s, new WeakReference<>(d));
        }
        d.routes();
    }

    // ---- data a test or the start command puts in ----

    /** Binds a known camera to the account (as a finished bind would) in the given group. */
    public synchronized void bind(String account, String serial, String cateId) {
        Cameras.Camera cam = Cameras.get(serial);
        if (cam == null) {
            throw new IllegalArgumentException("unknown camera " + serial);
        }
        if (owners.containsKey(serial) && !account.equals(owners.get(serial))) {
            throw new IllegalStateException(serial + " is bound to " + owners.get(serial));
        }
        if (shares.containsKey(serial)) {
            shares.get(serial).remove(account);
        }
        Binding b = newBinding(acct(account), cam, false);
        b.localUser = cam.user;
        b.localPwd = cam.password;
        moveTo(acct(account), b, cateId == null ? DEFAULT_GROUP : cateId);
        owners.put(serial, account);
    }

    /** Adds an alarm message of the device (type "1" motion, "2" infrared, "3" smoke); returns its am_id. */
    public synchronized int addAlarm(String account, String serial, String type, long timeMillis) {
        Alarm a = new Alarm();
        a.amId = nextAmId++;
        a.serial = serial;
        a.type = type;
        a.time = timeMillis;
        // The alarm picture is a generated 8 by 8 solid-colour PNG whose colour steps by 40 with
        // each am_id, not a snapshot taken by the camera as a real alarm message would carry.
        a.pic = server.putFile("alarm_" + a.amId + ".png", "image/png", png(8, 8, 0x3070a0 + a.amId * 40));
        acct(account).alarms.add(a);
        return a.amId;
    }

    /** Adds a cloud recording of channel 0 (times in epoch seconds); returns its vl_id. */
    public int addCloudVideo(String account, String serial, long start, long end) {
        return addCloudVideo(account, serial, 0, start, end);
    }

    /** Adds a cloud recording of a 0-based channel (times in epoch seconds); returns its vl_id. */
    public synchronized int addCloudVideo(String account, String serial, int channel, long start, long end) {
        Video v = new Video();
        v.vlId = nextVlId++;
        v.serial = serial;
        v.channel = channel;
        v.start = start;
        v.end = end;
        v.url = server.putFile("cloud_" + v.vlId + ".mp4", "video/mp4", mp4(serial, channel, start, end));
        acct(account).videos.add(v);
        return v.vlId;
    }

    /** Adds a device to the demo list. */
    public synchronized void addDemo(String name, String deviceType, int num, boolean vr) {
        JSONObject o = new JSONObject();
        put(o, "device_name", name);
        put(o, "device_type", deviceType);
        put(o, "num", String.valueOf(num));
        put(o, "vr", vr);
        demos.add(o);
    }

    /** Adds a favourite (device channel, 1-based) to the account. */
    public synchronized void addFavorite(String account, String serial, int channel, String name) {
        channel = favChannel(serial, channel);
        Acct a = acct(account);
        if (findFav(a, serial, channel) == null) {
            Fav f = new Fav();
            f.serial = serial;
            f.channel = channel;
            f.name = name;
            a.favorites.add(f);
        }
    }

    /** Another account takes a share with a token the owner's app showed (as its scan and cmd 2037 would). */
    public synchronized void acceptShare(String account, String token) {
        String[] t = tokens.get(token);
        if (t == null || !t[0].equals(owners.get(t[1])) || t[0].equals(account)) {
            throw new IllegalArgumentException("share code is not valid: " + token);
        }
        Binding own = acct(t[0]).devices.get(t[1]);
        share(account, t[1], own.localUser, own.localPwd);
    }

    /** Unbind applications received so far: {device_id, email, pic, pic_size, account}. */
    public synchronized List<JSONObject> unbindApplications() {
        return new ArrayList<>(unbindApplications);
    }

    /** Account that the serial is bound to, or null. */
    public synchronized String owner(String serial) {
        return owners.get(serial);
    }

    // ---- routes ----

    private interface Handler {
        JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) throws Exception;
    }

    /** Registers a route that runs under this object's lock; login is required unless open. */
    private void add(String api, final boolean open, final Handler h) {
        server.route(api, new PlatformServer.Route() {
            @Override
            public JSONObject handle(PlatformServer.Call call) throws Exception {
                synchronized (DeviceRoutes.this) {
                    if (call.account == null && !open) {
                        return PlatformServer.fail(NOT_LOGGED_IN, "not logged in");
                    }
                    return h.handle(call.account == null ? null : acct(call.account), call, call.body);
                }
            }
        });
    }

    private interface BoundHandler {
        JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) throws Exception;
    }

    /** A logged-in route about one of the account's devices ("device_id"); others are refused. */
    private void addBound(String api, final BoundHandler h) {
        add(api, false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) throws Exception {
                Binding b = a.devices.get(body.optString("device_id"));
                if (b == null) {
                    return PlatformServer.fail(NOT_ON_ACCOUNT, "device is not on this account");
                }
                return h.handle(a, call, body, b);
            }
        });
    }

    private void routes() {
        // 2013: the groups a device can be put in
        add("device/group/list", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                JSONArray arr = new JSONArray();
                for (String[] g : a.groups) {
                    arr.put(groupJson(call.account, a, g[0], g[1], false));
                }
                arr.put(groupJson(call.account, a, SHARED_GROUP, "Shared with me", false));
                return PlatformServer.ok(arr);
            }
        });
        // 2014/2015/2016: groups with their devices and channels
        add("device/tree", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                JSONArray arr = new JSONArray();
                JSONObject fav = groupJson(call.account, a, FAVORITES_GROUP, "Favourites", false);
                put(fav, "devices", favoriteDevices(call.account, a));
                arr.put(fav);
                arr.put(groupJson(call.account, a, SHARED_GROUP, "Shared with me", true));
                for (String[] g : a.groups) {
                    arr.put(groupJson(call.account, a, g[0], g[1], true));
                }
                return PlatformServer.ok(arr);
            }
        });
        // 2020
        add("device/group/add", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String name = body.optString("cate_name").trim();
                if (name.isEmpty()) {
                    return PlatformServer.fail(NOT_ALLOWED, "group name is empty");
                }
                String id = String.valueOf(a.nextGroupId++);
                a.groups.add(new String[]{id, name});
                return PlatformServer.ok(groupJson(call.account, a, id, name, false));
            }
        });
        // 2018
        add("device/group/rename", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String[] g = findGroup(a, body.optString("cate_id"));
                if (g == null || DEFAULT_GROUP.equals(g[0])) {
                    return PlatformServer.fail(g == null ? NO_SUCH_GROUP : NOT_ALLOWED, "group cannot be renamed");
                }
                String name = body.optString("cate_name").trim();
                if (name.isEmpty()) {
                    return PlatformServer.fail(NOT_ALLOWED, "group name is empty");
                }
                g[1] = name;
                return PlatformServer.ok(null);
            }
        });
        // 2019: the group's devices go back to the default group
        add("device/group/delete", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String[] g = findGroup(a, body.optString("cate_id"));
                if (g == null || DEFAULT_GROUP.equals(g[0])) {
                    return PlatformServer.fail(g == null ? NO_SUCH_GROUP : NOT_ALLOWED, "group cannot be deleted");
                }
                for (Binding b : devicesOf(a, g[0])) {
                    moveTo(a, b, DEFAULT_GROUP);
                }
                a.groups.remove(g);
                return PlatformServer.ok(null);
            }
        });
        // 2043: put a group at a 1-based position
        add("device/group/sort", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String[] g = findGroup(a, body.optString("cate_id"));
                if (g == null) {
                    return PlatformServer.fail(NO_SUCH_GROUP, "no such group");
                }
                a.groups.remove(g);
                a.groups.add(clamp(parseInt(body.optString("new_order"), 1) - 1, a.groups.size()), g);
                return PlatformServer.ok(null);
            }
        });
        // 2044: put a device at a 1-based position in its group
        addBound("device/sort", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                List<Binding> list = devicesOf(a, b.cateId);
                list.remove(b);
                list.add(clamp(parseInt(body.optString("order_num"), 1) - 1, list.size()), b);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).order = i + 1;
                }
                return PlatformServer.ok(null);
            }
        });
        // 2045: put a channel at a 1-based position in its device
        addBound("device/channel/sort", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                Chan c = b.channels.get(parseInt(body.optString("channel"), -1));
                if (c == null) {
                    return PlatformServer.fail(NO_SUCH_ENTRY, "no such channel");
                }
                List<Chan> list = sortedChannels(b);
                list.remove(c);
                list.add(clamp(parseInt(body.optString("order_num"), 1) - 1, list.size()), c);
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).order = i + 1;
                }
                return PlatformServer.ok(null);
            }
        });
        // 2046
        addBound("device/channel/rename", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                Chan c = b.channels.get(parseInt(body.optString("channel"), -1));
                if (c == null) {
                    return PlatformServer.fail(NO_SUCH_ENTRY, "no such channel");
                }
                c.name = body.optString("channel_name");
                return PlatformServer.ok(null);
            }
        });
        // 2030
        addBound("device/rename", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                b.name = body.optString("device_name");
                return PlatformServer.ok(null);
            }
        });
        // 2031: the owner's unbind also ends every share of the device
        addBound("device/unbind", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                String serial = body.optString("device_id");
                a.devices.remove(serial);
                dropFavorites(a, serial);
                if (call.account.equals(owners.get(serial))) {
                    owners.remove(serial);
                    Set<String> holders = shares.remove(serial);
                    if (holders != null) {
                        for (String other : holders) {
                            acct(other).devices.remove(serial);
                            dropFavorites(acct(other), serial);
                        }
                    }
                    for (Iterator<String[]> it = tokens.values().iterator(); it.hasNext(); ) {
                        if (serial.equals(it.next()[1])) {
                            it.remove();
                        }
                    }
                } else if (shares.containsKey(serial)) {
                    shares.get(serial).remove(call.account);
                }
                return PlatformServer.ok(null);
            }
        });
        // 2032 and 2035 (2035 also names the device)
        addBound("device/move", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                String cateId = body.optString("cate_id");
                if (!SHARED_GROUP.equals(cateId) && findGroup(a, cateId) == null) {
                    return PlatformServer.fail(NO_SUCH_GROUP, "no such group");
                }
                moveTo(a, b, cateId);
                String name = body.optString("device_name");
                if (!name.isEmpty()) {
                    b.name = name;
                }
                return PlatformServer.ok(null);
            }
        });
        // 2051: whether binding the serial asks for the device's auth code
        add("device/need_verify", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                Cameras.Camera cam = Cameras.get(body.optString("device_id"));
                if (cam == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                return PlatformServer.ok(cam.params.optString("verify").length() > 0);
            }
        });
        // 2034
        add("device/bind", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                Cameras.Camera cam = Cameras.get(serial);
                if (cam == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                String owner = owners.get(serial);
                if (owner != null && !owner.equals(call.account)) {
                    return PlatformServer.fail(BOUND_ELSEWHERE, "device is bound to another account");
                }
                String code = cam.params.optString("verify");
                if (code.length() > 0 && !code.equals(body.optString("verify"))) {
                    return PlatformServer.fail(WRONG_AUTH_CODE, "wrong auth code");
                }
                Binding b = a.devices.get(serial);
                if (b == null || b.shared) {
                    if (shares.containsKey(serial)) {
                        shares.get(serial).remove(call.account);
                    }
                    b = newBinding(a, cam, false);
                    moveTo(a, b, DEFAULT_GROUP);
                }
                b.localUser = body.optString("local_user");
                b.localPwd = body.optString("local_pwd");
                owners.put(serial, call.account);
                return PlatformServer.ok(deviceJson(call.account, b));
            }
        });
        // 2036
        addBound("device/local_account", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                b.localUser = body.optString("local_user");
                b.localPwd = body.optString("local_pwd");
                return PlatformServer.ok(null);
            }
        });
        // 2039: look a serial up; with save != 0 the lookup is for binding it to this account
        add("device/info", true, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                Cameras.Camera cam = Cameras.get(serial);
                if (cam == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                String owner = owners.get(serial);
                if (body.optInt("save", 0) != 0 && owner != null && !owner.equals(call.account)) {
                    return PlatformServer.fail(BOUND_ELSEWHERE, "device is bound to another account");
                }
                Binding b = a == null ? null : a.devices.get(serial);
                if (b == null) {
                    b = looseBinding(cam);
                }
                return PlatformServer.ok(deviceJson(call.account, b));
            }
        });
        // 2033: who the device is shared with, and the channels with a cloud plan
        addBound("device/share/members", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                String serial = body.optString("device_id");
                JSONArray members = new JSONArray();
                if (call.account.equals(owners.get(serial)) && shares.containsKey(serial)) {
                    for (String other : shares.get(serial)) {
                        members.put(memberJson(other));
                    }
                }
                JSONArray bought = new JSONArray();
                for (Integer ch : b.channels.keySet()) {
                    if (cloudEnd(call.account, serial, ch) > now()) {
                        bought.put(ch.intValue());
                    }
                }
                JSONObject data = new JSONObject();
                put(data, "members", members);
                put(data, "channels_were_bought", bought);
                return PlatformServer.ok(data);
            }
        });
        // 2038: user_ids "12#34"
        add("device/share/remove", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                if (!call.account.equals(owners.get(serial))) {
                    return PlatformServer.fail(NOT_ALLOWED, "only the owner can remove members");
                }
                Set<String> holders = shares.get(serial);
                for (String id : body.optString("user_ids").split("#")) {
                    String other = accountOf(parseInt(id, -1), holders);
                    if (other != null && holders.remove(other)) {
                        acct(other).devices.remove(serial);
                        dropFavorites(acct(other), serial);
                    }
                }
                return PlatformServer.ok(null);
            }
        });
        // 3014: a token another account can scan to get a share of the device
        add("device/share/token", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                if (!call.account.equals(owners.get(serial)) || !a.devices.containsKey(serial)) {
                    return PlatformServer.fail(NOT_ALLOWED, "only the owner can share the device");
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new String[]{call.account, serial});
                JSONObject data = new JSONObject();
                put(data, "token", token);
                put(data, "device_id", serial);
                return PlatformServer.ok(data);
            }
        });
        // 2037
        add("device/share/accept", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String[] t = tokens.get(body.optString("token"));
                if (t == null || !t[0].equals(owners.get(t[1]))) {
                    return PlatformServer.fail(BAD_TOKEN, "share code is not valid");
                }
                if (t[0].equals(call.account)) {
                    return PlatformServer.fail(NOT_ALLOWED, "the device is already yours");
                }
                Binding own = acct(t[0]).devices.get(t[1]);
                Binding b = share(call.account, t[1], own.localUser, own.localPwd);
                String name = body.optString("device_name");
                if (!name.isEmpty()) {
                    b.name = name;
                }
                return PlatformServer.ok(deviceJson(call.account, b));
            }
        });
        // 3015: a share from the serial and the device's local account
        add("device/share/add", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                Cameras.Camera cam = Cameras.get(serial);
                if (cam == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                String user = body.optString("local_user");
                String pwd = body.optString("local_pwd");
                if (!cam.user.equals(user) || !cam.password.equals(pwd)) {
                    return PlatformServer.fail(WRONG_DEVICE_LOGIN, "wrong device user name or password");
                }
                if (call.account.equals(owners.get(serial))) {
                    return PlatformServer.fail(NOT_ALLOWED, "the device is already yours");
                }
                return PlatformServer.ok(deviceJson(call.account, share(call.account, serial, user, pwd)));
            }
        });
        // 2066: rename a favourite (the device name of an IPC, else the channel name)
        add("device/favorite/rename", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                Fav f = findFav(a, body.optString("device_id"), body.optInt("channel_id"));
                if (f == null) {
                    return PlatformServer.fail(NO_SUCH_ENTRY, "no such favourite");
                }
                f.name = body.optString("name");
                return PlatformServer.ok(null);
            }
        });
        // 2067
        add("device/favorite/delete", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                Fav f = findFav(a, body.optString("device_id"), body.optInt("channel_id"));
                if (f == null) {
                    return PlatformServer.fail(NO_SUCH_ENTRY, "no such favourite");
                }
                a.favorites.remove(f);
                return PlatformServer.ok(null);
            }
        });
        // the preview's favourites button: {device_id, channel_id (1-based), name}
        add("device/favorite/add", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                if (Cameras.get(serial) == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                addFavorite(call.account, serial, body.optInt("channel_id", 1), body.optString("name", serial));
                return PlatformServer.ok(null);
            }
        });
        // 4007 / 4008: replay settings of a 1-based channel
        addBound("device/replay", new BoundHandler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body, Binding b) {
                Chan c = b.channels.get(body.optInt("channel", 1));
                if (c == null) {
                    return PlatformServer.fail(NO_SUCH_ENTRY, "no such channel");
                }
                if (body.has("data_rate")) {
                    c.dataRate = body.optInt("data_rate");
                }
                if (body.has("video_type")) {
                    c.videoType = body.optInt("video_type");
                }
                return PlatformServer.ok(channelJson(b, c));
            }
        });
        // 4002
        add("device/unbind/apply", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                if (Cameras.get(serial) == null) {
                    return PlatformServer.fail(NO_SUCH_DEVICE, "device does not exist");
                }
                if (body.optString("email").isEmpty()) {
                    return PlatformServer.fail(NOT_ALLOWED, "email is empty");
                }
                JSONObject app = new JSONObject();
                put(app, "account", call.account);
                put(app, "device_id", serial);
                put(app, "email", body.optString("email"));
                put(app, "pic", body.optString("pic"));
                put(app, "pic_size", body.optString("pic_data").length() * 3 / 4);
                unbindApplications.add(app);
                return PlatformServer.ok(null);
            }
        });
        // 2040
        add("device/demo/list", true, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                JSONArray arr = new JSONArray();
                for (JSONObject o : demos) {
                    arr.put(o);
                }
                return PlatformServer.ok(arr);
            }
        });
        // 3001: the account's devices that have alarm messages, latest first
        add("alarm/devices", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                Map<String, Alarm> last = new LinkedHashMap<>();
                for (Alarm al : byTimeDesc(a.alarms)) {
                    if (!last.containsKey(al.serial)) {
                        last.put(al.serial, al);
                    }
                }
                JSONArray arr = new JSONArray();
                for (Alarm al : last.values()) {
                    JSONObject o = new JSONObject();
                    put(o, "device_id", al.serial);
                    put(o, "device_name", deviceName(a, al.serial));
                    put(o, "last_time", String.valueOf(al.time / 1000));
                    put(o, "pic", al.pic);
                    arr.put(o);
                }
                return PlatformServer.ok(arr);
            }
        });
        // 4006: a device's alarm messages, latest first, up to the page after the am_id cursor
        // ("0" = first page). The screen replaces its list with each answer, so a load-more answer
        // holds the messages before the cursor too; with no next page it is empty.
        add("alarm/list", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                int cursor = parseInt(body.optString("am_id"), 0);
                List<Alarm> mine = new ArrayList<>();
                for (Alarm al : byTimeDesc(a.alarms)) {
                    if (al.serial.equals(serial)) {
                        mine.add(al);
                    }
                }
                int from = 0;
                if (cursor != 0) {
                    from = mine.size();
                    for (int i = 0; i < mine.size(); i++) {
                        if (mine.get(i).amId == cursor) {
                            from = i + 1;
                        }
                    }
                }
                int end = from < mine.size() ? Math.min(mine.size(), from + ALARM_PAGE) : 0;
                JSONArray arr = new JSONArray();
                for (int i = 0; i < end; i++) {
                    arr.put(alarmJson(a, mine.get(i)));
                }
                return PlatformServer.ok(arr);
            }
        });
        // 4005
        add("alarm/get", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                int id = parseInt(body.optString("am_id"), -1);
                for (Alarm al : a.alarms) {
                    if (al.amId == id) {
                        return PlatformServer.ok(alarmJson(a, al));
                    }
                }
                return PlatformServer.fail(NO_SUCH_ENTRY, "no such message");
            }
        });
        // 3008: {am_ids:[..]}
        add("alarm/delete", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                JSONArray ids = body.optJSONArray("am_ids");
                Set<Integer> gone = new LinkedHashSet<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    gone.add(parseInt(ids.optString(i), -1));
                }
                for (Iterator<Alarm> it = a.alarms.iterator(); it.hasNext(); ) {
                    if (gone.contains(it.next().amId)) {
                        it.remove();
                    }
                }
                return PlatformServer.ok(null);
            }
        });
        // 3003: devices whose channels have (or had) a cloud plan
        add("cloud/devices", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                JSONArray arr = new JSONArray();
                for (Binding b : a.devices.values()) {
                    JSONArray chans = new JSONArray();
                    long deviceEnd = 0;
                    for (Chan c : sortedChannels(b)) {
                        long end = cloudEnd(call.account, b.serial, c.channel);
                        if (end > 0) {
                            JSONObject o = new JSONObject();
                            put(o, "channel", String.valueOf(c.channel));
                            put(o, "channel_name", c.name);
                            put(o, "end_time", String.valueOf(end));
                            chans.put(o);
                            deviceEnd = Math.max(deviceEnd, end);
                        }
                    }
                    if (chans.length() > 0) {
                        Cameras.Camera cam = Cameras.get(b.serial);
                        JSONObject o = new JSONObject();
                        put(o, "device_id", b.serial);
                        put(o, "device_name", b.name);
                        put(o, "device_model", detailType(cam));
                        put(o, "end_time", String.valueOf(deviceEnd));
                        put(o, "cloud_channel_list", chans);
                        arr.put(o);
                    }
                }
                return PlatformServer.ok(arr);
            }
        });
        // 3004 (vl_id cursor, latest first) and 3005 (time: recordings from then on, oldest first)
        add("cloud/videos", false, new Handler() {
            @Override
            public JSONObject handle(Acct a, PlatformServer.Call call, JSONObject body) {
                String serial = body.optString("device_id");
                int channel = Math.max(0, parseInt(body.optString("channel"), 0));
                List<Video> mine = new ArrayList<>();
                for (Video v : a.videos) {
                    if (v.serial.equals(serial) && v.channel == channel) {
                        mine.add(v);
                    }
                }
                JSONArray arr = new JSONArray();
                if (body.has("time")) {
                    long from = parseLong(body.optString("time"), 0);
                    Collections.sort(mine, new Comparator<Video>() {
                        @Override
                        public int compare(Video x, Video y) {
                            return Long.compare(x.start, y.start);
                        }
                    });
                    for (Video v : mine) {
                        if (v.start >= from && arr.length() < VIDEO_PAGE) {
                            arr.put(videoJson(v));
                        }
                    }
                    return PlatformServer.ok(arr);
                }
                Collections.sort(mine, new Comparator<Video>() {
                    @Override
                    public int compare(Video x, Video y) {
                        return Long.compare(y.start, x.start);
                    }
                });
                int cursor = parseInt(body.optString("vl_id"), 0);
                int fromIndex = 0;
                if (cursor != 0) {
                    fromIndex = mine.size();
                    for (int i = 0; i < mine.size(); i++) {
                        if (mine.get(i).vlId == cursor) {
                            fromIndex = i + 1;
                        }
                    }
                }
                for (int i = fromIndex; i < mine.size() && i < fromIndex + VIDEO_PAGE; i++) {
                    arr.put(videoJson(mine.get(i)));
                }
                return PlatformServer.ok(arr);
            }
        });
    }

    // ---- helpers ----

    private Acct acct(String account) {
        Map<String, Object> store = server.store(account);
        Object o = store.get(STORE_KEY);
        if (!(o instanceof Acct)) {
            Acct a = new Acct();
            a.groups.add(new String[]{DEFAULT_GROUP, "Default group"});
            store.put(STORE_KEY, a);
            o = a;
        }
        return (Acct) o;
    }

    private static String[] findGroup(Acct a, String id) {
        for (String[] g : a.groups) {
            if (g[0].equals(id)) {
                return g;
            }
        }
        return null;
    }

    private static void dropFavorites(Acct a, String serial) {
        for (Iterator<Fav> it = a.favorites.iterator(); it.hasNext(); ) {
            if (it.next().serial.equals(serial)) {
                it.remove();
            }
        }
    }

    private static Fav findFav(Acct a, String serial, int channel) {
        channel = favChannel(serial, channel);
        for (Fav f : a.favorites) {
            if (f.serial.equals(serial) && f.channel == channel) {
                return f;
            }
        }
        return null;
    }

    /** A new binding of the camera with one entry per channel, not yet in a group. */
    private Binding newBinding(Acct a, Cameras.Camera cam, boolean shared) {
        Binding b = new Binding();
        b.serial = cam.serial;
        b.name = cam.name;
        b.shared = shared;
        b.cateId = null;
        fillChannels(b, cam);
        a.devices.put(cam.serial, b);
        return b;
    }

    /** What a lookup shows of a camera that is not on the caller's account. */
    private Binding looseBinding(Cameras.Camera cam) {
        Binding b = new Binding();
        b.serial = cam.serial;
        b.name = cam.name;
        b.cateId = "";
        fillChannels(b, cam);
        return b;
    }

    private static void fillChannels(Binding b, Cameras.Camera cam) {
        int n = Math.max(1, cam.channels);
        for (int i = 1; i <= n; i++) {
            Chan c = new Chan();
            c.channel = i;
            c.name = "CH" + i;
            c.order = i;
            b.channels.put(i, c);
        }
    }

    /** Gives the account a share of the device, in the shared group. */
    private Binding share(String account, String serial, String user, String pwd) {
        Acct a = acct(account);
        Binding b = a.devices.get(serial);
        if (b == null) {
            b = newBinding(a, Cameras.get(serial), true);
            moveTo(a, b, SHARED_GROUP);
        }
        b.localUser = user;
        b.localPwd = pwd;
        Set<String> holders = shares.get(serial);
        if (holders == null) {
            holders = new LinkedHashSet<>();
            shares.put(serial, holders);
        }
        holders.add(account);
        return b;
    }

    /** Puts the device last in the group. */
    private static void moveTo(Acct a, Binding b, String cateId) {
        if (cateId.equals(b.cateId)) {
            return;
        }
        int last = 0;
        for (Binding o : a.devices.values()) {
            if (cateId.equals(o.cateId)) {
                last = Math.max(last, o.order);
            }
        }
        b.cateId = cateId;
        b.order = last + 1;
    }

    private static List<Binding> devicesOf(Acct a, String cateId) {
        List<Binding> list = new ArrayList<>();
        for (Binding b : a.devices.values()) {
            if (cateId.equals(b.cateId)) {
                list.add(b);
            }
        }
        Collections.sort(list, new Comparator<Binding>() {
            @Override
            public int compare(Binding x, Binding y) {
                return Integer.compare(x.order, y.order);
            }
        });
        return list;
    }

    private static List<Chan> sortedChannels(Binding b) {
        List<Chan> list = new ArrayList<>(b.channels.values());
        Collections.sort(list, new Comparator<Chan>() {
            @Override
            public int compare(Chan x, Chan y) {
                return Integer.compare(x.order, y.order);
            }
        });
        return list;
    }

    private JSONObject groupJson(String account, Acct a, String id, String name, boolean withDevices) {
        JSONObject g = new JSONObject();
        put(g, "group_id", id);
        put(g, "group_name", name);
        int pos = a.groups.indexOf(findGroup(a, id));
        if (pos >= 0) {
            // the fixed groups (shared, favourites) have no position
            put(g, "group_position", String.valueOf(pos + 1));
        }
        if (withDevices) {
            JSONArray arr = new JSONArray();
            for (Binding b : devicesOf(a, id)) {
                arr.put(deviceJson(account, b, a));
            }
            put(g, "devices", arr);
        }
        return g;
    }

    private JSONObject deviceJson(String account, Binding b) {
        return deviceJson(account, b, account == null ? null : acct(account));
    }

    /** The device as the app's device model (EqupInfo.parse) reads it. */
    private JSONObject deviceJson(String account, Binding b, Acct a) {
        Cameras.Camera cam = Cameras.get(b.serial);
        JSONObject o = new JSONObject();
        put(o, "device_id", b.serial);
        put(o, "device_name", b.name);
        put(o, "cate_id", b.cateId);
        String[] g = a == null ? null : findGroup(a, b.cateId);
        put(o, "cate_name", g != null ? g[1] : SHARED_GROUP.equals(b.cateId) ? "Shared with me" : "");
        put(o, "device_detatil_type", detailType(cam));
        put(o, "if_on_line", cam != null && cam.online ? "1" : "0");
        put(o, "channel_sum", b.channels.size());
        put(o, "local_user", b.localUser);
        put(o, "local_pwd", b.localPwd);
        put(o, "order_num", String.valueOf(b.order));
        boolean cloud = false;
        JSONArray chans = new JSONArray();
        for (Chan c : sortedChannels(b)) {
            chans.put(channelJson(b, c));
            if (account != null && cloudEnd(account, b.serial, c.channel) > now()) {
                cloud = true;
            }
        }
        put(o, "use_cloud_storage", cloud ? "1" : "0");
        put(o, "can_use_cloud_storage", "1");
        if (isIpc(cam)) {
            // an IPC is one leaf row: its single channel's settings sit on the device
            Chan first = b.channels.isEmpty() ? null : sortedChannels(b).get(0);
            put(o, "replay_data_rate", first == null ? 0 : first.dataRate);
            put(o, "replay_video_type", first == null ? 0 : first.videoType);
        } else {
            put(o, "info_entitys", chans);
        }
        return o;
    }

    private static JSONObject channelJson(Binding b, Chan c) {
        JSONObject o = new JSONObject();
        put(o, "device_id", b.serial);
        put(o, "channel", c.channel);
        put(o, "channel_name", c.name);
        put(o, "order_num", c.order);
        put(o, "replay_data_rate", c.dataRate);
        put(o, "replay_video_type", c.videoType);
        return o;
    }

    /** The favourites as devices, each with its favourite channels. */
    private JSONArray favoriteDevices(String account, Acct a) {
        Map<String, List<Fav>> bySerial = new LinkedHashMap<>();
        for (Fav f : a.favorites) {
            if (!bySerial.containsKey(f.serial)) {
                bySerial.put(f.serial, new ArrayList<Fav>());
            }
            bySerial.get(f.serial).add(f);
        }
        JSONArray arr = new JSONArray();
        for (Map.Entry<String, List<Fav>> e : bySerial.entrySet()) {
            Cameras.Camera cam = Cameras.get(e.getKey());
            if (cam == null) {
                continue;
            }
            Binding own = a.devices.get(e.getKey());
            Binding b = looseBinding(cam);
            b.cateId = FAVORITES_GROUP;
            b.channels.clear();
            if (own != null) {
                b.name = own.name;
                b.localUser = own.localUser;
                b.localPwd = own.localPwd;
            }
            boolean ipc = isIpc(cam);
            int order = 1;
            for (Fav f : e.getValue()) {
                Chan c = new Chan();
                c.channel = f.channel;
                c.name = f.name;
                c.order = order++;
                b.channels.put(f.channel, c);
                if (ipc) {
                    b.name = f.name;
                }
            }
            JSONObject o = deviceJson(account, b, a);
            put(o, "channel_sum", Math.max(1, cam.channels));
            put(o, "locale_save_device", true);
            arr.put(o);
        }
        return arr;
    }

    private JSONObject alarmJson(Acct a, Alarm al) {
        JSONObject o = new JSONObject();
        put(o, "am_id", String.valueOf(al.amId));
        put(o, "device_id", al.serial);
        put(o, "device_name", deviceName(a, al.serial));
        put(o, "type", al.type);
        put(o, "create_time", String.valueOf(al.time));
        put(o, "pic", al.pic);
        return o;
    }

    private static JSONObject videoJson(Video v) {
        JSONObject o = new JSONObject();
        put(o, "vl_id", String.valueOf(v.vlId));
        put(o, "device_id", v.serial);
        put(o, "channel", String.valueOf(v.channel));
        put(o, "create_time", String.valueOf(v.start));
        put(o, "end_time", String.valueOf(v.end));
        put(o, "video_url", v.url);
        return o;
    }

    /** The account's profile kept by the account side, or null. */
    private JSONObject user(String account) {
        Object u = server.store(account).get(AccountRoutes.K_USER);
        return u instanceof JSONObject ? (JSONObject) u : null;
    }

    private JSONObject memberJson(String account) {
        JSONObject u = user(account);
        JSONObject o = new JSONObject();
        put(o, "user_id", userId(account));
        // a member without a nickname is shown by the account name
        String nick = u == null ? "" : u.optString("nick_name");
        put(o, "nick_name", nick.isEmpty() ? account : nick);
        put(o, "real_name", u == null ? account : u.optString("real_name"));
        put(o, "user_img", u == null ? "" : u.optString("user_icon_path"));
        return o;
    }

    /** The account's user id, or one made here for an account the account side does not know. */
    private int userId(String account) {
        JSONObject u = user(account);
        if (u != null && u.has("user_id")) {
            return u.optInt("user_id");
        }
        Integer id = userIds.get(account);
        if (id == null) {
            id = nextUserId++;
            userIds.put(account, id);
        }
        return id;
    }

    private String accountOf(int id, Set<String> among) {
        if (among != null) {
            for (String account : among) {
                if (userId(account) == id) {
                    return account;
                }
            }
        }
        return null;
    }

    private static String deviceName(Acct a, String serial) {
        Binding b = a.devices.get(serial);
        if (b != null) {
            return b.name;
        }
        Cameras.Camera cam = Cameras.get(serial);
        return cam == null ? serial : cam.name;
    }

    /** The model: the camera's own "detail_type" parameter (e.g. "IPC_5"), else "IPC_1" or "NVR_" + channels. */
    private static String detailType(Cameras.Camera cam) {
        if (cam == null) {
            return "";
        }
        String t = cam.params.optString("detail_type");
        if (!t.isEmpty()) {
            return t;
        }
        return isIpc(cam) ? "IPC_1" : cam.type.toUpperCase() + "_" + Math.max(1, cam.channels);
    }

    private static boolean isIpc(Cameras.Camera cam) {
        return cam != null && "ipc".equalsIgnoreCase(cam.type);
    }

    /** An IPC has one channel: a favourite of it is kept as channel 1 whatever channel is given. */
    private static int favChannel(String serial, int channel) {
        return isIpc(Cameras.get(serial)) ? 1 : channel;
    }

    /** End (epoch seconds) of the cloud plan of a 1-based channel, 0 if none (plans are kept by the account side). */
    private long cloudEnd(String account, String serial, int channel) {
        Object m = server.store(account).get(AccountRoutes.K_SERVICES);
        if (m instanceof Map) {
            Object service = ((Map<?, ?>) m).get(serial + "#" + channel);
            if (service instanceof JSONObject) {
                return ((JSONObject) service).optLong("end_time");
            }
        }
        return 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static List<Alarm> byTimeDesc(List<Alarm> alarms) {
        List<Alarm> list = new ArrayList<>(alarms);
        Collections.sort(list, new Comparator<Alarm>() {
            @Override
            public int compare(Alarm x, Alarm y) {
                return x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare(y.amId, x.amId);
            }
        });
        return list;
    }

    private static int clamp(int i, int size) {
        return Math.max(0, Math.min(i, size));
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid-colour PNG of w x h pixels. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    /** A small MP4-shaped file: an ftyp box and an mdat box naming the recording. */
    static byte[] mp4(String serial, int channel, long start, long end) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            // The file is only a 24-byte ftyp box (size, "ftyp", major brand, minor version, two
            // compatible brands) and an mdat box of 8 header bytes plus the text naming the
            // recording; with no moov box it has no track a standard MP4 player could decode,
            // unlike a real cloud recording.
            d.writeInt(24);
            d.write("ftypisom".getBytes("US-ASCII"));
            d.writeInt(0x200);
            d.write("isommp41".getBytes("US-ASCII"));
            byte[] body = (serial + " ch" + channel + " " + start + "-" + end).getBytes("UTF-8");
            d.writeInt(8 + body.length);
            d.write("mdat".getBytes("US-ASCII"));
            d.write(body);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
