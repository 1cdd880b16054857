/*
 * Carries one GroupMemberBean plus a list of them; both public fields have no constructor logic.
 */
package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.bean.GroupMemberBean;
import com.norbeza.pickup.event.IEvent;

import java.util.List;

public class GroupAtMemeberEvent implements IEvent {

    public GroupMemberBean bean;
    public List<GroupMemberBean> groupMemberBeanList;
}
