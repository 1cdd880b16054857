/*
 * Field-less marker event; HomeFragment, MineFragment and OrderFragment reload their Weex page on
 * it.
 */
package com.norbeza.pickup.event;

/**
 * 登录成功事件
 */

public class LoginSuccessEvent implements IEvent {

    public LoginSuccessEvent() {
    }
}
