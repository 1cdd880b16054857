package com.norbeza.pickup.chatkit.bean;

/** An entry of the "users" (userid, username, userAvatar) or "members" (id, nickname, avatar) attribute. */
public class MemberBean {
    public String userid;
    public String username;
    public String userAvatar;
    public String identity_formated;
    public String id;
    public String nickname;
    public String avatar;
}
