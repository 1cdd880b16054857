/*
 * Input-bar event that adds a recorded audio file path and its duration to the action code and tag
 * forwarded to the base class.
 */
package com.norbeza.pickup.chatkit.event;

/**
 * <p/>
 * <p>
 * InputBottomBar 录制语音Event
 */
public class LCIMInputBottomBarRecordEvent extends LCIMInputBottomBarEvent {
  public String audioPath;
  public int audioDuration;

  public LCIMInputBottomBarRecordEvent(int eventAction, String audioPath, int audioDuration, Object tag) {
    super(eventAction, tag);
    this.audioDuration = audioDuration;
    this.audioPath = audioPath;
  }
}
