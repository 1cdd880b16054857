/*
 * Names an event and carries its data, here only a country id.
 */
package com.norbeza.pickup.bean;

public class StaticsEvent {

    public String event_name;
    public EventData event_data;

    public class EventData {
        public String country_id;
    }
}
