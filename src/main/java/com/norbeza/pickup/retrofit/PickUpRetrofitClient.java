/*
 * Holds a lazily created singleton that builds the Retrofit service for the pickup API. Each
 * getApi call assembles a fresh OkHttpClient with persistent cookies, the shared interceptors, the
 * application's HTTP cache and 30-second connect and read timeouts. It then creates a new service
 * over that client.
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

public class PickUpRetrofitClient {
    private volatile static PickUpRetrofitClient instance;
    private PickUpAPIService apiService;

    public static final String baseUrl = "https://api.rental-app.example/pickup1.6/";

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock mean
     * that concurrent first calls create only one instance.
     */
    public static PickUpRetrofitClient getInstance() {
        if (instance == null) {
            synchronized (PickUpRetrofitClient.class) {
                if (instance == null) {
                    instance = new PickUpRetrofitClient();
                }
            }
        }
        return instance;
    }

    private PickUpRetrofitClient() {
    }

    private static final long TIMEOUT = 30;

    public PickUpAPIService getApi() {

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
            OkHttpClient mClient= Builder.build();


        Retrofit retrofit = new Retrofit.Builder()
                .client(mClient)
                .baseUrl(System.getProperty("pickup.api.url", baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();


        // The service is also stored in apiService, and the next call overwrites it.
        apiService = retrofit.create(PickUpAPIService.class);
        return apiService;
    }
}
