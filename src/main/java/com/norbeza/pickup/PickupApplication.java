/*
 * Sets up the process-wide libraries once in onCreate and holds the signed-in user both in memory
 * and, as JSON under the "user_info" key, in SPUtils, so the user is restored on the next start.
 * Other code reaches the single object through the static getInstance. saveUserInfo and reLogin
 * keep the memory copy and the stored copy in step. isLogin decides only on whether an access
 * token is present. reLogin also tears down the chat client and moves the screen to the login
 * page.
 */
package com.norbeza.pickup;

import android.app.Activity;
import android.app.Application;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.event.LogoutEvent;
import com.norbeza.pickup.utils.FunctionUtils;
import com.norbeza.pickup.utils.StringUtils;
import com.norbeza.pickup.weexbase.MyMoudle;
import com.norbeza.pickup.weexbase.NavigatorAdapter;
import com.norbeza.pickup.weexbase.WXPageActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.SimpleJSCallback;

import java.io.File;
import java.util.HashMap;

import de.greenrobot.event.EventBus;
import okhttp3.Cache;

/**
 * The app's start: sets up the libraries the screens use and holds the signed-in user, which is
 * kept across restarts as JSON in SPUtils.
 */
public class PickupApplication extends Application {

    private static final String USER_INFO = "user_info";
    /**
     * Assigned in onCreate, so getInstance returns null until the Application has been created.
     */
    public static PickupApplication mInstance;
    public UserInfo mUserInfo;
    public boolean isAllPermission = false;
    /**
     * Cleared together with the user in reLogin.
     */
    public String conv_id;
    /**
     * The Weex instance of the script page now showing.
     */
    public WXSDKInstance wxsdkInstance;
    public SimpleJSCallback signCallback;
    /**
     * The one HTTP cache of both API clients: OkHttp allows a single Cache per directory.
     */
    public Cache httpCache;

    public static PickupApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup step, so getInstance is already non-null for everything that
        // runs later in onCreate.
        mInstance = this;
        Utils.init(this);
        // 50 * 1024 * 1024 = 52,428,800 bytes, kept in the "uhouzzpickup" subdirectory of the
        // app's cache directory.
        httpCache = new Cache(new File(getCacheDir(), "uhouzzpickup"), 50 * 1024 * 1024);
        // ImageLoader is a process-wide singleton, and this guard keeps init from running when it
        // was already set up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // The engine is initialized before the module and the navigation bar setter are
        // registered, so script pages can call the module under the name "myModule".
        WXSDKEngine.initialize(this);
        WXSDKEngine.registerModule("myModule", MyMoudle.class);
        WXSDKEngine.setActivityNavBarSetter(new NavigatorAdapter());
        FunctionUtils.getInstance().initLeacloud(this);
        FunctionUtils.getInstance().initUpdate(this);
        // If the stored string is empty by isKong, mUserInfo stays null and isLogin returns false.
        String json = SPUtils.getInstance().getString(USER_INFO);
        if (!StringUtils.isKong(json)) {
            mUserInfo = new Gson().fromJson(json, UserInfo.class);
        }
    }

    public boolean isLogin() {
        // A stored user without an access_token counts as logged out.
        return mUserInfo != null && !StringUtils.isKong(mUserInfo.access_token);
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void saveUserInfo(UserInfo userInfo) {
        // Both the field and the stored JSON are replaced, so the next onCreate restores this same
        // user.
        mUserInfo = userInfo;
        SPUtils.getInstance().put(USER_INFO, new Gson().toJson(userInfo));
    }

    /**
     * Logs the user out and opens the login page so that the user can log in again.
     */
    public void reLogin(Activity activity) {
        // The user and conversation are cleared and the storage entry removed before anything else
        // runs. The chat close callback only logs, so the event and the page opening below do not
        // wait for it.
        mUserInfo = null;
        conv_id = null;
        SPUtils.getInstance().remove(USER_INFO);
        LCChatKit.getInstance().close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                // Logs true when the client closed without an error.
                LogUtils.v("退出聊天：" + (e == null));
            }
        });
        EventBus.getDefault().post(new LogoutEvent());
        // Opens the script page "registeOrLogin" with an empty parameter map.
        WXPageActivity.openPage(activity, "registeOrLogin", new HashMap<String, Object>());
    }
}
