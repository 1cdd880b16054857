/*
 * Lets Weex JavaScript pages call native Android behaviour. Each @JSMethod takes the host
 * BaseActivity from mWXSDKInstance and then either answers through the given JSCallback or starts
 * an Activity, dialog, download or share. Login state and the user record live in
 * PickupApplication: methods here read isLogin and mUserInfo, and write saveUserInfo and
 * signCallback. When a reply must come later, the callback is cast to SimpleJSCallback and handed
 * to PayActivity, UploadPhotoActivity or the application. The share manager and broadcast receiver
 * created here are kept in fields and released in onActivityDestroy, and activity results go on to
 * the Umeng share API.
 */
package com.norbeza.pickup.weexbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.StatisticsManager;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.activity.PayActivity;
import com.norbeza.pickup.activity.UploadPhotoActivity;
import com.norbeza.pickup.bean.ShareMessageBean;
import com.norbeza.pickup.bean.StaticsEvent;
import com.norbeza.pickup.bean.UploadPhotoTypeBean;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.chatkit.activity.AVChatActivity;
import com.norbeza.pickup.chatkit.utils.ChatUtils;
import com.norbeza.pickup.event.LoginSuccessEvent;
import com.norbeza.pickup.receiver.MyBroadcastReceiver;
import com.norbeza.pickup.result.AccessTokenResult;
import com.norbeza.pickup.share.ShareItem;
import com.norbeza.pickup.share.ShareManage;
import com.norbeza.pickup.utils.AESCrypt;
import com.norbeza.pickup.utils.DeviceUtil;
import com.norbeza.pickup.utils.FileUtils;
import com.norbeza.pickup.utils.InstalledUtils;
import com.norbeza.pickup.utils.StringUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MyMoudle extends WXModule {
    /**
     * Replaced on every successful shareMessageWithPlatform call, so only the latest instance is
     * destroyed in onActivityDestroy.
     */
    public ShareManage shareManage = null;
    /**
     * Stays null until openApp runs; onActivityDestroy unregisters it only when it was set.
     */
    private MyBroadcastReceiver mReceiver;

    /**
     * Encrypts the header string built from the application with AESCrypt and replies with
     * signature_key plus the current access_token, or an empty token when nobody is logged in.
     */
    @JSMethod
    public void generateSignature(JSCallback jsCallback) {
        try {
            // The cast comes before any reply, so a callback that is not a SimpleJSCallback throws
            // here and the page gets no answer; the catch only prints the trace.
            SimpleJSCallback simpleJSCallback = (SimpleJSCallback) jsCallback;
            AESCrypt aesCrypt = new AESCrypt();
            String str = AESCrypt.getHeadString(PickupApplication.getInstance());
            String signature = aesCrypt.encrypt(str);
            JSONObject object = new JSONObject();
            object.put("signature_key", signature);
            if (PickupApplication.getInstance().isLogin()) {
                object.put("access_token", PickupApplication.getInstance().mUserInfo.access_token);
            } else {
                object.put("access_token", "");
            }
            jsCallback.invoke(object);
            // The callback is stored on the application after the first invoke so it can be
            // answered again later.
            PickupApplication.getInstance().signCallback = simpleJSCallback;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JSMethod
    public void finishHouseToLoginActivity() {

    }

    /**
     * Finishes a login: parses the JSON into AccessTokenResult, replies with only the
     * access_token, stores a UserInfo copied from the result, restarts MainActivity, posts
     * LoginSuccessEvent and finishes the Weex activity.
     */
    @JSMethod
    public void globalEventWithParamObj(String params, JSCallback jsCallback) {
        LogUtils.v("登录信息");
        final BaseActivity myActivity = (BaseActivity) mWXSDKInstance.getContext();
        try {
            AccessTokenResult result = new Gson().fromJson(params, AccessTokenResult.class);
            Map<String, String> paramObj = new HashMap<>();
            paramObj.put("access_token", result.access_token);
            // The token reply is sent before the user is saved, so a later failure in this block
            // still leaves the page holding the token.
            jsCallback.invoke(paramObj);

            UserInfo userInfo = new UserInfo();
            userInfo.name = result.name;
            userInfo.email = result.email;
            userInfo.avatar = result.avatar;
            userInfo.cust_id = result.cust_id;
            userInfo.jump = result.jump;
            userInfo.mobile = result.mobile;
            userInfo.access_token = result.access_token;
            PickupApplication.getInstance().saveUserInfo(userInfo);

            Intent intent = new Intent(myActivity, MainActivity.class);
            // NEW_TASK with CLEAR_TASK empties the existing task, so Back from MainActivity cannot
            // return to the login pages.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            myActivity.startActivity(intent);

            EventBus.getDefault().post(new LoginSuccessEvent());
            myActivity.finish();
        } catch (Exception e) {
            // Malformed JSON, or a context that is not a BaseActivity, ends up here and is only
            // logged. In that case nothing is saved and no navigation happens.
            LogUtils.e(e);
        }
    }

    /**
     * Always reports false.
     */
    @JSMethod
    public void houseToLoginActivityExist(JSCallback jsCallback) {
        Map<String, Object> paramObj = new HashMap<>();
        paramObj.put("houseToLoginActivityExist", false);
        jsCallback.invoke(paramObj);
    }

    @JSMethod
    public void houseToLogin() {
        final BaseActivity myActivity = (BaseActivity) mWXSDKInstance.getContext();
        // Opens the Weex page "registeOrLogin" with an empty parameter map.
        WXPageActivity.openPage(myActivity, "registeOrLogin", new HashMap<String, String>());
    }

    /**
     * Time of the last accepted logout. Because it is static, all module instances share it; the
     * starting value 0 lets the first call through.
     */
    private static volatile long mLogOutTime = 0;

    @JSMethod
    public void logout() {
        final BaseActivity myActivity = (BaseActivity) mWXSDKInstance.getContext();
        synchronized (this) {
            long currentTimeMillis = System.currentTimeMillis();
            // Calls within 5000 ms of the last accepted one are dropped. For example, if a call is
            // accepted at t=10000, a call at 14000 is ignored (4000 is not above 5000), while one
            // at 15001 runs.
            if (currentTimeMillis - mLogOutTime > 5000) {
                mLogOutTime = currentTimeMillis;
                doLogout(myActivity);
            }
        }
    }

    private void doLogout(Activity mActivity) {
        try {
            // reLogin runs only for a logged-in user; any exception it throws is logged and
            // swallowed.
            if (PickupApplication.getInstance().isLogin()) {
                PickupApplication.getInstance().reLogin(mActivity);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @JSMethod
    public void languageCallback(JSCallback jsCallback) {
        // Always answers with fixed "zh" values, whatever the device locale.
        Map<String, String> paramObj = new HashMap<>();
        paramObj.put("local", "zh");
        paramObj.put("currentLanguageId", "zh");
        paramObj.put("languageCode", "zh");
        paramObj.put("actualLocaleID", "zh-cn");
        jsCallback.invoke(paramObj);
    }

    /**
     * Shows a two-button dialog. Both buttons start UploadPhotoActivity with the same intent,
     * which carries the SimpleJSCallback so that activity can reply to the page.
     */
    @JSMethod
    public void uploadPhoto(String params, JSCallback jsCallback) {
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();
        final SimpleJSCallback simpleJSCallback = (SimpleJSCallback) jsCallback;
        final Intent intent = new Intent(mActivity, UploadPhotoActivity.class);
        intent.putExtra("jsCallback", simpleJSCallback);
        // The "type" extra is added only when params is non-empty and parses to a bean; otherwise
        // the intent has no type extra.
        if (!StringUtils.isEmpty(params)) {
            UploadPhotoTypeBean photoTypeBean = new Gson().fromJson(params, UploadPhotoTypeBean.class);
            if (photoTypeBean != null) {
                intent.putExtra("type", photoTypeBean.type);
            }
        }
        AlertDialog ad = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.str_upload_photo).setPositiveButton(R.string.str_take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen mode travels in the intent's MIME-type field: "take_photo"
                        // here, "look_photo" for the album button.
                        intent.setType("take_photo");
                        mActivity.startActivity(intent);
                        ((BaseActivity) mWXSDKInstance.getContext()).showDialog();
                    }
                }).setNegativeButton(mActivity.getString(R.string.str_album),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                intent.setType("look_photo");
                                mActivity.startActivity(intent);
                                ((BaseActivity) mWXSDKInstance.getContext()).showDialog();
                            }
                        }).create();
        // Cancelling by Back or an outside touch starts nothing, and this method never invokes the
        // callback in that case.
        ad.setCanceledOnTouchOutside(true);
        ad.setCancelable(true);
        ad.show();
    }

    @JSMethod
    public void generateSignatureWithParamObj(String paramObj, JSCallback jsCallback) {


    }

    /**
     * paramObj is ignored; this only shows the host activity's dialog, and hideProgressView
     * cancels it.
     */
    @JSMethod
    public void showProgressView(String paramObj) {
        ((BaseActivity) mWXSDKInstance.getContext()).showDialog();
    }

    @JSMethod
    public void hideProgressView(String paramObj) {
        ((BaseActivity) mWXSDKInstance.getContext()).cancelDialog();
    }

    @JSMethod
    public void pushToServiceChat(String paramObj) {
        // Only logs; no chat screen is opened.
        LogUtils.v("在线咨询");
    }

    @JSMethod
    public void obtainUserInfo(String paramObj) {
        LogUtils.v("个人信息：" + paramObj);
    }

    @JSMethod
    public void houseDetailAccessTimeWithHouseInfo(String paramObj) {

    }

    /**
     * 自定义事件统计
     */
    @JSMethod
    public void annylizeDataWithParams(String paramObj) {
        // Records a named event through StatisticsManager; a null parse result or a blank
        // event_name records nothing.
        final BaseActivity myActivity = (BaseActivity) mWXSDKInstance.getContext();
        StaticsEvent event = new Gson().fromJson(paramObj, StaticsEvent.class);
        if (event != null) {
            if (!StringUtils.isKong(event.event_name)) {
                StatisticsManager.onEvent(myActivity, event.event_name);
            }
        }

    }

    /**
     * Glide loads the URL as a bitmap asynchronously and saves it under one fixed file name. Only
     * onResourceReady is overridden, so a failed load saves nothing and reports nothing.
     */
    @JSMethod
    public void saveQRCodeWithUrl(final String url) {
        LogUtils.v("客服二维码：" + url);
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();
        Glide.with(mActivity)
                .load(url)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        FileUtils.saveBitmap(resource, "异乡接机客服微信.jpg", mActivity);
                    }
                });
    }

    @JSMethod
    public void toMainActivity(Map<String, Object> paramObj) {
        if (paramObj != null) {
            // The map must hold an Integer under "index"; it becomes the "currentposition" extra
            // of MainActivity. toRootControllerWithIndex does the same.
            int index = (Integer) paramObj.get("index");
            Intent mIntent = new Intent(mWXSDKInstance.getContext(), MainActivity.class);
            mIntent.putExtra("currentposition", index);
            mWXSDKInstance.getContext().startActivity(mIntent);
        }
    }

    @JSMethod
    public void toRootControllerWithIndex(Map<String, Object> paramObj) {
        if (paramObj != null) {
            int index = (Integer) paramObj.get("index");
            Intent mIntent = new Intent(mWXSDKInstance.getContext(), MainActivity.class);
            mIntent.putExtra("currentposition", index);
            mWXSDKInstance.getContext().startActivity(mIntent);
        }
    }

    /**
     * A non-blank paramObj is passed unparsed as the "json" extra, together with the callback, for
     * PayActivity to act on. A blank value starts nothing and gets no reply.
     */
    @JSMethod
    public void payWithParamObj(String paramObj, JSCallback jsCallback) {
        LogUtils.v("支付：" + paramObj);
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();

        if (!StringUtils.isKong(paramObj)) {
            final SimpleJSCallback simpleJSCallback = (SimpleJSCallback) jsCallback;
            Intent mIntent = new Intent(mActivity, PayActivity.class);
            mIntent.putExtra("json", paramObj);
            mIntent.putExtra("jsCallback", simpleJSCallback);
            mActivity.startActivity(mIntent);
        }
    }

    @JSMethod
    public void isWechatInstalled(JSCallback jsCallback) {
        // Replies {"installed": true|false}. The other is*Installed methods do the same but pass a
        // fixed package name to InstalledUtils.isAppInstalled.
        boolean isInstalled = InstalledUtils.isWeChatAppInstalled((BaseActivity) mWXSDKInstance.getContext());
        LogUtils.v("是否安装微信：" + isInstalled);

        // Capacity 10 is only an initial size; the map holds a single entry.
        Map<String, Object> params = new HashMap<>(10);
        params.put("installed", isInstalled);
        jsCallback.invoke(params);
    }

    @JSMethod
    public void isQQInstalled(JSCallback jsCallback) {
        boolean isInstalled = InstalledUtils.isAppInstalled((BaseActivity) mWXSDKInstance.getContext(), "com.tencent.mobileqq");
        LogUtils.v("是否安装QQ：" + isInstalled);

        Map<String, Object> params = new HashMap<>(10);
        params.put("installed", isInstalled);
        jsCallback.invoke(params);
    }

    @JSMethod
    public void isWeiboInstalled(JSCallback jsCallback) {
        boolean isInstalled = InstalledUtils.isAppInstalled((BaseActivity) mWXSDKInstance.getContext(), "com.sina.weibo");
        LogUtils.v("是否安装微博：" + isInstalled);

        Map<String, Object> params = new HashMap<>(10);
        params.put("installed", isInstalled);
        jsCallback.invoke(params);
    }

    @JSMethod
    public void isUhomesInstalled(JSCallback jsCallback) {
        boolean isInstalled = InstalledUtils.isAppInstalled((BaseActivity) mWXSDKInstance.getContext(), "com.yxhjandroid.norbeza");
        LogUtils.v("是否安装uhouzz：" + isInstalled);

        Map<String, Object> params = new HashMap<>(10);
        params.put("installed", isInstalled);
        jsCallback.invoke(params);
    }

    /**
     * Converts the share JSON into a ShareItem and hands it to a new ShareManage, which is kept in
     * shareManage so onActivityDestroy can release it.
     */
    @JSMethod
    public void shareMessageWithPlatform(String paramObj) {
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();
        LogUtils.v("分享：" + paramObj);
        if (!StringUtils.isKong(paramObj)) {
            ShareMessageBean bean = new Gson().fromJson(paramObj, ShareMessageBean.class);
            if (bean.message_info != null) {
                ShareMessageBean.MessageInfo messageInfo = bean.message_info;
                ShareItem shareItem = new ShareItem();
                shareItem.content = messageInfo.desc;    // 描述

                // A non-blank path marks a mini-program share. Its thumbnail is imageUrl, or the
                // bundled icon_share_pickup when imageUrl is blank.
                if (!StringUtils.isKong(messageInfo.path)) {
                    shareItem.isApplets = true;    // 小程序
                    shareItem.mimiPath = messageInfo.path;  // 小程序页面路径
                    if (!StringUtils.isKong(messageInfo.imageUrl)) {
                        // 微信小程序缩略图
                        shareItem.miniUmimage = new UMImage(mActivity, messageInfo.imageUrl);
                    } else {
                        shareItem.miniUmimage = new UMImage(mActivity, R.drawable.icon_share_pickup);
                    }
                } else {
                    shareItem.isApplets = false;    // 小程序
                }
                shareItem.targetUrl = messageInfo.link;  // 分享的网址
                shareItem.title = messageInfo.title;  // 标题

                // The regular share image uses the same fallback: imageUrl when set, otherwise the
                // bundled icon.
                if (!StringUtils.isKong(messageInfo.imageUrl)) {
                    // 图标
                    shareItem.umImage = new UMImage(mActivity, messageInfo.imageUrl);
                } else {
                    shareItem.umImage = new UMImage(mActivity, R.drawable.icon_share_pickup);
                }

                // Maps bean.type to the numeric ShareItem type: "wechat" gives 1, "wechatline" 2,
                // "qq" 3, "qqzone" 4. Any other value leaves the ShareItem default unchanged.
                if ("wechat".equals(bean.type)) {
                    shareItem.type = 1;
                } else if ("wechatline".equals(bean.type)) {
                    shareItem.type = 2;
                } else if ("qq".equals(bean.type)) {
                    shareItem.type = 3;
                } else if ("qqzone".equals(bean.type)) {
                    shareItem.type = 4;
                }

                shareManage = new ShareManage(mActivity, shareItem);
            }
        }
    }

    /**
     * Listens for the "com.norbeza.app.sign" broadcast, then starts another app through its
     * custom-scheme URI with an appid and this package name. The answer reaches the page through
     * MyBroadcastReceiver, which is given mWXSDKInstance, not through jsCallback.
     */
    @JSMethod
    public void openApp(JSCallback jsCallback) {
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();

        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
        }
        mReceiver = new MyBroadcastReceiver(mWXSDKInstance);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.norbeza.app.sign");
        // The receiver is registered before the other app is started, so its broadcast cannot
        // arrive before anyone is listening.
        mActivity.registerReceiver(mReceiver, filter);
        Intent intent = new Intent();
        intent.setData(Uri.parse("uhouzzapp://com.norbeza.app/sign?appid=42&user_package_name=com.norbeza.pickup"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    @JSMethod
    public void refreshIMUnreadCount() {
        final BaseActivity context = (BaseActivity) mWXSDKInstance.getContext();
        ChatUtils.unreadMsgNum(mWXSDKInstance);
    }

    @JSMethod
    public void goToChat(String paramObj) {
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();
        LogUtils.v("进入会话：" + paramObj);
        // Logged-in users go to AVChatActivity with the optional raw "object" extra; everyone else
        // is sent to the "registeOrLogin" Weex page.
        if (PickupApplication.getInstance().isLogin()) {
            Intent mIntent = new Intent(mActivity, AVChatActivity.class);
            if (!StringUtils.isKong(paramObj)) {
                mIntent.putExtra("object", paramObj);
            }
            mActivity.startActivity(mIntent);
        } else {
            WXPageActivity.openPage(mActivity, "registeOrLogin", new HashMap<String, String>());
        }
    }

    @JSMethod
    public void checkVersion(JSCallback jsCallback) {
        String version;
        // Prefixes the installed version name with "v", so version 1.2.0 is reported as "v1.2.0".
        version = "v" + DeviceUtil.getAppVersionName((BaseActivity) mWXSDKInstance.getContext());
        Map<String, String> paramObj = new HashMap<>();
        paramObj.put("andr_version", version);
        jsCallback.invoke(paramObj);

        final UpgradeInfo upgradeInfo = Beta.getUpgradeInfo();
        // With no upgrade info from Bugly Beta a toast says the app is current; otherwise
        // checkUpgrade is called with (true, false). The reply above has already been sent either
        // way.
        if (upgradeInfo == null) {
            ToastUtils.showShort("已经是最新版本");
        } else {
            Beta.checkUpgrade(true, false);
        }
        LogUtils.v("更新信息：" + new Gson().toJson(upgradeInfo));
    }

    @JSMethod
    public void call(String phone) {
        final BaseActivity mActivity = (BaseActivity) mWXSDKInstance.getContext();
        LogUtils.v("打电话：" + phone);
        if (!StringUtils.isKong(phone)) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user must still
            // place the call, and the CALL_PHONE permission is not required.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            mActivity.startActivity(intent);
        }
    }

    /**
     * weex页面加Activiy的resul
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing results on to UMShareAPI lets shares and logins started through that SDK
        // complete after control returns to this activity.
        UMShareAPI.get(mWXSDKInstance.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityDestroy() {
        // Releases the last share manager and the sign receiver before the superclass cleanup
        // runs.
        if (shareManage != null) {
            shareManage.onDestroy();
        }
        if (mReceiver != null) {
            mWXSDKInstance.getContext().unregisterReceiver(mReceiver);
        }
        super.onActivityDestroy();
    }
}
