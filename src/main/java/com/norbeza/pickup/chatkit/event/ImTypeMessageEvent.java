/*
 * Carries an AVIMTypedMessage and the AVIMConversation it belongs to; both public fields stay null
 * until assigned.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.norbeza.pickup.event.IEvent;

/**
 * <p/>
 * <p>
 * 自定义消息类型Event
 */
public class ImTypeMessageEvent implements IEvent {
  public AVIMTypedMessage message;
  public AVIMConversation conversation;
}
