package com.gzch.lsplat.work.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local database: login history, serial-number login history, directly reached (IP)
 * devices, saved accounts of LAN devices and the play cache. Built once by the Application and
 * handed to BitdogInterface.init; workers reach it with SQLiteHelper.getInstance() or
 * BitdogInterface.getInstance().getSQLiteHelper(). Records are returned as JSONObjects.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "lsplat_work.db";
    private static final int DB_VERSION = 1;

    private static final String T_LOGIN = "login_record";
    private static final String T_SERIAL = "serial_login_record";
    private static final String T_DIRECT = "direct_device";
    private static final String T_ACCOUNT = "device_account";
    private static final String T_PLAY_CACHE = "play_cache";

    private static volatile SQLiteHelper instance;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        instance = this;
    }

    /** The helper built last, or null before the Application made one. */
    public static SQLiteHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_LOGIN + " (account TEXT PRIMARY KEY, "
                + "password TEXT, login_type TEXT, login_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_SERIAL + " (device_id TEXT PRIMARY KEY, "
                + "account TEXT, password TEXT, login_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_DIRECT + " (device_id TEXT PRIMARY KEY, "
                + "device_type TEXT, device_name TEXT, ip TEXT, port TEXT, user_name TEXT, "
                + "password TEXT, channel_number TEXT, add_time INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_ACCOUNT + " (device_id TEXT PRIMARY KEY, "
                + "account TEXT, password TEXT, save_time INTEGER)");
        createPlayCache(db);
    }

    private static void createPlayCache(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + T_PLAY_CACHE + " (cache_key TEXT PRIMARY KEY, "
                + "cache_value TEXT, save_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // ---- login history (2028, 2063; written after a successful login) ----

    /**
     * Saves or refreshes the record of account, making it the newest. loginType is
     * "account_login", "wechat_login", "facebook_login", "google_login" or "twitter_login".
     */
    public void saveLoginRecord(String account, String password, String loginType) {
        ContentValues v = new ContentValues();
        v.put("account", account);
        v.put("password", password);
        v.put("login_type", loginType);
        v.put("login_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_LOGIN, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Newest first; keys account, password, login_type, login_time. */
    public List<JSONObject> queryLoginRecords() {
        return query(T_LOGIN, null, null, "login_time DESC", null);
    }

    public boolean deleteLoginRecord(String account) {
        return getWritableDatabase().delete(T_LOGIN, "account = ?", new String[]{account}) > 0;
    }

    // ---- serial-number login history (2058, 2059; written by 2039 with save) ----

    /** Saves or refreshes the record of deviceId, making it the newest. */
    public void saveSerialLoginRecord(String deviceId, String account, String password) {
        ContentValues v = new ContentValues();
        v.put("device_id", deviceId);
        v.put("account", account);
        v.put("password", password);
        v.put("login_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_SERIAL, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Newest first; keys device_id, account, password, login_time. */
    public List<JSONObject> querySerialLoginRecords() {
        return query(T_SERIAL, null, null, "login_time DESC", null);
    }

    public boolean deleteSerialLoginRecord(String deviceId) {
        return getWritableDatabase().delete(T_SERIAL, "device_id = ?", new String[]{deviceId}) > 0;
    }

    // ---- direct (IP) devices (2047, 2048, 2049); the id is "ip:port" ----

    private static final String[][] DIRECT_KEYS = {
            {"device_id", "deviceId"}, {"device_type", "deviceType"}, {"device_name", "deviceName"},
            {"ip", "ip"}, {"port", "port"}, {"user_name", "user"}, {"password", "password"},
            {"channel_number", "channelNumber"}, {"add_time", "addTime"}};

    private static ContentValues directValues(String deviceId, String deviceType, String deviceName,
                                              String ip, String port, String user, String password,
                                              String channelNumber) {
        ContentValues v = new ContentValues();
        v.put("device_id", deviceId);
        v.put("device_type", deviceType);
        v.put("device_name", deviceName);
        v.put("ip", ip);
        v.put("port", port);
        v.put("user_name", user);
        v.put("password", password);
        v.put("channel_number", channelNumber);
        return v;
    }

    /** Adds a device; false when a device with this id is already saved. */
    public boolean addDirectDevice(String deviceId, String deviceType, String deviceName, String ip,
                                   String port, String user, String password, String channelNumber) {
        ContentValues v = directValues(deviceId, deviceType, deviceName, ip, port, user, password, channelNumber);
        v.put("add_time", System.currentTimeMillis());
        return getWritableDatabase().insertWithOnConflict(T_DIRECT, null, v, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * Replaces the device saved as oldDeviceId (its new id is deviceId, usually the new
     * "ip:port"); false when there is no such device or another device already has deviceId.
     */
    public boolean updateDirectDevice(String oldDeviceId, String deviceId, String deviceType,
                                      String deviceName, String ip, String port, String user,
                                      String password, String channelNumber) {
        ContentValues v = directValues(deviceId, deviceType, deviceName, ip, port, user, password, channelNumber);
        return getWritableDatabase().updateWithOnConflict(T_DIRECT, v, "device_id = ?",
                new String[]{oldDeviceId}, SQLiteDatabase.CONFLICT_IGNORE) > 0;
    }

    public boolean deleteDirectDevice(String deviceId) {
        return getWritableDatabase().delete(T_DIRECT, "device_id = ?", new String[]{deviceId}) > 0;
    }

    /**
     * In the order they were added; keys as in the 2047 request: deviceId, deviceType,
     * deviceName, ip, port, user, password, channelNumber (all text), plus addTime.
     */
    public List<JSONObject> queryDirectDevices() {
        return query(T_DIRECT, null, null, "add_time ASC", DIRECT_KEYS);
    }

    // ---- saved accounts of LAN devices (2064 writes, 2065 reads) ----

    public void saveDeviceAccount(String deviceId, String account, String password) {
        ContentValues v = new ContentValues();
        v.put("device_id", deviceId);
        v.put("account", account);
        v.put("password", password);
        v.put("save_time", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(T_ACCOUNT, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Keys device_id, account, password, save_time; null when none is saved. */
    public JSONObject queryDeviceAccount(String deviceId) {
        List<JSONObject> list = query(T_ACCOUNT, "device_id = ?", new String[]{deviceId}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    // ---- play cache: dropped by 2071 ----

    /** Empties the play cache by dropping and creating its table again. */
    public static void reCreatePlayCache() {
        SQLiteHelper helper = instance;
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + T_PLAY_CACHE);
            createPlayCache(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rows as JSONObjects; keyMap renames columns ({column, key} pairs), null keeps the names. */
    private List<JSONObject> query(String table, String selection, String[] args, String orderBy,
                                   String[][] keyMap) {
        List<JSONObject> rows = new ArrayList<>();
        Cursor c = getReadableDatabase().query(table, null, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String column = c.getColumnName(i);
                    String key = column;
                    if (keyMap != null) {
                        for (String[] pair : keyMap) {
                            if (pair[0].equals(column)) {
                                key = pair[1];
                            }
                        }
                    }
                    try {
                        if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                            row.put(key, c.getLong(i));
                        } else if (c.isNull(i)) {
                            row.put(key, "");
                        } else {
                            row.put(key, c.getString(i));
                        }
                    } catch (JSONException e) {
                        // keys are never null, so put cannot fail
                    }
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
