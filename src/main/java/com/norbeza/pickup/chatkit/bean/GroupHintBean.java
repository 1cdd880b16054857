package com.norbeza.pickup.chatkit.bean;

/** An entry of a hint message's "createdGroupMessage" list. */
public class GroupHintBean {
    private String cust_id;
    private String username;

    public String getCust_id() {
        return cust_id;
    }

    public String getUsername() {
        return username;
    }
}
