/*
 * Holds the AVIMMessage behind a clicked location item in a public field.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * <p/>
 * <p>
 * Location消息Item点击Event
 */
public class LocationItemClickEvent {
  public AVIMMessage message;
}
