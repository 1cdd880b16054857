/*
 * Field-less marker event; the same three Weex fragments reload their page when it is posted.
 */
package com.norbeza.pickup.event;

public class LogoutEvent implements IEvent{
    /*用户退出登录*/
    public LogoutEvent() {
    }

}
