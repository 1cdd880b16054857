/*
 * Drives MainActivity through Robolectric. Each test starts logged out because the @Before method
 * clears stored preferences and the in-memory user; login stores a user only for the tests that
 * call it. Tab clicks are checked against the pager's current item and the tabs' selected state.
 * startedPage inspects the activities the app asked to start.
 */
package com.norbeza.pickup.activity;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;

import com.blankj.utilcode.util.SPUtils;
import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.bean.UserInfo;
import com.norbeza.pickup.weexbase.WXPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from its manifest: the launcher activity with its three tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void logout() {
        SPUtils.getInstance().clear();
        PickupApplication.getInstance().mUserInfo = null;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the tabs exist
        // before a test clicks them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void login() {
        UserInfo user = new UserInfo();
        user.cust_id = "7";
        user.access_token = "token-7";
        PickupApplication.getInstance().saveUserInfo(user);
    }

    private static Intent startedPage(MainActivity activity) {
        Intent intent;
        // Each getNextStartedActivity call removes that intent from the queue. Intents before the
        // first weex page are therefore discarded, and a later call sees only later starts.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(WXPageActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void withoutLoginOrderAndMineTabsOpenLoginPage() {
        MainActivity activity = start();
        activity.tabOrderLayout.performClick();
        // While logged out the pager stays on index 0, and the login page is opened instead.
        assertEquals(0, activity.viewPager.getCurrentItem());
        Intent next = startedPage(activity);
        assertEquals("http:/dist/js/registeOrLogin.js", next.getDataString());
        activity.tabMine.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.tabHomeLayout.isSelected());
    }

    @Test
    public void withLoginTabsSwitch() {
        login();
        MainActivity activity = start();
        activity.tabOrderLayout.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertTrue(activity.tabOrderLayout.isSelected());
        assertFalse(activity.tabHomeLayout.isSelected());
        activity.tabMine.performClick();
        assertEquals(2, activity.viewPager.getCurrentItem());
        // Nothing had drained the queue before this call, so null means no tab click so far
        // started any weex page.
        assertNull(startedPage(activity));
        activity.tabHomeLayout.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());
    }

    @Test
    public void intentWithCurrentPositionJumpsToTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // newIntent delivers the extra to the already running activity; position 2 selects the
        // third tab, Mine.
        controller.newIntent(new Intent().putExtra("currentposition", 2));
        assertEquals(2, controller.get().viewPager.getCurrentItem());
        assertTrue(controller.get().tabMine.isSelected());
    }

    @Test
    public void secondBackPressExits() {
        MainActivity activity = start();
        // The two presses are sent back to back, with no clock advance in between.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartAsksForPermissions() {
        MainActivity activity = start();
        // getLastRequestedPermission records the request but never answers it, so no grant arrives
        // and isAllPermission stays false.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertFalse(PickupApplication.getInstance().isAllPermission);
    }
}
