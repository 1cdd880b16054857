/*
 * Plain holder describing a chat to open, with order and link details.
 */
package com.norbeza.pickup.bean;

public class GotoChatBean {
    public String scene;

    public String time;
    public String title;
    public String order_id;
    public String subTitle;
    public String link;
    public String username;
}
