// Stand-in for the ad service's client library, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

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

    // What every loadAd of this stand-in reports.
    static AdError noFill() {
        return new AdError(NO_FILL_ERROR_CODE, "No ad to show: the ad service is not part of this build");
    }
}
