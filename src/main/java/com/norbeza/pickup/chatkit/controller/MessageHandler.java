/*
 * Handles each incoming chat message for the signed-in client. It skips messages with no message
 * or conversation, messages for a client that ConversationEventHandler.isMine rejects, and
 * messages sent by this client's own id. For the rest it updates the sender's details, adds the
 * conversation to the conversation cache and posts two EventBus events: one carrying the message
 * and one carrying the conversation, for screens that show messages or unread counts. A system
 * notification follows unless the conversation is muted.
 */
package com.norbeza.pickup.chatkit.controller;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.blankj.utilcode.util.LogUtils;
import com.norbeza.pickup.chatkit.activity.AVChatActivity;
import com.norbeza.pickup.chatkit.cache.LCIMConversationItemCache;
import com.norbeza.pickup.chatkit.event.ImTypeMessageResendEvent;
import com.norbeza.pickup.chatkit.event.UnReadMsgEvent;
import com.norbeza.pickup.chatkit.utils.ConversationUtils;
import com.norbeza.pickup.chatkit.utils.MessageUtils;
import com.norbeza.pickup.chatkit.utils.NotificationUtils;
import com.norbeza.pickup.chatkit.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 接收消息: messages other members send to the signed-in user's client.
 */
public class MessageHandler extends AVIMTypedMessageHandler<AVIMTypedMessage> {
    private final Context context;

    public MessageHandler(Context context) {
        // Only the application context is kept, so the handler holds no activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onMessage(AVIMTypedMessage message, AVIMConversation conversation, AVIMClient client) {
        if (message == null || conversation == null || !ConversationEventHandler.isMine(client)
                || client.getClientId().equals(message.getFrom())) {
            return;
        }
        LogUtils.v("收到消息：" + message.getContent());
        MessageUtils.updateUserInfor(message);
        LCIMConversationItemCache.getInstance().insertConversation(conversation.getConversationId());
        ImTypeMessageResendEvent event = new ImTypeMessageResendEvent();
        event.message = message;
        EventBus.getDefault().post(event);
        UnReadMsgEvent unReadMsgEvent = new UnReadMsgEvent();
        unReadMsgEvent.conversation = conversation;
        EventBus.getDefault().post(unReadMsgEvent);
        // Muting only suppresses the notification; the cache update and both events above still
        // happen.
        if (!ConversationUtils.isMutedCoversation(conversation)) {
            // NotificationUtils adds FLAG_ACTIVITY_NEW_TASK to this intent, which is needed
            // because the context here is the application context.
            Intent intent = new Intent(context, AVChatActivity.class);
            String title = ConversationUtils.infoOfGroupConversation(conversation, 1);
            NotificationUtils.showNotification(context, title,
                    Utils.getMessageeShorthand(context, message, 0, null, false).toString(), intent);
        }
    }
}
