package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

/** Stand-in for LeanCloud's AVIMConversationsQuery (not served by any registry): the client's conversations, latest first. */
public class AVIMConversationsQuery {
    private final AVIMClient client;
    private int limit = 10;

    AVIMConversationsQuery(AVIMClient client) {
        this.client = client;
    }

    /** Conversations come with their last message's time filled in from the service anyway. */
    public void setWithLastMessagesRefreshed(boolean refreshed) {
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void findInBackground(AVIMConversationQueryCallback callback) {
        ChatServer.findConversations(client, limit, callback);
    }
}
