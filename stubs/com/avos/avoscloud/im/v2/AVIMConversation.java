package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessageUpdatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LeanCloud's AVIMConversation (not served by any registry): one client's view of a
 * conversation of the in-memory ChatServer. Name, members and attributes are a local copy
 * (fetchInfoInBackground re-reads it, updateInfoInBackground sends the changed attributes);
 * unread count and read/delivery marks are read from the service.
 */
public class AVIMConversation {
    final AVIMClient client;
    final String conversationId;
    JSONObject info = new JSONObject();
    final JSONObject changedAttributes = new JSONObject();

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return info.getString("name");
    }

    public List<String> getMembers() {
        JSONArray members = info.getJSONArray("m");
        return members == null ? new ArrayList<String>() : members.toJavaList(String.class);
    }

    public Object getAttribute(String key) {
        JSONObject attr = info.getJSONObject("attr");
        return attr == null ? null : attr.get(key);
    }

    public synchronized void setAttribute(String key, Object value) {
        Object json = JSON.toJSON(value);
        JSONObject attr = info.getJSONObject("attr");
        if (attr == null) {
            info.put("attr", attr = new JSONObject());
        }
        attr.put(key, json);
        changedAttributes.put(key, json);
    }

    /** A field of the conversation itself ("name", "m" members, "attr", "mu" muted members, ...). */
    public Object get(String key) {
        return info.get(key);
    }

    public boolean isTemporary() {
        return info.getBooleanValue("temp");
    }

    public boolean isTransient() {
        return info.getBooleanValue("tr");
    }

    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        ChatServer.fetchInfo(this, callback);
    }

    public void updateInfoInBackground(AVIMConversationCallback callback) {
        ChatServer.updateInfo(this, callback);
    }

    /** The latest 20 messages, oldest first. */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(20, callback);
    }

    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        ChatServer.queryMessages(this, Long.MAX_VALUE, limit, callback);
    }

    /** The limit messages sent before the given one (its id and timestamp), oldest first. */
    public void queryMessages(String messageId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
        ChatServer.queryMessages(this, timestamp, limit, callback);
    }

    public void sendMessage(AVIMMessage message, AVIMMessageOption option, AVIMConversationCallback callback) {
        ChatServer.send(this, message, callback);
    }

    public void updateMessage(AVIMMessage oldMessage, AVIMMessage newMessage, AVIMMessageUpdatedCallback callback) {
        ChatServer.updateMessage(this, oldMessage, newMessage, callback);
    }

    public void read() {
        ChatServer.read(this);
    }

    public int getUnreadMessagesCount() {
        return ChatServer.unreadCount(this);
    }

    /** When the other members last read the conversation (ms; 0 when never). */
    public long getLastReadAt() {
        return ChatServer.mark(this, true);
    }

    /** When the conversation's messages last reached the other members' clients (ms; 0 when never). */
    public long getLastDeliveredAt() {
        return ChatServer.mark(this, false);
    }
}
