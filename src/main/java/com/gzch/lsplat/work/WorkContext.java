package com.gzch.lsplat.work;

/**
 * State shared by the workers.
 */
public class WorkContext {

    /**
     * Which kind of app the SDK serves. 2 is the variant that probes devices with a live-video
     * request and plays back through direct links; this app is 1.
     */
    public static int CONTEXT_APP = 1;

    /** Account of the logged-in user, "" when logged out. */
    public static String ACCOUNT = "";
}
