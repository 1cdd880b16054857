/*
 * Adds no state: its constructor just forwards the action code and tag to LCIMInputBottomBarEvent.
 */
package com.norbeza.pickup.chatkit.event;

/**
 * <p/>
 * <p>
 * InputBottomBar LocationButton点击Event
 */
public class InputBottomBarLocationClickEvent extends LCIMInputBottomBarEvent {
  public InputBottomBarLocationClickEvent(int inputBottomBarEventAction, Object tag) {
    super(inputBottomBarEventAction, tag);
  }
}
