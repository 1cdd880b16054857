package com.norbeza.pickup.event;

/**
 * 定义一个通用事件
 */

public interface IEvent {
}
