package com.pellarel.player.utils;

import java.io.File;
import java.util.Locale;

/**
 * File helpers of the player.
 */
public class FileUtil {

    private FileUtil() {
    }

    /**
     * Whether the folder {@code dir} holds a file named {@code fileName}.
     */
    public static boolean checkLinkedFiles(String dir, String fileName) {
        if (dir == null || fileName == null) {
            return false;
        }
        return new File(dir, fileName).isFile();
    }

    /**
     * A duration in ms as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
