package com.avos.avoscloud.im.v2;

/** Stand-in for LeanCloud's AVIMMessageHandler (not served by any registry): hears messages other members send. */
public abstract class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
