package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for LeanCloud's AVIMConversationEventHandler (not served by any registry): what an open
 * client hears of its conversations from the in-memory service, on the main looper.
 */
public abstract class AVIMConversationEventHandler {
    /** Another member replaced a message (a recall replaces it with a hint). */
    public void onMessageUpdated(AVIMClient client, AVIMConversation conversation, AVIMMessage message) {
    }

    /** The other members' delivery mark moved. */
    public void onLastDeliveredAtUpdated(AVIMClient client, AVIMConversation conversation) {
    }

    /** The other members' read mark moved. */
    public void onLastReadAtUpdated(AVIMClient client, AVIMConversation conversation) {
    }

    /** This client's unread count in the conversation changed. */
    public void onUnreadMessagesCountUpdated(AVIMClient client, AVIMConversation conversation) {
    }

    /** Another member changed the attributes given in attr. */
    public void onInfoChanged(AVIMClient client, AVIMConversation conversation, JSONObject attr, String operator) {
    }
}
