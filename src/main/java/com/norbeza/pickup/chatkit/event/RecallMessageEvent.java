/*
 * Wraps one AVIMMessage, supplied at construction and still reassignable through the public field.
 */
package com.norbeza.pickup.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.norbeza.pickup.event.IEvent;

public class RecallMessageEvent implements IEvent {

    public AVIMMessage message;

    public RecallMessageEvent(AVIMMessage message) {
        this.message = message;
    }
}
