package com.gzch.lsplat.third;

import android.content.Context;

/**
 * Hand-off to the social sign-in SDK. No such SDK is part of this build, so there is nothing to
 * set up; ThirdWork refuses sign-in (2004) on its own.
 */
public class ShareSDKHandle {

    private ShareSDKHandle() {
    }

    public static void init(Context context) {
    }
}
