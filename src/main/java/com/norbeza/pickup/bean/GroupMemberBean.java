package com.norbeza.pickup.bean;

/** A member picked for an @ mention: the inserted text and the member's id. */
public class GroupMemberBean {
    public String memberName;
    public String memberId;

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
}
