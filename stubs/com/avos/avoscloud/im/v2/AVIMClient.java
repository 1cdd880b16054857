package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's AVIMClient (not served by any registry): one client per client id in
 * the JVM, opened on and closed with the in-memory ChatServer; keeps its conversation objects.
 */
public class AVIMClient {
    static final Map<String, AVIMClient> INSTANCES = new HashMap<>();
    static boolean autoOpen = true;
    static boolean messageQueryCacheEnabled = true;
    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static AVIMClient getInstance(String clientId) {
        return getInstance(clientId, null);
    }

    /** The tag signs a client out on other devices; this JVM holds one client per id, so none. */
    public static AVIMClient getInstance(String clientId, String tag) {
        synchronized (INSTANCES) {
            AVIMClient client = INSTANCES.get(clientId);
            if (client == null) {
                INSTANCES.put(clientId, client = new AVIMClient(clientId));
            }
            return client;
        }
    }

    /** Reopening after a lost link: the in-process service never drops the link. */
    public static void setAutoOpen(boolean enabled) {
        autoOpen = enabled;
    }

    /** Queries answer from the in-process service itself, which is the cache. */
    public static void setMessageQueryCacheEnable(boolean enabled) {
        messageQueryCacheEnabled = enabled;
    }

    public String getClientId() {
        return clientId;
    }

    public void open(AVIMClientCallback callback) {
        ChatServer.open(this);
        AVCallback.post(callback, this, null);
    }

    public void close(AVIMClientCallback callback) {
        ChatServer.close(this);
        AVCallback.post(callback, this, null);
    }

    /** The conversation object of this client, filled from the service when it knows the id. */
    public AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation;
        synchronized (conversations) {
            conversation = conversations.get(conversationId);
            if (conversation != null) {
                return conversation;
            }
            conversation = conversationId != null && conversationId.startsWith("_tmp:")
                    ? new AVIMTemporaryConversation(this, conversationId) : new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        ChatServer.fill(conversation);
        return conversation;
    }

    public AVIMConversationsQuery getConversationsQuery() {
        return new AVIMConversationsQuery(this);
    }
}
