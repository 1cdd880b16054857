/*
 * Describes a share request: a type plus message info with title, description, link, image URL,
 * path and an empty params object.
 */
package com.norbeza.pickup.bean;

public class ShareMessageBean {

    public MessageInfo message_info;
    public String type;

    public class MessageInfo {

        public String title;
        public String desc;
        public String link;
        public String imageUrl;
        public String path;
        public ParamsData params;

        public class ParamsData {

        }
    }
}
