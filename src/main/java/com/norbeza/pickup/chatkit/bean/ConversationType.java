package com.norbeza.pickup.chatkit.bean;

public enum ConversationType {
    Single(0), Group(1);

    public final int type;

    ConversationType(int type) {
        this.type = type;
    }

    /** Unknown values give Group, as typeOfConversation reports invalid conversations. */
    public static ConversationType fromInt(int type) {
        return type == Single.type ? Single : Group;
    }
}
