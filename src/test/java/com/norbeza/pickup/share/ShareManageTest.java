/*
 * Exercises shareMessageWithPlatform, the module method a script page calls, through
 * WXSDKEngine.callModuleMethod on the application's WXSDKInstance that the MainActivity built in
 * start() provides. Each accepted call adds one ShareAction to the shares list of UMShareAPI, so
 * tests read that list's size and last entry to see what was shared. With no platform app
 * installed a share ends in a failure toast. install() registers WeChat or QQ, so tests can
 * inspect the Intent started toward that app and, for WeChat, feed a response back through
 * WXEntryActivity to reach the success or cancel toast.
 */
package com.norbeza.pickup.share;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.wxapi.WXEntryActivity;
import com.norbeza.pickup.wxapi.WXPayEntryActivityTest;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static com.norbeza.pickup.retrofit.BackendTestBase.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** shareMessageWithPlatform as a script page calls it, down to the share SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareManageTest {
    /**
     * Paired by index with PLATFORMS: the type at position i must produce the SHARE_MEDIA at the
     * same position.
     */
    private static final String[] TYPES = {"wechat", "wechatline", "qq", "qqzone"};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private ActivityController<MainActivity> main;
    private WXSDKInstance page;
    /**
     * The list held by UMShareAPI, read in place as it grows.
     */
    private List<ShareAction> shares;

    @Before
    public void start() {
        // Clears preferences and the logged-in user so each test starts signed out.
        SPUtils.getInstance().clear();
        PickupApplication.getInstance().mUserInfo = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = PickupApplication.getInstance().wxsdkInstance;
        shares = UMShareAPI.get(main.get()).shares;
    }

    private UMWeb share(String type, String info) {
        // The JSON is assembled by hand, so info must already be a valid JSON object.
        int before = shares.size();
        WXSDKEngine.callModuleMethod(page, "myModule", "shareMessageWithPlatform",
                "{\"type\":\"" + type + "\",\"message_info\":" + info + "}");
        // No new entry means the type was not accepted; null lets unknownTypeSharesNothing assert
        // that.
        if (shares.size() == before) return null;
        // An accepted call must add exactly one action, found at the old size.
        assertEquals(before + 1, shares.size());
        return shares.get(before).media;
    }

    @Test
    public void eachTypeSharesLinkAndMiniProgram() {
        for (int i = 0; i < TYPES.length; i++) {
            // With imageUrl and no path the media is a plain web link whose thumbnail comes from
            // that URL.
            UMWeb link = share(TYPES[i], "{\"title\":\"接机\",\"desc\":\"描述\",\"link\":\"http://l/1\",\"imageUrl\":\"http://l/i.png\"}");
            assertEquals(PLATFORMS[i], shares.get(shares.size() - 1).platform);
            assertFalse(link instanceof UMMin);
            assertEquals("接机|描述|http://l/1|http://l/i.png", link.title + "|" + link.description + "|" + link.url + "|" + link.thumb.url);
            // Adding path turns the same type into a mini-program share, whose thumbnail is the
            // bundled icon_share_pickup drawable.
            UMMin mini = (UMMin) share(TYPES[i], "{\"title\":\"小程序\",\"desc\":\"d\",\"link\":\"http://l/2\",\"path\":\"pages/index\"}");
            assertEquals(PLATFORMS[i], shares.get(shares.size() - 1).platform);
            assertEquals("小程序|d|http://l/2|pages/index", mini.title + "|" + mini.description + "|" + mini.url + "|" + mini.path);
            assertEquals(R.drawable.icon_share_pickup, mini.thumb.resId);
        }
        // Nothing is installed in this test, so every share fails; idling the looper delivers the
        // failure toast.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast("分享失败", android.R.id.message));
    }

    /** The platform's app is on the device; nothing else has been started yet. */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The loop after the install drains every started activity, so the next
        // getNextStartedActivity returns only what the share itself starts.
        ShadowApplication app = shadowOf(PickupApplication.getInstance());
        shadowOf(PickupApplication.getInstance().getPackageManager()).installPackage(info);
        while (app.getNextStartedActivity() != null) ;
    }

    @Test
    public void weChatInstalled_shareGoesToTheWeChatSdk_andItsAnswerIsHeard() throws Exception {
        install("com.tencent.mm");
        ShadowApplication app = shadowOf(PickupApplication.getInstance());
        // Each row holds the share type, an extra JSON field, the errCode WeChat answers with, and
        // the toast that answer must bring; in the WeChat SDK 0 is success and -2 a user cancel.
        String[][] cases = {{"wechat", "\"path\":\"pages/index\"", "0", "分享成功"}, {"wechatline", "\"desc\":\"d\"", "-2", "分享取消"}};
        for (String[] c : cases) {
            share(c[0], "{\"title\":\"接机\",\"link\":\"http://l/2\"," + c[1] + "}");
            // The Intent to WeChat is started asynchronously, so the queue is polled before it is
            // taken.
            waitFor(() -> app.peekNextStartedActivity() != null);
            Intent toWeChat = app.getNextStartedActivity();
            assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
            // Rebuilt from the Intent's extras to read what the app sent.
            SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
            // wechat targets a chat session, wechatline the timeline.
            assertEquals(c[0].equals("wechat") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals("接机", req.message.title);
            assertNotNull(req.message.thumbData);
            // The SDK sends a mini-program as its web page where WeChat's supported version is unknown.
            assertEquals("http://l/2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            // Copying the transaction ties the response to this request.
            resp.transaction = req.transaction;
            resp.errCode = Integer.parseInt(c[2]);
            // Delivers the response to WXEntryActivity the way WeChat would return it.
            WXPayEntryActivityTest.feed(WXEntryActivity.class, resp);
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowToast.showedCustomToast(c[3], android.R.id.message));
        }
    }

    @Test
    public void qqInstalled_shareStartsTheQqApp() {
        install("com.tencent.mobileqq");
        share("qq", "{\"title\":\"接机\",\"desc\":\"描述\",\"link\":\"http://l/1\"}");
        Intent toQq = shadowOf(PickupApplication.getInstance()).getNextStartedActivity();
        // QQ is reached through a plain ACTION_SEND intent addressed to its package; both are
        // checked in one string.
        assertEquals("com.tencent.mobileqq|" + Intent.ACTION_SEND, toQq.getPackage() + "|" + toQq.getAction());
        assertEquals("接机", toQq.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text body joins title, description and link with newlines.
        assertEquals("接机\n描述\nhttp://l/1", toQq.getStringExtra(Intent.EXTRA_TEXT));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast("分享成功", android.R.id.message));
    }

    @Test
    public void unknownTypeSharesNothing() {
        // weibo is not among TYPES, so no action is added.
        assertNull(share("weibo", "{\"title\":\"t\",\"link\":\"http://l\"}"));
    }

    @Test
    public void closingThePageReleasesTheShare() {
        share("qq", "{\"title\":\"t\",\"link\":\"http://l\"}");
        // Destroying MainActivity before the looper runs the share's result must keep the failure
        // toast from appearing, even though QQ is not installed here.
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedCustomToast("分享失败", android.R.id.message));
    }
}
