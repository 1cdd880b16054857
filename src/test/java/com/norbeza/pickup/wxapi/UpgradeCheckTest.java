/*
 * Checks that starting MainActivity leaves Bugly's Beta set up with the app's own upgrade dialog
 * layout and automatic checks turned off. It also checks that the checkVersion job answers its
 * callback and shows a custom toast saying the app is already up to date.
 */
package com.norbeza.pickup.wxapi;

import com.norbeza.pickup.PickupApplication;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.MainActivity;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bugly's upgrade check: set up by the application, run by MainActivity, answered by checkVersion. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckTest {
    @Test
    public void startAndCheckVersion() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // These Beta settings are static fields, so they can be read once setup has run.
        assertEquals(R.layout.upgrade_dialog, Beta.upgradeDialogLayoutId);
        assertFalse(Beta.autoCheckUpgrade);
        WXSDKInstance page = PickupApplication.getInstance().wxsdkInstance;
        WXSDKEngine.callModuleMethod(page, "myModule", "checkVersion", "cb");
        ShadowLooper.idleMainLooper();
        assertTrue(page.callbackResults.containsKey("cb"));
        // The toast is a custom one whose text sits in the view with id android.R.id.message.
        assertTrue(ShadowToast.showedCustomToast("已经是最新版本", android.R.id.message));
    }
}
