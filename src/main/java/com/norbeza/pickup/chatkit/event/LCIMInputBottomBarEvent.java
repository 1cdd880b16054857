package com.norbeza.pickup.chatkit.event;

/**
 * InputBottomBar 点击Event. AVChatFragment reads 0 as picture and 1 as camera; text and record
 * events use their own actions so they are not taken for those.
 */
public class LCIMInputBottomBarEvent {
    public static final int INPUTBOTTOMBAR_IMAGE_ACTION = 0;
    public static final int INPUTBOTTOMBAR_CAMERA_ACTION = 1;
    public static final int INPUTBOTTOMBAR_SEND_TEXT_ACTION = 4;
    public static final int INPUTBOTTOMBAR_SEND_AUDIO_ACTION = 5;
    public int eventAction;
    public Object tag;

    public LCIMInputBottomBarEvent(int eventAction, Object tag) {
        this.eventAction = eventAction;
        this.tag = tag;
    }
}
