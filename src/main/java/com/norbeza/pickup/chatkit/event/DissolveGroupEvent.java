/*
 * Pairs an AVIMTextMessage with its AVIMConversation in two public, directly assigned fields.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class DissolveGroupEvent {
    public AVIMTextMessage message;
    public AVIMConversation conversation;
}
