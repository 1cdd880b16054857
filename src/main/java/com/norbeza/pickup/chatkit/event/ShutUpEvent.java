/*
 * Marker event with no fields and no IEvent interface.
 */
package com.norbeza.pickup.chatkit.event;

public class ShutUpEvent {
}
