/*
 * Progress callback that reports a percentage as an int.
 */
package com.xc.hdscreen.base;

public interface OnUpdateListener {
    void onUpdate(int percent);
}
