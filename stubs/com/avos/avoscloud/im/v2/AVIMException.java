package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

/** Stand-in for LeanCloud's AVIMException (not served by any registry): a chat error. */
public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }

    public AVIMException(Throwable cause) {
        super(cause);
    }

    public static AVIMException wrap(AVException e) {
        return e == null || e instanceof AVIMException ? (AVIMException) e : new AVIMException(e);
    }
}
