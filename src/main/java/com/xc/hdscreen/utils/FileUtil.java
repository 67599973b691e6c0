package com.xc.hdscreen.utils;

import java.io.Closeable;
import java.io.File;

/**
 * Folders of the local pictures, recordings and downloads, and closing their streams.
 */
public class FileUtil {

    /** The folder at path, made (with its parents) when missing. */
    public static File getDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Closes c when there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
