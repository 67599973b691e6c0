// Stand-in for the cameras themselves (IPC/NVR devices on the network): an in-memory registry
// that the native player stand-in, PlatformManager's native side and the platform stand-in share.
// Each camera keeps the PTZ moves and the talk state the player asked of it.
package standin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Cameras {

    private static final Map<String, Camera> CAMERAS = new LinkedHashMap<>();

    private Cameras() {
    }

    /** Adds (or replaces) a camera; the ip and port are made up from the registry order. */
    public static synchronized Camera add(String serial, String type, int channels) {
        Camera c = new Camera();
        c.serial = serial;
        c.type = type;
        c.channels = channels;
        c.name = serial;
        c.ip = "192.168.1." + (100 + CAMERAS.size() % 150);
        c.port = 34567;
        CAMERAS.put(serial, c);
        return c;
    }

    public static synchronized Camera get(String serial) {
        return serial == null ? null : CAMERAS.get(serial);
    }

    public static synchronized Collection<Camera> all() {
        return new ArrayList<>(CAMERAS.values());
    }

    public static synchronized void clear() {
        CAMERAS.clear();
    }

    public static final class Camera {
        public String serial, type, name, user = "admin", password = "admin", ip;
        public int port, channels;
        public boolean online = true, onLan = true;
        public final JSONObject params = new JSONObject();
        /** PTZ moves received, in order (left / right / up / down). */
        public final List<String> ptz = new CopyOnWriteArrayList<>();
        /** Two-way talk is open. */
        public volatile boolean talking;

        @Override
        public String toString() {
            return "Camera{" + serial + "," + type + "," + channels + "," + ip + ":" + port + "}";
        }
    }
}
