package com.norbeza.pickup.chatkit.controller;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.event.ImTypeMessageEvent;
import com.norbeza.pickup.chatkit.event.RecallMessageEvent;
import com.norbeza.pickup.chatkit.event.RefuseMsgEvent;
import com.norbeza.pickup.chatkit.event.UnReadMsgEvent;

import de.greenrobot.event.EventBus;

/**
 * 会话事件: what the signed-in user's client hears of its conversations, posted as events.
 */
public class ConversationEventHandler extends AVIMConversationEventHandler {
    private static final ConversationEventHandler INSTANCE = new ConversationEventHandler();

    public static ConversationEventHandler getInstance() {
        return INSTANCE;
    }

    /** Whether the client is the signed-in user's; other clients of this JVM are not handled. */
    static boolean isMine(AVIMClient client) {
        String clientId = LCChatKit.getInstance().getCurrentUserId();
        return clientId != null && clientId.equals(client.getClientId());
    }

    /** A recall arrives as an update that replaces the message with a hint. */
    @Override
    public void onMessageUpdated(AVIMClient client, AVIMConversation conversation, AVIMMessage message) {
        if (isMine(client)) {
            EventBus.getDefault().post(new RecallMessageEvent(message));
        }
    }

    @Override
    public void onLastDeliveredAtUpdated(AVIMClient client, AVIMConversation conversation) {
        postMarks(client, conversation);
    }

    @Override
    public void onLastReadAtUpdated(AVIMClient client, AVIMConversation conversation) {
        postMarks(client, conversation);
    }

    private void postMarks(AVIMClient client, AVIMConversation conversation) {
        if (isMine(client)) {
            ImTypeMessageEvent event = new ImTypeMessageEvent();
            event.conversation = conversation;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public void onUnreadMessagesCountUpdated(AVIMClient client, AVIMConversation conversation) {
        if (isMine(client)) {
            UnReadMsgEvent event = new UnReadMsgEvent();
            event.conversation = conversation;
            EventBus.getDefault().post(event);
        }
    }

    /** E.g. refusedUserID changed: the chat re-reads whether it may send. */
    @Override
    public void onInfoChanged(AVIMClient client, AVIMConversation conversation, JSONObject attr, String operator) {
        if (isMine(client)) {
            EventBus.getDefault().post(new RefuseMsgEvent());
        }
    }
}
