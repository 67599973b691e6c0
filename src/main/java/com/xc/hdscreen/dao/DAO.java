/*
 * Wraps one SQLite file holding three separate tables, each reached through SQLiteDatabase calls
 * with ? arguments. Every constructor call takes a class-wide lock that keeps one static DBHelper
 * per application context, so DAO objects made from that context use the same open database.
 * Snapshot rows are stamped with the logged-in account when written; device and serial rows carry
 * a unique key (uuid or sn) that updates and deletes match on. Read methods copy cursor rows into
 * new beans and close the cursor before returning.
 */
package com.xc.hdscreen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xc.hdscreen.bean.ImageInfo;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.bean.SnDevice;
import com.xc.hdscreen.context.SystemConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Local database of the older screens: snapshots and recordings (image), directly connected
 * devices (rtsp_device) and remembered serial-number logins (sn_device). Every caller makes its own
 * DAO; they share one open database per application.
 */
public class DAO {

    private static final String DB_NAME = "hdscreen.db";
    /**
     * Raising this makes the helper call onUpgrade, which only reruns the CREATE statements; with
     * IF NOT EXISTS that adds missing tables and leaves existing tables and their columns as they
     * are.
     */
    private static final int DB_VERSION = 1;

    private static final String T_IMAGE = "image";
    private static final String T_DEVICE = "rtsp_device";
    private static final String T_SN = "sn_device";

    /** The schema. */
    private static final String[] CREATE = {
            "CREATE TABLE IF NOT EXISTS " + T_IMAGE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "time TEXT NOT NULL, "
                    + "tag TEXT, "
                    + "d_name TEXT, "
                    + "d_id TEXT, "
                    + "user TEXT)",
            "CREATE TABLE IF NOT EXISTS " + T_DEVICE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid TEXT NOT NULL UNIQUE, "
                    + "device_type TEXT, "
                    + "device_name TEXT, "
                    + "url TEXT, "
                    + "device_ip TEXT, "
                    + "device_port INTEGER, "
                    + "user_name TEXT, "
                    + "user_pwd TEXT, "
                    + "device_channels INTEGER)",
            "CREATE TABLE IF NOT EXISTS " + T_SN + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "sn TEXT NOT NULL UNIQUE, "
                    + "device_owner TEXT, "
                    + "password TEXT)"
    };

    /**
     * Shared by every instance and guarded by the DAO.class lock in the constructor; it is rebuilt
     * only when a different application context arrives.
     */
    private static DBHelper helper;
    private static Context helperContext;

    private final SQLiteDatabase db;

    public DAO(Context context) {
        synchronized (DAO.class) {
            Context app = context.getApplicationContext();
            // Compares by identity against the application context, not the caller. Two Activities
            // of one app give the same application context, so the second DAO reuses the helper.
            if (helper == null || helperContext != app) {
                helper = new DBHelper(app);
                helperContext = app;
            }
            db = helper.getWritableDatabase();
        }
    }

    // ---------------------------------------------------------------- snapshots and recordings

    /** Stores a snapshot or recording, under the account logged in now (pref userName). */
    public void addImage(ImageInfo info) {
        ContentValues v = new ContentValues();
        v.put("time", info.getTime());
        v.put("tag", info.getTag());
        v.put("d_name", info.getdName());
        v.put("d_id", info.getdId());
        // Rows carry the account so that selectVideoImage can filter by it; rows saved under one
        // userName are not returned by a query for another.
        v.put("user", currentUser());
        // time is NOT NULL, so an ImageInfo without a time makes insert return -1 and no row is
        // stored; the result is not checked.
        db.insert(T_IMAGE, null, v);
    }

    /** Drops the rows of one file; name is its base name (the ImageInfo time). */
    public void deleteImage(String name) {
        // Matches on time alone, so rows with that name are removed for every account and device;
        // no file on disk is touched.
        db.delete(T_IMAGE, "time = ?", new String[]{name});
    }

    public List<ImageInfo> selectAllImage() {
        return queryImages(null, null);
    }

    /** The recordings (every tag but "img") of one device taken under one account. */
    public List<ImageInfo> selectVideoImage(String user, String deviceId) {
        // The IS NULL branch is needed because in SQL NULL <> 'img' is not true. A row with a null
        // tag is kept, a row tagged "img" is dropped, and a row with any other tag is kept.
        return queryImages("user = ? AND d_id = ? AND (tag IS NULL OR tag <> ?)",
                new String[]{user, deviceId, "img"});
    }

