package com.norbeza.pickup.chatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.norbeza.pickup.chatkit.holder.ChatItemHintHolder;
import com.norbeza.pickup.chatkit.holder.ChatItemHolder;
import com.norbeza.pickup.chatkit.holder.CommonViewHolder;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.model.ChatConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of the open conversation, oldest first: hints as one line, the rest as rows left
 * (others) or right (mine).
 */
public class MultipleItemAdapter extends RecyclerView.Adapter<CommonViewHolder> {
    private static final int HINT_LEFT = 0, HINT_RIGHT = 1, ITEM_LEFT = 2, ITEM_RIGHT = 3;
    private final Context context;
    private final List<AVIMMessage> messageList = new ArrayList<>();
    private boolean showUserName;
    private long lastReadAt;

    public MultipleItemAdapter(Context context) {
        this.context = context;
    }

    public static boolean fromMe(AVIMTypedMessage msg) {
        return isMine(msg);
    }

    private static boolean isMine(AVIMMessage msg) {
        return msg.getFrom() != null && msg.getFrom().equals(ChatConstants.clientId);
    }

    public void setMessageList(List<AVIMMessage> messages) {
        messageList.clear();
        if (messages != null) {
            messageList.addAll(messages);
        }
    }

    /** Older messages go above the shown ones. */
    public void addMessageList(List<AVIMMessage> messages) {
        messageList.addAll(0, messages);
    }

    /** A message already in the list (a resent one, or a fetched copy with its id) is not added twice. */
    public void addMessage(AVIMMessage message) {
        if (!messageList.contains(message) && indexOf(message.getMessageId()) < 0) {
            messageList.add(message);
        }
    }

    /** The position of the message with this id; -1 when none has it or the id is null. */
    private int indexOf(String messageId) {
        for (int i = 0; messageId != null && i < messageList.size(); i++) {
            if (messageId.equals(messageList.get(i).getMessageId())) {
                return i;
            }
        }
        return -1;
    }

    public AVIMMessage getFirstMessage() {
        return messageList.isEmpty() ? null : messageList.get(0);
    }

    /** Replaces the message with the same id (a recall) and redraws it. */
    public void updateMessage(AVIMMessage message) {
        int i = indexOf(message.getMessageId());
        if (i >= 0) {
            messageList.set(i, message);
            notifyItemChanged(i);
        }
    }

    /** Mine up to lastReadAt show as read. */
    public void setDeliveredAndReadMark(long lastDeliveredAt, long lastReadAt) {
        this.lastReadAt = lastReadAt;
    }

    public void showUserName(boolean isShow) {
        showUserName = isShow;
    }

    public void resetRecycledViewPoolSize(RecyclerView recyclerView) {
        for (int type = HINT_LEFT; type <= ITEM_RIGHT; type++) {
            recyclerView.getRecycledViewPool().setMaxRecycledViews(type, 25);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AVIMMessage message = messageList.get(position);
        boolean mine = isMine(message);
        if (message instanceof AVIMHintMessage) {
            return mine ? HINT_RIGHT : HINT_LEFT;
        }
        return mine ? ITEM_RIGHT : ITEM_LEFT;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HINT_LEFT || viewType == HINT_RIGHT) {
            return new ChatItemHintHolder(context, parent, viewType == HINT_LEFT, (Activity) context);
        }
        return new ChatItemHolder(context, parent, viewType == ITEM_LEFT);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        if (holder instanceof ChatItemHolder) {
            ((ChatItemHolder) holder).showName = showUserName;
            ((ChatItemHolder) holder).lastReadAt = lastReadAt;
        }
        holder.bindData(messageList.get(position));
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }
}
