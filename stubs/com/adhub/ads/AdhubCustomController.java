/*
 * Stand-in for the AdHub ad SDK's privacy controller (com.adhub.ads, not served by the
 * registries): the app says which device data the SDK may use. The stand-in SDK uses none.
 */
package com.adhub.ads;

public abstract class AdhubCustomController {

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseOaid();

    public abstract boolean isCanUseGaid();
}
