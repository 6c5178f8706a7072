package com.bravinix.luna.send.utils;

/**
 * An error the Weibo API answered with, or a failure to reach it.
 */
public class WeiboException extends Exception {
    private final String error;
    private final int error_code;

    public WeiboException(String error, int error_code) {
        super(error);
        this.error = error;
        this.error_code = error_code;
    }

    public String getError() {
        return error;
    }

    public int getError_code() {
        return error_code;
    }
}
