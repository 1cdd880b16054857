/*
 * Registers message type 1, whose text travels in the _lctext field beside the attrs inherited
 * from AVIMAttrsMessage.
 */
package com.norbeza.pickup.chatkit.message;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;

/**
 * 提示消息 (recall, group join): text and attrs.
 */
@AVIMMessageType(type = 1)
public class AVIMHintMessage extends AVIMAttrsMessage {
    @AVIMMessageField(name = "_lctext")
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
