package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for LeanCloud's AVCallback (not served by any registry): a callback taking a result or
 * an error. The in-memory service answers through post, later on the main looper.
 */
public abstract class AVCallback<T> {
    public void internalDone(T t, AVException e) {
        internalDone0(t, e);
    }

    protected abstract void internalDone0(T t, AVException e);

    public static <T> void post(final AVCallback<T> callback, final T t, final AVException e) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.internalDone(t, e));
        }
    }
}
