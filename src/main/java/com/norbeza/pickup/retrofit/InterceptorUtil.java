/*
 * Supplies the three OkHttp interceptors that both Retrofit clients install: a body-level logger
 * that passes on only a few kinds of line, a header interceptor that signs each request and adds
 * the login token, and a cache interceptor that switches to cache-only reads while the device is
 * offline. Application interceptors run in the order they are added, which here is logging, then
 * headers, then cache, so the logger sees each request before the signing headers are attached.
 */
package com.norbeza.pickup.retrofit;

import android.text.TextUtils;

import com.androidnetworking.interceptors.HttpLoggingInterceptor;
import com.blankj.utilcode.util.LogUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.utils.AESCrypt;
import com.norbeza.pickup.utils.NetUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InterceptorUtil {


    /**
     * Level BODY makes the logger receive every status, header and body line. The callback keeps
     * only 200 OK status lines, single-message JSON object bodies and END markers, so other status
     * lines and all headers are never written.
     */
    public static HttpLoggingInterceptor LogInterceptor() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    private StringBuilder mMessage = new StringBuilder();

                    @Override
                    public void log(String message) {
                        // 响应开始
                        if (message.startsWith("<-- 200 OK")) {
                            LogUtils.v(message);
                        }
                        if (message.startsWith("{") && message.endsWith("}")) {
                            LogUtils.v("返回日志：" + message);
                        }

                        if (message.startsWith("<-- END HTTP"))
                            LogUtils.v(message);

                    }
                });
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }

    public static Interceptor HeaderInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request.Builder builder = chain.request().newBuilder();

                // If signing or the token lookup throws, the exception is only printed and the
                // request still proceeds with whichever headers were added before it.
                try {
                    // 数据签名
                    AESCrypt aesCrypt = new AESCrypt();
                    // The timestamp is in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
                    builder.addHeader("X-Client-Signature", aesCrypt.encrypt(AESCrypt.getHeadString(PickupApplication.getInstance())).trim())
                            .addHeader("X-Request-Timestamp", (System.currentTimeMillis() / 1000) + "")
                            .addHeader("X-Client-Appid", "42");
                    // Only a logged-in user's requests carry the authorization header; anonymous
                    // requests get the signature headers alone.
                    if (PickupApplication.getInstance().isLogin()) {
                        builder.addHeader("X-Client-Authorization", PickupApplication.getInstance().mUserInfo.access_token);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return chain.proceed(builder.build());
            }
        };

        return interceptor;
    }

    /**
     * Registered as an application interceptor, so offline requests ask the OkHttp cache, and as
     * a network interceptor, so its rewritten Cache-Control is what the cache stores.
     */
    public static Interceptor HttpCacheInterceptor() {
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // This value is read before any offline rewrite, so it holds the caller's own
                // Cache-Control, and an empty string means the caller set none.
                String cacheControl = request.cacheControl().toString();
                if (!NetUtil.isNetworkConnected(PickupApplication.mInstance.getApplicationContext())) {
                    request = request.newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }

                Response response = chain.proceed(request);
                Response.Builder builder = response.newBuilder();

                if (NetUtil.isNetworkConnected(PickupApplication.mInstance.getApplicationContext())) {
                    if (!TextUtils.isEmpty(cacheControl)) {
                        return builder.removeHeader("Pragma")
                                .header("Cache-Control", cacheControl)
                                .build();
                    } else {
                        return builder.build();
                    }
                } else {
                    // While offline, the response may be served stale from cache for up to
                    // 60*60*24*28 = 2,419,200 seconds, which is 28 days.
                    return builder.removeHeader("Pragma")
                            .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28)
                            .build();
                }
            }
        };
        return interceptor;
    }
}
