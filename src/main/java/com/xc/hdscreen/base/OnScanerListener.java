/*
 * Scan callback: a ZXing Result on success, a message on failure.
 */
package com.xc.hdscreen.base;

import com.google.zxing.Result;

public interface OnScanerListener {

    void onSuccess(String type, Result result);

    void onFail(String type, String message);
}
