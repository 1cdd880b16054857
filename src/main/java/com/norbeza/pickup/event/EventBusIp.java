package com.norbeza.pickup.event;

public interface EventBusIp {

    /**
     * 在发布事件的线程中处理
     * @param event 事件
     */
    void onEvent(IEvent event);


    /**
     * 强制在子线程中处理
     * @param event 事件
     */
    void onEventBackgroundThread(IEvent event);

    /**
     * 订阅时 明确就是在主线程中处理
     * @param event 事件
     */
    void onEventMainThread(IEvent event);

    /**
     * 异步处理事件
     * @param event 事件
     */
    void onEventAsync(IEvent event);
}
