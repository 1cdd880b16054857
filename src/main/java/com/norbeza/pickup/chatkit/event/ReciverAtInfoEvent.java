/*
 * Carries a single atId string in a public field, null until assigned.
 */
package com.norbeza.pickup.chatkit.event;

public class ReciverAtInfoEvent {
    public String atId;
}
