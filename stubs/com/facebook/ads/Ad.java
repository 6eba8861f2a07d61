/*
 * Stand-in for the Facebook Audience Network SDK, which can't be had here. There is no ad server:
 * every load answers its listener's onError with a no-fill AdError, on the main thread.
 */
package com.facebook.ads;

/** An ad unit: what the listeners are told about. */
public interface Ad {
}
