/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.event.IEvent;

public class SelfRecallMessageEvent implements IEvent {
}
