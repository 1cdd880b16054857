/*
 * Holds one analytics event: name, id, start and end timestamps and user, plus a nested record of
 * event parameters and one describing the device. Every value is a string, and fields are public
 * for direct assignment or serialization.
 */
package com.norbeza.pickup.bean;

public class ClickNum {

    public String event_name;
    public String event_id;
    public String ts;
    public String ts_end;
    public String user_id;
    public EventDataEntity event_data;
    public DeviceInfoEntity device_info;

    public static class EventDataEntity {

        /**
         * ad_id and ads_type start as empty strings, so unlike the other fields they are not null
         * before being set.
         */
        public String ad_id = "";
        public String house_id;
        public String video_id;
        public String service_index;
        public String ads_type = "";
        public String banner_id;
        public String go_id;
        public String adId;
        public String country_id;
        public String hid;
        public String service_id;
        public String share_text;
        public String qid;

    }

    public static class DeviceInfoEntity {

        public String os_ver;
        public String resolution;
        public String device_id;
        public String app_ver;
        public String network_type;
        public String os_lang;
        public String lat;
        public String lng;
        public String carrier;
        public String device_type;

    }
}
