package com.xc.hdscreen.utils;

import java.io.File;

/**
 * Folders of the local pictures, recordings and downloads.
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
}
