package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessageUpdatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for LeanCloud's chat server (not served by any registry, not reachable here): one
 * in-memory service shared by every AVIMClient in the JVM. It keeps conversations (name, members,
 * attributes, unread count and read/delivery marks per member) and their messages; a sent message
 * is stored, marked sent and handed to the other members' open clients through the handler
 * registered with AVIMMessageManager; reads, message updates and attribute changes reach the other
 * members' conversation event handler. Callbacks and notices run later on the main looper.
 */
public final class ChatServer {
    private static final class Conv {
        final String id = newId();
        final JSONObject info = new JSONObject();
        final List<Rec> messages = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Map<String, Long> readAt = new HashMap<>();
        final Map<String, Long> deliveredAt = new HashMap<>();
    }

    private static final class Rec {
        String id;
        String from;
        String content;
        long timestamp;
        List<String> mentions;
    }

    private interface Note {
        void tell(AVIMConversationEventHandler handler, AVIMClient client, AVIMConversation conversation);
    }

    /**
     * Conversations and their messages exist only in this static map, kept in the order they were
     * created, so they are gone when the process ends or reset runs, unlike LeanCloud's service,
     * which keeps them on its servers.
     */
    private static final Map<String, Conv> CONVERSATIONS = new LinkedHashMap<>();
    private static final Map<String, AVIMClient> OPEN = new HashMap<>();
    private static final Note UNREAD = (h, cl, cv) -> h.onUnreadMessagesCountUpdated(cl, cv);
    private static long lastTimestamp;

    private ChatServer() {
    }

    /** Returns the new conversation's id. */
    public static synchronized String createConversation(String name, List<String> members, Map<String, Object> attributes) {
        Conv c = new Conv();
        c.info.put("name", name);
        c.info.put("m", new JSONArray(new ArrayList<Object>(members)));
        c.info.put("attr", attributes == null ? new JSONObject() : JSON.toJSON(attributes));
        CONVERSATIONS.put(c.id, c);
        return c.id;
    }

    /** The members, or null for an unknown conversation. */
    public static synchronized List<String> getMembers(String conversationId) {
        Conv c = CONVERSATIONS.get(conversationId);
        return c == null ? null : members(c);
    }

    /** Drops all conversations, messages and clients. */
    public static synchronized void reset() {
        CONVERSATIONS.clear();
        OPEN.clear();
        synchronized (AVIMClient.INSTANCES) {
            AVIMClient.INSTANCES.clear();
        }
    }

    /** Messages that came while the client was away reach it now; it hears its unread counts. */
    static synchronized void open(AVIMClient client) {
        String me = client.getClientId();
        OPEN.put(me, client);
        for (Conv c : CONVERSATIONS.values()) {
            if (members(c).contains(me) && unread(c, me) > 0) {
                c.deliveredAt.put(me, last(c));
                notifyOthers(c, me, (h, cl, cv) -> h.onLastDeliveredAtUpdated(cl, cv));
                notify(c, me, UNREAD);
            }
        }
    }

    static synchronized void close(AVIMClient client) {
        if (OPEN.get(client.getClientId()) == client) {
            OPEN.remove(client.getClientId());
        }
    }

