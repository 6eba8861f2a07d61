/*
 * Stand-in for the Facebook Audience Network SDK, which can't be had here. There is no ad server:
 * every load answers its listener's onError with a no-fill AdError, on the main thread.
 */
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    /** Which of the ad's media are fetched before onAdLoaded. */
    public enum MediaCacheFlag {
        NONE,
        ALL
    }
}