    private List<ImageInfo> queryImages(String where, String[] args) {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        // The column order here fixes the indexes 0 to 3 read below; sorting by _id returns rows
        // in insertion order.
        Cursor c = db.query(T_IMAGE, new String[]{"time", "tag", "d_name", "d_id"}, where, args,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                ImageInfo info = new ImageInfo();
                info.setTime(c.getString(0));
                info.setTag(c.getString(1));
                info.setdName(c.getString(2));
                info.setdId(c.getString(3));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String currentUser() {
        // Falls back to "DEFAULT" when the application object is not set; otherwise whatever the
        // userName preference returns is stored as is.
        return SystemConstants.application == null ? "DEFAULT"
                : SystemConstants.application.getPreference("userName");
    }

    // ---------------------------------------------------------------- direct devices

    public void addDevice(RtspDeviceInfo info) {
        // uuid is UNIQUE, so inserting a uuid that is already saved fails, insert returns -1 and
        // the old row stays; updateDevice changes a saved device.
        db.insert(T_DEVICE, null, deviceValues(info));
    }

    /** Saves every field of the device with the same uuid. */
    public void updateDevice(RtspDeviceInfo info) {
        // Writes every column from deviceValues, uuid included; when no row has that uuid nothing
        // is changed and nothing is inserted.
        db.update(T_DEVICE, deviceValues(info), "uuid = ?", new String[]{info.getUuid()});
    }

    public void deleteDevice(String uuid) {
        db.delete(T_DEVICE, "uuid = ?", new String[]{uuid});
    }

    /** The saved devices, oldest first. */
    public List<RtspDeviceInfo> getRtspDevices() {
        List<RtspDeviceInfo> list = new ArrayList<RtspDeviceInfo>();
        Cursor c = db.query(T_DEVICE, new String[]{"uuid", "device_type", "device_name", "url",
                "device_ip", "device_port", "user_name", "user_pwd", "device_channels"},
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                RtspDeviceInfo info = new RtspDeviceInfo();
                info.setUuid(c.getString(0));
                info.setDeviceType(c.getString(1));
                info.setDeviceName(c.getString(2));
                info.setUrl(c.getString(3));
                info.setDeviceIp(c.getString(4));
                info.setDevicePort(c.getInt(5));
                info.setUserName(c.getString(6));
                info.setUserPwd(c.getString(7));
                // playChannel has no column, so loaded devices keep Java's default 0 until a
                // caller sets it.
                info.setDeviceChannels(c.getInt(8));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Shared by addDevice and updateDevice so that both write the same nine columns.
     */
    private static ContentValues deviceValues(RtspDeviceInfo info) {
        ContentValues v = new ContentValues();
        v.put("uuid", info.getUuid());
        v.put("device_type", info.getDeviceType());
        v.put("device_name", info.getDeviceName());
        v.put("url", info.getUrl());
        v.put("device_ip", info.getDeviceIp());
        v.put("device_port", info.getDevicePort());
        v.put("user_name", info.getUserName());
        v.put("user_pwd", info.getUserPwd());
        v.put("device_channels", info.getDeviceChannels());
        return v;
    }

    // ---------------------------------------------------------------- serial-number logins

    public void addSnDevice(SnDevice device) {
        ContentValues v = new ContentValues();
        v.put("sn", device.getSnString());
        v.put("device_owner", device.getDeviceOwner());
        v.put("password", device.getPassword());
        // sn is UNIQUE, so a serial already stored makes insert return -1; ifExistSnDevice and
        // updateSnDevice handle a known serial.
        db.insert(T_SN, null, v);
    }

    public void updateSnDevice(String sn, String owner, String password) {
        ContentValues v = new ContentValues();
        v.put("device_owner", owner);
        v.put("password", password);
        // Changes only the owner and password of the row with that sn; this method does not
        // rewrite the serial itself.
        db.update(T_SN, v, "sn = ?", new String[]{sn});
    }

    public boolean ifExistSnDevice(String sn) {
        Cursor c = db.query(T_SN, new String[]{"_id"}, "sn = ?", new String[]{sn},
                null, null, null);
        try {
            // True when at least one row matches; the cursor is closed before the value reaches
            // the caller.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** The remembered login of a serial, or null. */
    public SnDevice getSnDevice(String sn) {
        Cursor c = db.query(T_SN, new String[]{"sn", "device_owner", "password"}, "sn = ?",
                new String[]{sn}, null, null, null);
        try {
            // No match returns null; since sn is UNIQUE, at most one row can match.
            if (!c.moveToFirst()) {
                return null;
            }
            SnDevice device = new SnDevice();
            device.setSnString(c.getString(0));
            device.setDeviceOwner(c.getString(1));
            device.setPassword(c.getString(2));
            return device;
        } finally {
            c.close();
        }
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : CREATE) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
