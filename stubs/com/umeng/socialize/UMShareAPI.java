/*
 * Stand-in for Umeng's share SDK entry UMShareAPI (not served by any registry): keeps and logs each
 * share it is asked for and answers it from the device. A platform whose app is not installed fails;
 * WeChat shares go to the WeChat open SDK, whose answer comes back through WXCallbackActivity; QQ
 * shares (no QQ SDK is served) go to the QQ app as a plain text share.
 */
package com.umeng.socialize;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    public final List<ShareAction> shares = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** WeChat shares waiting for their answer, by transaction. */
    private final Map<String, ShareAction> pending = new HashMap<>();

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void doShare(final ShareAction action) {
        shares.add(action);
        Log.i("UMShareAPI", "share " + action);
        SHARE_MEDIA platform = action.platform;
        boolean weixin = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE;
        if (action.listener != null) {
            action.listener.onStart(platform);
        }
        if (!installed(action.activity, weixin ? "com.tencent.mm" : "com.tencent.mobileqq")) {
            answer(action, BaseResp.ErrCode.ERR_COMM, "没有安装应用: " + platform);
        } else if (weixin) {
            final String transaction = String.valueOf(System.nanoTime());
            pending.put(transaction, action);
            UMImage thumb = action.media.thumb;
            String uri = thumb == null ? null : thumb.url != null ? thumb.url : "drawable://" + thumb.resId;
            ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    sendToWeChat(transaction, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    sendToWeChat(transaction, null);
                }
            });
        } else {
            UMWeb media = action.media;
            // QQ and QZONE shares both go to the QQ app as a plain-text send intent, and success
            // is reported as soon as that screen starts, whatever the user does there; the real
            // Umeng SDK shares through the QQ SDK and reports QQ's own answer.
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, media.title)
                    .putExtra(Intent.EXTRA_TEXT, media.title + "\n" + media.description + "\n" + media.url);
            try {
                action.activity.startActivity(intent);
                answer(action, BaseResp.ErrCode.ERR_OK, null);
            } catch (ActivityNotFoundException e) {
                answer(action, BaseResp.ErrCode.ERR_COMM, String.valueOf(e));
            }
        }
    }

    private static boolean installed(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands a WeChat share still pending, with its thumbnail if one loaded, to the WeChat SDK. */
    private void sendToWeChat(String transaction, Bitmap thumb) {
        ShareAction action = pending.get(transaction);
        if (action == null) {
            return;
        }
        UMWeb media = action.media;
        WXMediaMessage message;
        if (media instanceof UMMin) {
            WXMiniProgramObject mini = new WXMiniProgramObject();
            mini.webpageUrl = media.url;
            mini.userName = ((UMMin) media).userName;
            mini.path = ((UMMin) media).path;
            message = new WXMediaMessage(mini);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(media.url));
        }
        message.title = media.title;
        message.description = media.description;
        if (thumb != null) {
            message.setThumbImage(ThumbnailUtils.extractThumbnail(thumb, 120, 120));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = message;
        req.scene = action.platform == SHARE_MEDIA.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (!WXAPIFactory.createWXAPI(action.activity, null, false).sendReq(req)) {
            pending.remove(transaction);
            answer(action, BaseResp.ErrCode.ERR_SENT_FAILED, "微信未接受分享: " + action.platform);
        }
    }

    /** WeChat's answer to a share, handed on by WXCallbackActivity. */
    public void onResp(BaseResp resp) {
        ShareAction action = pending.remove(resp.transaction);
        if (action != null) {
            answer(action, resp.errCode, resp.errStr);
        }
    }

    /** Tells the share's listener, a moment later: done, cancelled or failed, by WeChat's codes. */
    private void answer(final ShareAction action, final int code, final String error) {
        final UMShareListener listener = action.listener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (code == BaseResp.ErrCode.ERR_OK) {
                    listener.onResult(action.platform);
                } else if (code == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    listener.onCancel(action.platform);
                } else {
                    listener.onError(action.platform, new Throwable(error));
                }
            }
        });
    }

    /**
     * Only logs in this stub; the real UMShareAPI hands the result on to the platform's handler,
     * which is how a QQ share's listener hears back there.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("UMShareAPI", "onActivityResult " + requestCode + " " + resultCode);
    }

    /** Drops the answers still pending, so no listener hears back after its screen is gone. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        pending.clear();
    }
}
