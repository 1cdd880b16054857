/*
 * Calls payWithParamObj the way a script page does, follows the PayActivity it starts, and checks
 * the text sent to the page's "pay" callback. Each test starts from a logged-in user whose token
 * the shared backend server knows. A freshly set-up MainActivity supplies the Weex instance that
 * acts as the page. Some tests point the API address at a socket that never answers, so the
 * activity keeps waiting. Those tests then end the payment with a WeChat response, or with a
 * return to the activity that carries no response.
 */
package com.norbeza.pickup.utils;

import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.activity.PayActivity;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.wxapi.WXPayEntryActivity;
import com.norbeza.pickup.wxapi.WXPayEntryActivityTest;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

import backend.BackendServer;

import static com.norbeza.pickup.retrofit.BackendTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** payWithParamObj as a script page calls it, through PayActivity, PayUtils and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
    /**
     * A WeChat order for A100; its order_id is later looked up in the request the backend
     * received.
     */
    private static final String ORDER = "{\"method_param\":\"Wechat\",\"order_id\":\"A100\",\"redirect_url\":\"http://r\"}";
    private static BackendServer server;
    private PickupApplication app;
    private ActivityController<MainActivity> main;
    private ActivityController<PayActivity> pay;
    private WXSDKInstance page;
    private ServerSocket silent;

    @Before
    public void start() throws Exception {
        // The server is static, so it starts once per class on a free port (0) and is stopped in
        // stopServer.
        if (server == null) server = new BackendServer().start(0);
        // The addresses are set again before every test because silence() overwrites
        // pickup.api.url.
        server.setAppProperties();
        app = PickupApplication.getInstance();
        // Clearing preferences removes a wxappid left by an earlier test, so
        // wechatOrderWithoutWechatFails proves the order stores it anew.
        SPUtils.getInstance().clear();
        BackendServer.User user = server.addUser("李四", "13900000001", "ls@pickup.example", null);
        // Entering the token in the server's map makes requests that carry it resolve to this
        // user.
        server.tokens.put("pay-token", user.cust_id);
        UserInfo info = new UserInfo();
        info.cust_id = user.cust_id;
        info.access_token = "pay-token";
        app.saveUserInfo(info);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The Weex instance is read after MainActivity is set up. The loop that follows drains the
        // activities started during setup, so pay() only ever sees the intent the payment call
        // starts.
        page = app.wxsdkInstance;
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** Points the app at a server that takes the order and never answers, as while WeChat has it. */
    private void silence() throws Exception {
        // Port 0 picks a free port. The socket is never served, so the pay request gets no reply
        // and PayActivity stays open.
        silent = new ServerSocket(0);
        System.setProperty("pickup.api.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
    }

    @After
    public void end() throws Exception {
        // Closing the silent socket first ends any connection still waiting on it before the
        // activities are destroyed.
        if (silent != null) silent.close();
        if (pay != null) pay.destroy();
        main.destroy();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clearing the field makes a later test class start a new server.
        server = null;
    }

    private PayActivity pay(String json) {
        // The JSON is the single argument and "pay" is the callback id, so the result lands in
        // callbackResults under "pay".
        WXSDKEngine.callModuleMethod(page, "myModule", "payWithParamObj", json, "pay");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // No intent means nothing was started, as with blank JSON; pay stays null so end() skips
        // it.
        pay = intent == null ? null : Robolectric.buildActivity(PayActivity.class, intent).setup();
        return pay == null ? null : pay.get();
    }

    private static void waitFinished(PayActivity activity) throws Exception {
        // The backend server answers on its own threads, so the test waits for the activity to
        // finish before reading the callback.
        waitFor(activity::isFinishing);
    }

    @Test
    public void wechatOrderWithoutWechatFails() throws Exception {
        // The backend got the order and the WeChat app id was saved, yet the page still gets the
        // failure text.
        waitFinished(pay(ORDER));
        assertEquals("支付失败", page.callbackResults.get("pay"));
        assertEquals("A100", server.lastRequest("pay").params.get("order_id"));
        assertEquals(BackendServer.WX_APP_ID, SPUtils.getInstance().getString("wxappid"));
    }

    @Test
    public void wechatAnswersReachThePage() throws Exception {
        silence();
        // Presetting wxappid lets the order go on to WeChat while the silent server keeps
        // PayActivity from finishing by itself.
        SPUtils.getInstance().put("wxappid", BackendServer.WX_APP_ID);
        for (int code : new int[]{0, -2}) {
            PayActivity activity = pay(ORDER);
            // Pausing the activity first mimics the app leaving for WeChat before the answer
            // returns.
            pay.pause();
            PayResp resp = new PayResp();
            resp.errCode = code;
            // Code 0 must give the success text and -2 the cancel text, both delivered while
            // PayActivity is still open.
            Robolectric.buildActivity(WXPayEntryActivity.class, WXPayEntryActivityTest.fromWeChat(WXPayEntryActivity.class, resp)).setup();
            assertTrue(activity.isFinishing());
            assertEquals(code == 0 ? "支付成功" : "支付取消", page.callbackResults.get("pay"));
            pay.destroy();
            // Clearing the controller stops end() from destroying this activity a second time.
            pay = null;
        }
    }

    @Test
    public void returningFromWechatWithoutResultCancels() throws Exception {
        silence();
        PayActivity activity = pay(ORDER);
        // Coming back without any WeChat response counts as a cancel.
        pay.pause().resume();
        assertTrue(activity.isFinishing());
        assertEquals("支付取消", page.callbackResults.get("pay"));
    }

    @Test
    public void blankJsonStartsNothing() {
        // Blank JSON must neither start an activity nor answer the callback.
        assertNull(pay(" "));
        assertNull(page.callbackResults.get("pay"));
    }

    @Test
    public void unknownMethodAndBackendErrorFail() throws Exception {
        // An unsupported method fails before any request reaches the pay endpoint.
        waitFinished(pay("{\"method_param\":\"Alipay\",\"order_id\":\"A101\"}"));
        assertEquals("支付失败", page.callbackResults.get("pay"));
        assertNull(server.lastRequest("pay"));
        pay.destroy();
        app.mUserInfo = null;
        // The second order runs with the user info cleared. Its callback entry is removed first,
        // so the earlier failure text cannot satisfy the next assertion.
        page.callbackResults.clear();
        waitFinished(pay(ORDER));
        assertEquals("支付失败", page.callbackResults.get("pay"));
    }
}
