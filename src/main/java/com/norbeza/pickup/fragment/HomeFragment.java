/*
 * Weex-backed home tab: WeexFragment renders the page at MyConstants.HOME_JS_URL into the
 * fragment_weex layout. The page is reloaded on login or logout events, and unread chat counts are
 * pushed into the Weex instance both on resume and whenever an unread-message event arrives.
 */
package com.norbeza.pickup.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.IWXRenderListener;
import com.norbeza.pickup.MyConstants;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.event.UnReadMsgEvent;
import com.norbeza.pickup.chatkit.utils.ChatUtils;
import com.norbeza.pickup.event.EventBusIp;
import com.norbeza.pickup.event.IEvent;
import com.norbeza.pickup.event.LoginSuccessEvent;
import com.norbeza.pickup.event.LogoutEvent;
import com.norbeza.pickup.weexbase.WeexFragment;

public class HomeFragment extends WeexFragment implements IWXRenderListener, EventBusIp {
    private View view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getJsUrl() {
        return MyConstants.HOME_JS_URL;
    }

    @Override
    public void onEventMainThread(IEvent event) {
        // Login and logout take the same path, reloading the whole Weex page.
        if (event instanceof LoginSuccessEvent) {
            reFreshPage();
        } else if (event instanceof LogoutEvent) {
            reFreshPage();
        }else if(event instanceof UnReadMsgEvent){
            // An unread-message event hands its conversation to ChatUtils together with the Weex
            // instance; onResume uses the overload that takes no conversation.
            UnReadMsgEvent unReadMsgEvent = (UnReadMsgEvent) event;
            ChatUtils.unreadMsgNum(unReadMsgEvent.conversation,mWXSDKInstance);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatUtils.unreadMsgNum(mWXSDKInstance);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_weex;
    }
}
