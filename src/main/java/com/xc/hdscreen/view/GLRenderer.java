package com.xc.hdscreen.view;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Where each player window draws its picture: the native decoder renders the frames; the screens
 * set the picture's offset and size here (pan and pinch zoom), and GLPlayView draws into that
 * rectangle.
 */
public class GLRenderer {

    private static final SparseArray<Rect> REGIONS = new SparseArray<Rect>();

    /** The picture of window playId is drawn at (x, y) with the given width and height. */
    public static void renderVideo(int playId, int x, int y, int width, int height) {
        synchronized (REGIONS) {
            REGIONS.put(playId, new Rect(x, y, x + width, y + height));
        }
    }

    /** The picture rectangle of a window, or null until renderVideo was called for it. */
    static Rect getRegion(int playId) {
        synchronized (REGIONS) {
            Rect r = REGIONS.get(playId);
            return r == null ? null : new Rect(r);
        }
    }
}
