package com.gzch.lsplat.work.file;

import android.content.Context;

import com.pellarel.lsapc.lsacore.BitdogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders, under its external files folder (its internal files folder when there is no
 * external storage). Every getter returns a path ending with a separator, so a file name can be
 * appended.
 */
public class FileManager {

    /** getMediaVideoDir types */
    public static final int MEDIA_PICTURE = 1;
    public static final int MEDIA_VIDEO = 2;
    public static final int MEDIA_DOWNLOAD = 4;

    private FileManager() {
    }

    private static String root() {
        Context context = BitdogInterface.getInstance().getApplicationContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return base.getAbsolutePath() + File.separator;
    }

    /** Creates every folder below. */
    public static void initDir() {
        String[] dirs = {getIconFileDir(), getCacheFileDir(), getMediaVideoDir(MEDIA_PICTURE),
                getMediaVideoDir(MEDIA_VIDEO), getMediaVideoDir(MEDIA_DOWNLOAD)};
        for (String d : dirs) {
            File f = new File(d);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
    }

    /** Pictures taken or picked for the avatar, feedback and unbind requests. */
    public static String getIconFileDir() {
        return root() + "icon" + File.separator;
    }

    /** Cached images, e.g. the demo devices' snapshots. */
    public static String getCacheFileDir() {
        return root() + "cache" + File.separator;
    }

    /**
     * Local media: 1 snapshots, 2 recordings, 4 downloaded cloud videos; any other type gives the
     * media folder itself.
     */
    public static String getMediaVideoDir(int type) {
        String media = root() + "media" + File.separator;
        switch (type) {
            case MEDIA_PICTURE:
                return media + "picture" + File.separator;
            case MEDIA_VIDEO:
                return media + "video" + File.separator;
            case MEDIA_DOWNLOAD:
                return media + "download" + File.separator;
            default:
                return media;
        }
    }

    /** True when fileName is a file in dir. */
    public static boolean checkLinkedFiles(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return false;
        }
        return new File(dir, fileName).isFile();
    }

    /** The files in dir (not its folders), or null when dir cannot be listed. */
    public static List<File> getLinkedFiles(String dir) {
        File[] all = new File(dir).listFiles();
        if (all == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        for (File f : all) {
            if (f.isFile()) {
                files.add(f);
            }
        }
        return files;
    }
}
