/*
 * Stand-in for the Facebook Audience Network SDK, which can't be had here. There is no ad server:
 * every load answers its listener's onError with a no-fill AdError, on the main thread.
 */
package com.facebook.ads;

/** Why an ad did not load. */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;
    public static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
