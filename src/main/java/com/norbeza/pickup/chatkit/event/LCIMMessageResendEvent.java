/*
 * Wraps the AVIMMessage to resend in one public field.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * <p/>
 * <p>
 * 消息重发Event
 */
public class LCIMMessageResendEvent {
  public AVIMMessage message;
}
