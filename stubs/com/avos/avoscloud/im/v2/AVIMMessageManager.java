package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's AVIMMessageManager (not served by any registry): the message classes
 * known by type number, the handlers received messages go to (by the nearest registered class) and
 * the conversation event handler.
 */
public class AVIMMessageManager {
    private static final Map<Integer, Class<? extends AVIMTypedMessage>> TYPES = new HashMap<>();
    private static final Map<Class<?>, AVIMMessageHandler> HANDLERS = new HashMap<>();
    static volatile AVIMConversationEventHandler eventHandler;

    static {
        registerAVIMMessageType(AVIMTextMessage.class);
        registerAVIMMessageType(AVIMImageMessage.class);
        registerAVIMMessageType(AVIMAudioMessage.class);
    }

    public static synchronized void registerAVIMMessageType(Class<? extends AVIMTypedMessage> cls) {
        AVIMMessageType type = cls.getAnnotation(AVIMMessageType.class);
        if (type == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @AVIMMessageType");
        }
        TYPES.put(type.type(), cls);
    }

    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> cls, AVIMMessageHandler handler) {
        HANDLERS.put(cls, handler);
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        eventHandler = handler;
    }

    /** Builds the message of the registered class for the content's type; unknown types stay plain. */
    static synchronized AVIMMessage parse(String content) {
        Class<? extends AVIMTypedMessage> cls = TYPES.get(JSON.parseObject(content).getInteger("_lctype"));
        AVIMMessage message;
        try {
            message = cls == null ? new AVIMMessage() : cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            message = new AVIMMessage();
        }
        message.setContent(content);
        return message;
    }

    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        AVIMMessageHandler handler = null;
        synchronized (AVIMMessageManager.class) {
            for (Class<?> c = message.getClass(); handler == null && c != null; c = c.getSuperclass()) {
                handler = HANDLERS.get(c);
            }
        }
        if (handler != null) {
            handler.onMessage(message, conversation, client);
        }
    }
}
