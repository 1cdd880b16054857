/*
 * Turns a failed request's Throwable into a short toast for three groups of errors: unreachable
 * host or timeout, HTTP status, and JSON or parse failure. Any other type of error shows nothing.
 */
package com.norbeza.pickup.retrofit;

import android.content.Context;
import android.net.ParseException;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * Sorts errors by type and tells the user of each kind in a toast.
 */
public class ResponseErrorListenerImpl implements ResponseErrorListener {
    @Override
    public void handleResponseError(Context context, Throwable t) {


        // A DNS failure and a socket timeout both produce the same no-network message.
        if (t instanceof UnknownHostException || t instanceof SocketTimeoutException ) {
            ToastUtils.showShort("网络不可用");
        } else if (t instanceof HttpException) {
            String message = convertStatusCode((HttpException) t);
            ToastUtils.showShort(message);
        } else if (t instanceof JsonParseException
                || t instanceof ParseException
                || t instanceof JSONException
                || t instanceof JsonIOException) {
            ToastUtils.showShort("数据解析错误");
        }
    }

    /**
     * Maps 500, 404, 403 and 307 to fixed texts. Any other code shows the reason phrase from
     * HttpException.message(), e.g. a 401 response shows whatever phrase its status line carried.
     */
    private String convertStatusCode(HttpException httpException) {
        String msg;
        if (httpException.code() == 500) {
            msg = "服务器发生错误";
        } else if (httpException.code() == 404) {
            msg = "请求地址不存在";
        } else if (httpException.code() == 403) {
            msg = "请求被服务器拒绝";
        } else if (httpException.code() == 307) {
            msg = "请求被重定向到其他页面";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
