/*
 * Wraps one AVIMMessage in a public field, null until assigned.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * <p/>
 * <p>
 * 自定义重发消息类型
 */
public class ImTypeMessageResendEvent {
    public AVIMMessage message;
}
