package com.norbeza.pickup.chatkit.model;

public class ChatConstants {
    /** Intent extra holding the conversation id. */
    public static final String CONVERSATION_ID = "conversation_id";
    /** Chat client id of the signed-in user ("PICKUP_" + cust_id), set at chat login. */
    public static String clientId;
}
