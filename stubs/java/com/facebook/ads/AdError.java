// Plain stand-in for the Audience Network SDK's AdError; not the real SDK.
package com.facebook.ads;

public class AdError {
    public static final int INVALID_PLACEMENT_ERROR_CODE = 1001;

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
