package com.norbeza.pickup.chatkit.bean;

/** The "group" attribute of a conversation. */
public class GroupConversationBean {
    public String name;
    public String avatar;
}
