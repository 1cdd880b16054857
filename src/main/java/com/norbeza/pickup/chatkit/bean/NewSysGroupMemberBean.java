/*
 * A plain holder of a member's id, nickname and avatar.
 */
package com.norbeza.pickup.chatkit.bean;

public class NewSysGroupMemberBean {
    public String id;
    public String nickname;
    public String avatar;
}
