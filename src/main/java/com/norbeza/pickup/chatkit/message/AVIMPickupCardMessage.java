package com.norbeza.pickup.chatkit.message;

import com.avos.avoscloud.im.v2.AVIMMessageType;

/**
 * 接送机卡片消息: title, subTitle, time, link and scene in attrs.
 */
@AVIMMessageType(type = 2)
public class AVIMPickupCardMessage extends AVIMAttrsMessage {
}
