/*
 * Calls each job of the "myModule" Weex module the way a script page does. Each call goes through
 * WXSDKEngine.callModuleMethod on the instance of an opened WXPageActivity, and the main looper is
 * idled so posted work finishes before results are read. Setup clears preferences and login,
 * grants the permissions BaseActivity lists, and starts MainActivity. open() starts a page as the
 * app does and builds it from the recorded intent. Answers are read from the page's
 * callbackResults under the id "cb" and from its globalEvents. Started activities are read from
 * the application's queue of started intents.
 */
package com.norbeza.pickup.weexbase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.MyConstants;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.BaseActivity;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.utils.ChatUtils;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.event.LoginSuccessEvent;
import com.norbeza.pickup.event.LogoutEvent;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** Each job of the script pages, called through the Weex bridge from a page of the running app. */
@RunWith(RobolectricTestRunner.class)
public class WeexBridgeTest {
    private PickupApplication app;
    private ActivityController<MainActivity> main;
    private ActivityController<WXPageActivity> pageCtl;
    /**
     * Set by open(), or by call() when no page has been opened yet.
     */
    private WXSDKInstance page;

    @Before
    public void start() {
        app = PickupApplication.getInstance();
        SPUtils.getInstance().clear();
        app.mUserInfo = null;
        // Granting these permissions up front lets permission checks pass while the activities
        // run.
        shadowOf(app).grantPermissions(BaseActivity.PERMISSIONS);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling the looper runs the work MainActivity posted during setup before any test reads
        // its state.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void end() {
        // The page is closed before MainActivity, reversing the order in which they were started.
        if (pageCtl != null) pageCtl.close();
        main.close();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private WXSDKInstance open(String name, Map<String, Object> message) {
        WXPageActivity.openPage(main.get(), name, message);
        // MainActivity is paused and stopped as it would be when the page covers it.
        main.pause().stop();
        pageCtl = Robolectric.buildActivity(WXPageActivity.class, next()).setup();
        ShadowLooper.idleMainLooper();
        // The application's instance is read only after the page is set up, because the tests use
        // it as the page's own instance.
        return page = app.wxsdkInstance;
    }

    private Object call(String method, Object... args) {
        // Any call first opens myFeedback when no page exists, so tests that only need a page can
        // call a job directly.
        if (page == null) open("myFeedback", null);
        WXSDKEngine.callModuleMethod(page, "myModule", method, args);
        ShadowLooper.idleMainLooper();
        // Jobs that never answer "cb" leave this null, so their tests check other effects instead.
        return page.callbackResults.get("cb");
    }

    private Object reply(String method, String key) {
        // The single argument "cb" is the callback id, and the answer is expected to be a map read
        // by key.
        return ((Map) call(method, "cb")).get(key);
    }

    private void login() {
        UserInfo user = new UserInfo();
        user.access_token = "t1";
        app.saveUserInfo(user);
    }

    private static String text(View page) {
        return ((TextView) page).getText().toString();
    }

    @Test
    public void tabsShowTheirPagesAndRefreshOnLoginAndLogout() {
        // Tab positions 0, 1 and 2 of MainActivity's fragment list must show the home, order and
        // me scripts in that order.
        String[] urls = {MyConstants.HOME_JS_URL, MyConstants.ORDER_JS_URL, MyConstants.ME_JS_URL};
        for (int i = 0; i < 3; i++) {
            WeexFragment tab = (WeexFragment) main.get().getSupportFragmentManager().getFragments().get(i);
            assertEquals(urls[i], text(tab.root.getChildAt(0)));
            WXSDKInstance before = tab.mWXSDKInstance;
            // Tab 1 gets a login event and tabs 0 and 2 get a logout event, so both kinds of event
            // are seen to rebuild a tab.
            EventBus.getDefault().post(i == 1 ? new LoginSuccessEvent() : new LogoutEvent());
            ShadowLooper.idleMainLooper();
            // A new instance must replace the old one, and the root must keep exactly one child,
            // so the old view is removed rather than stacked.
            assertNotSame(before, tab.mWXSDKInstance);
            assertEquals(1, tab.root.getChildCount());
            assertEquals(urls[i], text(tab.root.getChildAt(0)));
            // Only the home tab's instance becomes the application's current instance.
            if (i == 0) assertSame(tab.mWXSDKInstance, app.wxsdkInstance);
        }
    }

    @Test
    public void openPageShowsThePageWithItsMessage() {
        HashMap<String, Object> message = new HashMap<>();
        message.put("order_id", "88");
        open("myFeedback", message);
        View view = pageCtl.get().container.getChildAt(0);
        // The page name becomes the script path dist/js/<name>.js.
        assertEquals("http:/dist/js/myFeedback.js", text(view));
        // The message map reaches the page as JSON in its initial data.
        assertTrue(page.initData.contains("\"order_id\":\"88\""));
        assertEquals("resume", page.state);
    }

    @Test
    public void pageSizeFollowsTheWindow() {
        open("myFeedback", null);
        Rect frame = new Rect();
        pageCtl.get().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View view = pageCtl.get().container.getChildAt(0);
        assertEquals(frame.width(), view.getLayoutParams().width);
        assertEquals(frame.height(), view.getLayoutParams().height);
    }

    @Test
    public void loginSavesTheUserRestartsMainAndClosesThePage() {
        open("registeOrLogin", null);
        // A valid login must echo the parsed object to the callback, save the user, and restart
        // MainActivity with FLAG_ACTIVITY_CLEAR_TASK. It must also fire loginSuccess and finish
        // the page.
        call("globalEventWithParamObj", "{\"access_token\":\"t9\",\"cust_id\":\"7\"}", "cb");
        assertEquals("t9", ((Map) page.callbackResults.get("cb")).get("access_token"));
        assertEquals("7", app.getUserInfo().cust_id);
        Intent restart = next();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flag is tested by masking, since other flags may be set as well.
        assertNotEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNotNull(page.globalEvents.get("loginSuccess"));
        assertTrue(pageCtl.get().isFinishing());
    }

    @Test
    public void malformedLoginChangesNothing() {
        open("registeOrLogin", null);
        // Truncated JSON must leave everything as it was: no login, no callback, no started
        // activity, and the page stays open.
        call("globalEventWithParamObj", "{access_token:", "cb");
        assertFalse(app.isLogin());
        assertNull(page.callbackResults.get("cb"));
        assertNull(next());
        assertFalse(pageCtl.get().isFinishing());
    }

    private void resetLogoutGuard() throws Exception {
        // mLogOutTime is static, so an earlier test's logout would block this one until the value
        // is reset to 0.
        Field time = MyMoudle.class.getDeclaredField("mLogOutTime");
        time.setAccessible(true);
        time.setLong(null, 0);
    }

    @Test
    public void logoutLogsTheUserOut() throws Exception {
        resetLogoutGuard();
        login();
        call("logout");
        assertFalse(app.isLogin());
        // After logging out, the login page is opened by its script path.
        assertEquals("http:/dist/js/registeOrLogin.js", next().getDataString());
    }

    @Test
    public void logoutRunsAtMostOnceInFiveSeconds() throws Exception {
        resetLogoutGuard();
        login();
        call("logout");
        login();
        // The second logout comes right after the first and is ignored, so the second login
        // survives.
        call("logout");
        assertTrue(app.isLogin());
    }

    @Test
    public void signatureCarriesTheTokenAndKeepsTheCallback() {
        login();
        assertEquals("t1", reply("generateSignature", "access_token"));
        // The key must decode from Base64 to at least 16 bytes.
        assertTrue(Base64.decode((String) reply("generateSignature", "signature_key"), 0).length >= 16);
        // Invoking the kept callback again must still reach the page, so the callback outlives its
        // first answer.
        app.signCallback.invoke("again");
        assertEquals("again", page.callbackResults.get("cb"));
    }

    @Test
    public void signatureWithoutLoginHasAnEmptyToken() {
        // Without a login the token is an empty string, yet a key is still produced.
        assertEquals("", reply("generateSignature", "access_token"));
        assertNotNull(reply("generateSignature", "signature_key"));
    }

    @Test
    public void loginPageQueriesAndLanguage() {
        // No login page is open at this point, so the check answers false.
        assertEquals(false, reply("houseToLoginActivityExist", "houseToLoginActivityExist"));
        assertEquals("zh", reply("languageCallback", "local"));
        call("houseToLogin");
        assertEquals("http:/dist/js/registeOrLogin.js", next().getDataString());
    }

    @Test
    public void progressViewShowsAndHides() {
        call("showProgressView", "{}");
        assertTrue(pageCtl.get().progressDialog.isShowing());
        call("hideProgressView", "{}");
        assertFalse(pageCtl.get().progressDialog.isShowing());
    }

    @Test
    public void mainActivitySwitchesToTheTabAsked() {
        ViewPager pager = main.get().findViewById(R.id.viewPager);
        // Both jobs start MainActivity with the index. MainActivity already exists, so the intent
        // is delivered through newIntent, which must switch the pager.
        call("toMainActivity", "{\"index\":2}");
        main.newIntent(next());
        assertEquals(2, pager.getCurrentItem());
        call("toRootControllerWithIndex", "{\"index\":1}");
        main.newIntent(next());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void callOpensTheDialer() {
        call("call", "4008001234");
        Intent dial = next();
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void installedAppsAreReported() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Only QQ's package is installed, so every other check must answer false.
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertEquals(true, reply("isQQInstalled", "installed"));
        assertEquals(false, reply("isWechatInstalled", "installed"));
        assertEquals(false, reply("isWeiboInstalled", "installed"));
        assertEquals(false, reply("isUhomesInstalled", "installed"));
    }

    @Test
    public void openAppPassesTheOtherAppsCodeToThePage() {
        call("openApp", "cb");
        // openApp starts the other app through its URL scheme, and its sign-in code comes back
        // later as a broadcast.
        assertTrue(next().getDataString().startsWith("uhouzzapp://com.norbeza.app/sign?appid=42"));
        app.sendBroadcast(new Intent("com.norbeza.app.sign").putExtra("code", "c1"));
        ShadowLooper.idleMainLooper();
        // The code from the broadcast must reach the page as the oauthLoginNotice global event.
        assertEquals("c1", page.globalEvents.get("oauthLoginNotice").get("code"));
    }

    @Test
    public void checkVersionRepliesTheVersionName() {
        // Robolectric's package info for this app is edited so the reply can be checked as "v"
        // plus the version name.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.1";
        assertEquals("v2.0.1", reply("checkVersion", "andr_version"));
    }

    @Test
    public void analyticsEventIsRecorded() {
        call("annylizeDataWithParams", "{\"event_name\":\"JJ_00099\"}");
        // The event is stored in the STATISTICS_LIST preference, so finding its name there shows
        // it was recorded.
        assertTrue(SPUtils.getInstance().getString("STATISTICS_LIST").contains("JJ_00099"));
    }

    @Test
    public void activityResultReachesTheShareApi() {
        // This call is made only so that a page gets opened; the reply is not read.
        call("languageCallback", "cb");
        pageCtl.get().onActivityResult(7, 0, null);
        boolean seen = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMShareAPI")) {
            // The forwarding shows only through log entries under the UMShareAPI tag, so any entry
            // starting with onActivityResult counts.
            seen |= item.msg.startsWith("onActivityResult");
        }
        assertTrue(seen);
    }

    @Test
    public void closingThePageReleasesTheReceiver() {
        call("openApp", "cb");
        // The controller is cleared so end() does not close the page twice.
        pageCtl.close();
        pageCtl = null;
        app.sendBroadcast(new Intent("com.norbeza.app.sign").putExtra("code", "c2"));
        ShadowLooper.idleMainLooper();
        // Once the page is closed, a sign broadcast must no longer reach it, so the page must
        // unregister its receiver when it closes.
        assertNull(page.globalEvents.get("oauthLoginNotice"));
    }

    @Test
    public void unreadChatCountReachesThePage() {
        LCChatKit.getInstance().open("c9", null, null);
        // The chat client is opened as user c9 and the looper idled, so the unread count is ready
        // when the page asks for it.
        ShadowLooper.idleMainLooper();
        call("refreshIMUnreadCount");
        assertEquals(0, page.globalEvents.get(ChatUtils.UNREAD_EVENT).get("num"));
    }
}
