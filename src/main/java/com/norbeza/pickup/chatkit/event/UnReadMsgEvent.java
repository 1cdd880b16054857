/*
 * Carries one AVIMConversation for unread-count updates, null until assigned.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.norbeza.pickup.event.IEvent;

/**
 * 未读消息数
 */
public class UnReadMsgEvent implements IEvent {
    public AVIMConversation conversation;
}
