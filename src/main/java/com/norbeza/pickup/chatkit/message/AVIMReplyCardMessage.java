package com.norbeza.pickup.chatkit.message;

import com.avos.avoscloud.im.v2.AVIMMessageType;

/**
 * 回复卡片消息: title in attrs.
 */
@AVIMMessageType(type = 3)
public class AVIMReplyCardMessage extends AVIMAttrsMessage {
}
