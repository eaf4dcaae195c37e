package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's ACException: an error code with its message. The codes that the
 * app reacts to are the cloud's (3014/3015/3514/3515/3516 session no longer valid, 3505/3506
 * verification code wrong/expired, 3807 device offline, 3812 device not bound, 404 not found).
 */
public class ACException extends Exception {

    public static final int ENTRY_EMPTY = 1001;
    public static final int NO_WIFI_CONNECTED = 1002;
    public static final int INTERNAL_ERROR = 1003;
    public static final int TIMEOUT = 1004;
    public static final int INTERNET_ERROR = 1005;

    private final int errorCode;

    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, Throwable cause) {
        super(String.valueOf(cause), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
