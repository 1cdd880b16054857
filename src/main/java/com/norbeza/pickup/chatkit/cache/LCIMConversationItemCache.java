package com.norbeza.pickup.chatkit.cache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ids of the signed-in user's conversations: filled at chat login, added to when a message is
 * sent or received.
 */
public class LCIMConversationItemCache {
    private static final LCIMConversationItemCache INSTANCE = new LCIMConversationItemCache();
    private final Set<String> conversationIds = new LinkedHashSet<>();

    public static LCIMConversationItemCache getInstance() {
        return INSTANCE;
    }

    public synchronized void insertConversation(String conversationId) {
        if (conversationId != null) {
            conversationIds.add(conversationId);
        }
    }

    public synchronized void cleanup() {
        conversationIds.clear();
    }

    public synchronized List<String> getConversationIds() {
        return new ArrayList<>(conversationIds);
    }
}
