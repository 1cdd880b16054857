/*
 * Wraps one AVIMMessage given to the constructor, also exposed as a public field.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;

public class SendRecallMessageEvent {

    public AVIMMessage message;

    public SendRecallMessageEvent(AVIMMessage message) {
        this.message = message;
    }
}
