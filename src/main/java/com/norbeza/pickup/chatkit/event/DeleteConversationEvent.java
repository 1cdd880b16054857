/*
 * Event object that carries one AVIMConversation, assigned directly to its public field.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.norbeza.pickup.event.IEvent;

/**
 * <p>
 * 删除Conversation Event
 */
public class DeleteConversationEvent implements IEvent {
  public AVIMConversation conversation;
}
