package com.norbeza.pickup.chatkit.utils;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.blankj.utilcode.util.LogUtils;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.cache.LCIMConversationItemCache;
import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

public class ChatUtils {
    /** Global event the script pages listen to for the unread chat count ("num"). */
    public static final String UNREAD_EVENT = "unReadMsgNum";

    /**
     * Adds the conversation (when given) to the cached ones, then tells the page the total.
     */
    public static void unreadMsgNum(AVIMConversation conversation, WXSDKInstance instance) {
        if (conversation != null) {
            LCIMConversationItemCache.getInstance().insertConversation(conversation.getConversationId());
        }
        unreadMsgNum(instance);
    }

    /**
     * Fires the total unread count of the cached conversations to the page; nothing without a
     * page or an open chat client.
     */
    public static void unreadMsgNum(WXSDKInstance instance) {
        AVIMClient client = LCChatKit.getInstance().getClient();
        if (instance == null || client == null) {
            return;
        }
        int num = 0;
        for (String id : LCIMConversationItemCache.getInstance().getConversationIds()) {
            num += client.getConversation(id).getUnreadMessagesCount();
        }
        LogUtils.v("未读消息数：" + num);
        Map<String, Object> params = new HashMap<>();
        params.put("num", num);
        instance.fireGlobalEventCallback(UNREAD_EVENT, params);
    }
}
