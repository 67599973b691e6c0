package com.xc.hdscreen.base;

/**
 * Visibility callbacks and fragment switching shared by the fragments of BaseActivity.
 */
public interface IFragment {

    /**
     * The fragment became visible to the user.
     */
    void onShow();

    /**
     * The fragment is no longer visible to the user.
     */
    void onHide();

    /**
     * Asks the hosting activity to show the fragment registered under this key.
     */
    void showFragment(String requestType);
}