    static synchronized void fill(AVIMConversation cv) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        if (c != null) {
            cv.info = copy(c.info);
        }
    }

    static synchronized void fetchInfo(AVIMConversation cv, AVIMConversationCallback callback) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        if (c != null) {
            cv.info = copy(c.info);
        }
        AVCallback.post(callback, null, c == null ? new AVIMException(404, "conversation not found") : null);
    }

    static synchronized void updateInfo(AVIMConversation cv, AVIMConversationCallback callback) {
        final Conv c = CONVERSATIONS.get(cv.conversationId);
        final String me = cv.client.getClientId();
        AVIMException e = check(c, cv.client);
        if (e != null) {
            AVCallback.post(callback, null, e);
            return;
        }
        final JSONObject changed;
        synchronized (cv) {
            changed = copy(cv.changedAttributes);
            cv.changedAttributes.clear();
        }
        c.info.getJSONObject("attr").putAll(changed);
        cv.info = copy(c.info);
        AVCallback.post(callback, null, null);
        if (!changed.isEmpty()) {
            notifyOthers(c, me, (h, cl, ocv) -> h.onInfoChanged(cl, ocv, copy(changed), me));
        }
    }

    static synchronized void send(AVIMConversation cv, AVIMMessage m, AVIMConversationCallback callback) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        String me = cv.client.getClientId();
        m.conversationId = cv.conversationId;
        m.from = me;
        AVIMException e = check(c, cv.client);
        if (e != null) {
            m.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
            if (m.timestamp == 0) {
                m.timestamp = System.currentTimeMillis();
            }
            AVCallback.post(callback, null, e);
            return;
        }
        Rec r = new Rec();
        r.id = newId();
        r.from = me;
        r.content = m.getContent();
        r.timestamp = lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        r.mentions = m.mentionList == null ? null : new ArrayList<>(m.mentionList);
        c.messages.add(r);
        m.messageId = r.id;
        m.timestamp = r.timestamp;
        m.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
        AVCallback.post(callback, null, null);
        boolean delivered = false;
        for (String member : members(c)) {
            if (member.equals(me)) {
                continue;
            }
            c.unread.put(member, unread(c, member) + 1);
            final AVIMClient other = OPEN.get(member);
            if (other != null) {
                delivered = true;
                c.deliveredAt.put(member, r.timestamp);
                final AVIMMessage copy = decode(c, r);
                final AVIMConversation ocv = other.getConversation(c.id);
                later(() -> AVIMMessageManager.dispatch(copy, ocv, other));
                notify(c, member, UNREAD);
            }
        }
        if (delivered) {
            notify(c, me, (h, cl, ocv) -> h.onLastDeliveredAtUpdated(cl, ocv));
        }
    }

    /** Only the sender may replace a message; the other members hear the new one. */
    static synchronized void updateMessage(AVIMConversation cv, AVIMMessage old, AVIMMessage m, AVIMMessageUpdatedCallback callback) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        String me = cv.client.getClientId();
        AVIMException e = check(c, cv.client);
        Rec r = null;
        if (e == null) {
            for (Rec x : c.messages) {
                if (x.id.equals(old.getMessageId())) {
                    r = x;
                }
            }
            if (r == null) {
                e = new AVIMException(404, "message not found");
            } else if (!r.from.equals(me)) {
                e = new AVIMException(403, "only the sender can change a message");
            }
        }
        if (e != null) {
            AVCallback.post(callback, null, e);
            return;
        }
        r.content = m.getContent();
        m.messageId = r.id;
        m.conversationId = c.id;
        m.from = r.from;
        m.timestamp = r.timestamp;
        m.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
        AVCallback.post(callback, m, null);
        for (String member : members(c)) {
            if (!member.equals(me)) {
                final AVIMMessage copy = decode(c, r);
                notify(c, member, (h, cl, ocv) -> h.onMessageUpdated(cl, ocv, copy));
            }
        }
    }

    /** The last limit messages sent before the given time, oldest first. */
    static synchronized void queryMessages(AVIMConversation cv, long before, int limit, AVIMMessagesQueryCallback callback) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        AVIMException e = check(c, cv.client);
        if (e != null) {
            AVCallback.post(callback, null, e);
            return;
        }
        int end = 0;
        while (end < c.messages.size() && c.messages.get(end).timestamp < before) {
            end++;
        }
        List<AVIMMessage> list = new ArrayList<>();
        for (int i = Math.max(0, end - limit); i < end; i++) {
            list.add(decode(c, c.messages.get(i)));
        }
        AVCallback.post(callback, list, null);
    }

    /** Clears the reader's unread count and moves its read mark to the last message. */
    static synchronized void read(AVIMConversation cv) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        String me = cv.client.getClientId();
        if (check(c, cv.client) != null) {
            return;
        }
        long last = last(c);
        int unread = unread(c, me);
        c.unread.put(me, 0);
        c.deliveredAt.put(me, Math.max(last, c.deliveredAt.getOrDefault(me, 0L)));
        if (c.readAt.getOrDefault(me, 0L) < last) {
            c.readAt.put(me, last);
            notifyOthers(c, me, (h, cl, ocv) -> h.onLastReadAtUpdated(cl, ocv));
        }
        if (unread > 0) {
            notify(c, me, UNREAD);
        }
    }

    static synchronized int unreadCount(AVIMConversation cv) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        return c == null ? 0 : unread(c, cv.client.getClientId());
    }

    /** The latest read (or delivery) mark of the members other than this client. */
    static synchronized long mark(AVIMConversation cv, boolean read) {
        Conv c = CONVERSATIONS.get(cv.conversationId);
        long mark = 0;
        if (c != null) {
            for (String member : members(c)) {
                if (!member.equals(cv.client.getClientId())) {
                    mark = Math.max(mark, (read ? c.readAt : c.deliveredAt).getOrDefault(member, 0L));
                }
            }
        }
        return mark;
    }

    /** The client's conversations, the one with the latest message first. */
    static synchronized void findConversations(AVIMClient client, int limit, AVIMConversationQueryCallback callback) {
        if (OPEN.get(client.getClientId()) != client) {
            AVCallback.post(callback, null, new AVIMException(401, "client not open"));
            return;
        }
        List<Conv> mine = new ArrayList<>();
        for (Conv c : CONVERSATIONS.values()) {
            if (members(c).contains(client.getClientId())) {
                mine.add(c);
            }
        }
        Collections.sort(mine, (a, b) -> Long.compare(last(b), last(a)));
        List<AVIMConversation> list = new ArrayList<>();
        for (Conv c : mine.subList(0, Math.min(limit, mine.size()))) {
            AVIMConversation cv = client.getConversation(c.id);
            cv.info = copy(c.info);
            list.add(cv);
        }
        AVCallback.post(callback, list, null);
    }

    private static AVIMException check(Conv c, AVIMClient client) {
        if (c == null) {
            return new AVIMException(404, "conversation not found");
        } else if (OPEN.get(client.getClientId()) != client) {
            return new AVIMException(401, "client not open");
        } else if (!members(c).contains(client.getClientId())) {
            return new AVIMException(403, "not a member of the conversation");
        }
        return null;
    }

    private static AVIMMessage decode(Conv c, Rec r) {
        AVIMMessage m = AVIMMessageManager.parse(r.content);
        m.messageId = r.id;
        m.conversationId = c.id;
        m.from = r.from;
        m.timestamp = r.timestamp;
        m.mentionList = r.mentions;
        m.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
        return m;
    }

    private static void notify(Conv c, String member, final Note note) {
        final AVIMClient client = OPEN.get(member);
        if (client != null) {
            final AVIMConversation cv = client.getConversation(c.id);
            later(() -> {
                AVIMConversationEventHandler handler = AVIMMessageManager.eventHandler;
                if (handler != null) {
                    note.tell(handler, client, cv);
                }
            });
        }
    }

    private static void notifyOthers(Conv c, String me, Note note) {
        for (String member : members(c)) {
            if (!member.equals(me)) {
                notify(c, member, note);
            }
        }
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static List<String> members(Conv c) {
        return c.info.getJSONArray("m").toJavaList(String.class);
    }

    private static int unread(Conv c, String member) {
        return c.unread.getOrDefault(member, 0);
    }

    private static long last(Conv c) {
        return c.messages.isEmpty() ? 0 : c.messages.get(c.messages.size() - 1).timestamp;
    }

    private static JSONObject copy(JSONObject json) {
        return JSON.parseObject(JSON.toJSONString(json));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
