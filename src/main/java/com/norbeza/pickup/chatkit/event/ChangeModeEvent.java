package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.event.IEvent;

/**
 * 写入和说话状态变化 Event
 */
public class ChangeModeEvent implements IEvent {
}
