/*
 * Holds an order ID and its content text, both assigned directly.
 */
package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.event.IEvent;

public class SendOrderMsgEvent implements IEvent {
    public String orderId;
    public String content;
}
