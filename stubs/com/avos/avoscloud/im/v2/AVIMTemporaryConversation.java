package com.avos.avoscloud.im.v2;

/** Stand-in for LeanCloud's AVIMTemporaryConversation (not served by any registry): a conversation with an end time. */
public class AVIMTemporaryConversation extends AVIMConversation {
    AVIMTemporaryConversation(AVIMClient client, String conversationId) {
        super(client, conversationId);
    }

    public boolean isExpired() {
        Long expireAt = info.getLong("expireAt");
        return expireAt != null && expireAt < System.currentTimeMillis();
    }
}
