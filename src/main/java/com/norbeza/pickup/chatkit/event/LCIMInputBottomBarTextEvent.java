/*
 * Input-bar event carrying text to send; orderId is not set by the constructor and stays null
 * unless assigned afterward.
 */
package com.norbeza.pickup.chatkit.event;

/**
 * <p/>
 * <p>
 * InputBottomBar 输入文本Event
 */
public class LCIMInputBottomBarTextEvent extends LCIMInputBottomBarEvent {
  public String sendContent;
  public String orderId;

  public LCIMInputBottomBarTextEvent(int eventAction, String sendContent, Object tag) {
    super(eventAction, tag);
    this.sendContent = sendContent;
  }
}
