package com.avos.avoscloud.im.v2;

/** Stand-in for LeanCloud's AVIMTypedMessageHandler (not served by any registry): hears typed messages only. */
public abstract class AVIMTypedMessageHandler<T extends AVIMTypedMessage> extends AVIMMessageHandler {
    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        if (message instanceof AVIMTypedMessage) {
            onMessage((T) message, conversation, client);
        }
    }

    public void onMessage(T message, AVIMConversation conversation, AVIMClient client) {
    }
}
