/*
 * Stand-in for the AdHub ad SDK's ad callbacks (com.adhub.ads, not served by the registries).
 */
package com.adhub.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdTick(long millisUntilFinished);

    void onAdClicked();
}
