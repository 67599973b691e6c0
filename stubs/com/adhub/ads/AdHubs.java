/*
 * Stand-in for the AdHub ad SDK's entry point (com.adhub.ads, not served by the registries).
 * There is no ad service here: init only keeps what it is given.
 */
package com.adhub.ads;

import android.content.Context;

public class AdHubs {

    private static Context appContext;
    private static String appId;
    private static AdhubCustomController controller;

    public static void init(Context context, String id, AdhubCustomController customController) {
        appContext = context.getApplicationContext();
        appId = id;
        controller = customController;
    }
}
