/*
 * Weex-backed profile tab that renders MyConstants.ME_JS_URL into fragment_weex and reloads the
 * page on login or logout; unlike the home and order tabs it ignores unread-message events and
 * does nothing extra on resume.
 */
package com.norbeza.pickup.fragment;

import com.taobao.weex.IWXRenderListener;
import com.norbeza.pickup.MyConstants;
import com.norbeza.pickup.R;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.event.LoginSuccessEvent;
import com.norbeza.pickup.event.LogoutEvent;
import com.norbeza.pickup.weexbase.WeexFragment;

public class MineFragment extends WeexFragment implements IWXRenderListener, EventBusIp {
    @Override
    public String getJsUrl() {
        return MyConstants.ME_JS_URL;
    }

    @Override
    public void onEventMainThread(IEvent event) {
        if (event instanceof LoginSuccessEvent) {
            reFreshPage();
        } else if (event instanceof LogoutEvent) {
            reFreshPage();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }
}
