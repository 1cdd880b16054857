/*
 * Carries a single connection flag fixed at construction, true when connected.
 */
package com.norbeza.pickup.chatkit.event;

/**
 * <p/>
 * <p>
 * 网络状态改变Event
 */
public class LCIMConnectionChangeEvent {
  public boolean isConnect;

  public LCIMConnectionChangeEvent(boolean isConnect) {
    this.isConnect = isConnect;
  }
}
