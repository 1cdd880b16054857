/*
 * Mirrors the pickup client for the rental API. It is a lazily created singleton whose getApi
 * builds a new OkHttpClient and Retrofit on each call. That client shares the same interceptors,
 * cookie persistence and application cache, and uses a base URL under the rental path.
 */
package com.norbeza.pickup.retrofit;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.norbeza.pickup.PickupApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RentRetrofitClient {
    private volatile static RentRetrofitClient instance;
    private RentApiService apiService;

    public static final String baseUrl = "https://api.rental-app.example/rent7.5.9/";

    /**
     * Locking on the class with a second null check keeps concurrent first calls from creating two
     * instances, and volatile makes the finished object visible to other threads.
     */
    public static RentRetrofitClient getInstance() {
        if (instance == null) {
            synchronized (RentRetrofitClient.class) {
                if (instance == null) {
                    instance = new RentRetrofitClient();
                }
            }
        }
        return instance;
    }

    private RentRetrofitClient() {
    }

    private static final long TIMEOUT = 30;

    public RentApiService getApi() {

        // Cookies are persisted in SharedPreferences through the application context, so they
        // outlive this client. Only connect and read get 30 seconds; the write timeout keeps
        // OkHttp's default.
        OkHttpClient.Builder Builder = new OkHttpClient()
                .newBuilder()
                .cookieJar(new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(PickupApplication.getInstance().getApplicationContext())))
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .addInterceptor(InterceptorUtil.HeaderInterceptor())
                .addInterceptor(InterceptorUtil.HttpCacheInterceptor())
                .cache(PickupApplication.mInstance.httpCache)
                .addNetworkInterceptor(InterceptorUtil.HttpCacheInterceptor())

                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                ;


            // When the rent.api.url system property is set, it overrides the built-in base URL,
            // which must still end in a slash.
            OkHttpClient mClient= Builder.build();

        // 获取retrofit的实例
        final Retrofit retrofit = new Retrofit.Builder()
                .client(mClient)    //设置okhttp
                .baseUrl(System.getProperty("rent.api.url", baseUrl))   //设置baseUrl
                .addConverterFactory(GsonConverterFactory.create()) //使用Gson
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //RxJava
                .build();

        // 初始化正常请求
        apiService = retrofit.create(RentApiService.class);

        return apiService;
    }
}
