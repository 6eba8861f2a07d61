/*
 * Stand-in for the Facebook Audience Network SDK, which can't be had here. There is no ad server:
 * every load answers its listener's onError with a no-fill AdError, on the main thread.
 */
package com.facebook.ads;

public interface InterstitialAdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
