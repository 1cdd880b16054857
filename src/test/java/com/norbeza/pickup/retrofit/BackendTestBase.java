package com.norbeza.pickup.retrofit;

import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.result.AccessTokenResult;

import org.junit.AfterClass;
import org.junit.Before;

import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points the app's address settings at it.
 */
public abstract class BackendTestBase {
    static BackendServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) server = new BackendServer().start(0);
        server.setAppProperties();
        SPUtils.getInstance().clear();
        PickupApplication.getInstance().mUserInfo = null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Logs in as a script page does: the login answer is what the page hands to the app. */
    static AccessTokenResult login() throws Exception {
        Request request = new Request.Builder().url(server.url() + BackendServer.PICKUP + "login")
                .post(new FormBody.Builder().add("mobile", "13800000000").add("password", "123456").build()).build();
        AccessTokenResult result = new Gson().fromJson(new OkHttpClient().newCall(request).execute().body().string(), AccessTokenResult.class);
        UserInfo user = new UserInfo();
        user.cust_id = result.cust_id;
        user.name = result.name;
        user.access_token = result.access_token;
        PickupApplication.getInstance().saveUserInfo(user);
        return result;
    }

    /** Idles the main looper until done holds, for at most 5 seconds. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }
}
