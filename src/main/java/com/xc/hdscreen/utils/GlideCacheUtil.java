package com.xc.hdscreen.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Clears Glide's image caches.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil INSTANCE = new GlideCacheUtil();

    private GlideCacheUtil() {
    }

    public static GlideCacheUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the memory cache now (call on the main thread) and the disk cache on a background
     * thread, as Glide requires.
     */
    public void clearImageAllCache(Context context) {
        final Glide glide = Glide.get(context.getApplicationContext());
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }
}
