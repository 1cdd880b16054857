/*
 * Carries one user ID string in a public field, null until assigned.
 */
package com.norbeza.pickup.chatkit.event;

public class LeftChatItemClickEvent {
    public String userId;
}
