package com.avos.avoscloud;

/** Stand-in for LeanCloud's AVException (not served by any registry): an error with a code. */
public class AVException extends Exception {
    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public AVException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
