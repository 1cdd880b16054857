package com.norbeza.pickup.chatkit.message;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

/**
 * 接送机卡片消息: title, subTitle, time, link and scene in attrs.
 */
@AVIMMessageType(type = 2)
public class AVIMPickupCardMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcattrs")
    private Map<String, Object> attrs;

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
