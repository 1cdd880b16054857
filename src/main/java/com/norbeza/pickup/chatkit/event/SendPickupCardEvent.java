/*
 * Five public strings describing a card: scene, title, time, subtitle and link.
 */
package com.norbeza.pickup.chatkit.event;

import com.norbeza.pickup.event.IEvent;

public class SendPickupCardEvent implements IEvent {
    public String scene;
    public String title;
    public String time;
    public String subTitle;
    public String link;

}
