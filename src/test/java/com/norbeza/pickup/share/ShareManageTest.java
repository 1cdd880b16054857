package com.norbeza.pickup.share;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.MainActivity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** shareMessageWithPlatform as a script page calls it, down to the share SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareManageTest {
    private static final String[] TYPES = {"wechat", "wechatline", "qq", "qqzone"};
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private ActivityController<MainActivity> main;
    private WXSDKInstance page;
    private List<ShareAction> shares;

    @Before
    public void start() {
        SPUtils.getInstance().clear();
        PickupApplication.getInstance().mUserInfo = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        page = PickupApplication.getInstance().wxsdkInstance;
        shares = UMShareAPI.get(main.get()).shares;
    }

    private UMWeb share(String type, String info) {
        int before = shares.size();
        WXSDKEngine.callModuleMethod(page, "myModule", "shareMessageWithPlatform",
                "{\"type\":\"" + type + "\",\"message_info\":" + info + "}");
        if (shares.size() == before) return null;
        assertEquals(before + 1, shares.size());
        return shares.get(before).media;
    }

    @Test
    public void eachTypeSharesLinkAndMiniProgram() {
        for (int i = 0; i < TYPES.length; i++) {
            UMWeb link = share(TYPES[i], "{\"title\":\"接机\",\"desc\":\"描述\",\"link\":\"http://l/1\",\"imageUrl\":\"http://l/i.png\"}");
            assertEquals(PLATFORMS[i], shares.get(shares.size() - 1).platform);
            assertFalse(link instanceof UMMin);
            assertEquals("接机|描述|http://l/1|http://l/i.png", link.title + "|" + link.description + "|" + link.url + "|" + link.thumb.url);
            UMMin mini = (UMMin) share(TYPES[i], "{\"title\":\"小程序\",\"desc\":\"d\",\"link\":\"http://l/2\",\"path\":\"pages/index\"}");
            assertEquals(PLATFORMS[i], shares.get(shares.size() - 1).platform);
            assertEquals("小程序|d|http://l/2|pages/index", mini.title + "|" + mini.description + "|" + mini.url + "|" + mini.path);
            assertEquals(R.drawable.icon_share_pickup, mini.thumb.resId);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.showedCustomToast("分享失败", android.R.id.message));
    }

    @Test
    public void unknownTypeSharesNothing() {
        assertNull(share("weibo", "{\"title\":\"t\",\"link\":\"http://l\"}"));
    }

    @Test
    public void closingThePageReleasesTheShare() {
        share("qq", "{\"title\":\"t\",\"link\":\"http://l\"}");
        main.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedCustomToast("分享失败", android.R.id.message));
    }
}
