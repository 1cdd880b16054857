package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.event.IEvent;

/**
 * 拒绝接受消息功能
 */
public class RefuseMsgEvent implements IEvent {
}
