package com.norbeza.pickup.chatkit.message;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * The app's own message types: the content is carried in attrs.
 */
public abstract class AVIMAttrsMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcattrs")
    private Map<String, Object> attrs;

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
