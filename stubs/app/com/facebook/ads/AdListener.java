/*
 * Stand-in for the Facebook native-ad SDK: there is no ad network here, so an ad fails (no fill)
 * unless a test has switched the stand-in to fill. Callbacks are posted to the main looper.
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
