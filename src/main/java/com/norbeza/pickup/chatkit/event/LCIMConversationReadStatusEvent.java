/*
 * Names the affected conversation by its ID string, set directly.
 */
package com.norbeza.pickup.chatkit.event;

/**
 * <p/>
 * <p>
 * Conversation已读，未读变化Event
 */
public class LCIMConversationReadStatusEvent {
  public String conversationId;
}
