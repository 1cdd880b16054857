/*
 * Feeds WeChat responses to the entry activities. It builds the intent the WeChat SDK's
 * MMessageActV2.send starts and sets up the activity from it. It then checks which PayResultEvent
 * texts WXPayEntryActivity posts and which responses WXEntryActivity deals with. PayUtilsTest also
 * uses fromWeChat to deliver payment answers.
 */
package com.norbeza.pickup.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.event.PayResultEvent;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    /**
     * Pay results are collected in the order EventBus delivers them.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * EventBus finds this handler by its onEvent name once the test registers itself.
     */
    public void onEvent(PayResultEvent event) {
        results.add(event.payResult);
    }

    /** The intent WeChat sends back to this app's entry activity with its response. */
    public static Intent fromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        PickupApplication app = PickupApplication.getInstance();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        // The app id comes from preferences, so callers must store wxappid first.
        args.content = "weixin://sendresp?appid=" + SPUtils.getInstance().getString("wxappid");
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send only records the intent under Robolectric, so the intent is taken from the
        // started-activity queue instead of being delivered.
        return shadowOf(app).getNextStartedActivity();
    }

    public static Activity feed(Class<? extends Activity> entry, BaseResp resp) {
        return Robolectric.buildActivity(entry, fromWeChat(entry, resp)).setup().get();
    }

    @Test
    public void payResultCodes() {
        SPUtils.getInstance().put("wxappid", "wx1");
        EventBus.getDefault().register(this);
        // Code 0 must give the success text, -2 the cancel text, and both -1 and -5 the failure
        // text. Every response must also finish the activity.
        for (int code : new int[]{0, -2, -1, -5}) {
            PayResp resp = new PayResp();
            resp.errCode = code;
            assertTrue(feed(WXPayEntryActivity.class, resp).isFinishing());
        }
        // Unregistering before the assertion keeps this test object off the bus even when the
        // assertion fails.
        EventBus.getDefault().unregister(this);
        assertEquals(Arrays.asList("支付成功", "支付取消", "支付失败", "支付失败"), results);
    }

    @Test
    public void wxEntryPassesOnAllButPayment() {
        // WXEntryActivity stays open for a payment response but finishes for a share response.
        assertFalse(feed(WXEntryActivity.class, new PayResp()).isFinishing());
        assertTrue(feed(WXEntryActivity.class, new SendMessageToWX.Resp()).isFinishing());
    }
}
