/*
 * Binds one chat message into a row inflated from chat_item_layout, either for the other side
 * (left) or for the user (right), a choice fixed when the holder is built. bindData sets the time,
 * the sender's name and avatar, shows at most one content view chosen by message type, and for the
 * user's own messages shows progress, a failed icon or read state. A tap on the voice view plays
 * it through the shared AudioHelper, a tap on the failed icon posts a resend event, and a long
 * press offers copy and recall. All listeners read the message field when they fire, so they act
 * on the last bound message.
 */
package com.norbeza.pickup.chatkit.holder;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.blankj.utilcode.util.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.event.LCIMMessageResendEvent;
import com.norbeza.pickup.chatkit.message.AVIMPickupCardMessage;
import com.norbeza.pickup.chatkit.message.AVIMReplyCardMessage;
import com.norbeza.pickup.chatkit.utils.AudioHelper;
import com.norbeza.pickup.chatkit.utils.MessageUtils;
import com.norbeza.pickup.chatkit.utils.PhotoUtils;
import com.norbeza.pickup.chatkit.utils.SpannableStringUtil;
import com.norbeza.pickup.chatkit.utils.Utils;
import com.norbeza.pickup.dialog.MultiChoiceDialog;
import com.norbeza.pickup.utils.ImageloaderUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A text, picture, voice or card message with its sender's name and avatar and its time; mine
 * (right) also show sending, failed (tap resends) and read state.
 */
public class ChatItemHolder extends CommonViewHolder implements View.OnLongClickListener {
    /**
     * Fixed at construction because the constructor rearranges the layout for the right side; one
     * holder never changes side.
     */
    private final boolean isLeft;
    /**
     * Both are read by bindData, so they must be set before it runs for the row to show the right
     * name visibility and read state.
     */
    public boolean showName;
    public long lastReadAt;
    /**
     * Replaced on every bindData; the click, long-click and cache callbacks compare with or read
     * this field.
     */
    private AVIMMessage message;
    private final TextView time, name, text, audio, cardTitle, cardSubTitle, cardTime, readStatus;
    private final ImageView avatar, image, error;
    private final View progress, card;

    public ChatItemHolder(Context context, ViewGroup root, boolean isLeft) {
        super(context, root, R.layout.chat_item_layout);
        this.isLeft = isLeft;
        time = (TextView) itemView.findViewById(R.id.chat_time);
        name = (TextView) itemView.findViewById(R.id.chat_name);
        text = (TextView) itemView.findViewById(R.id.chat_text);
        audio = (TextView) itemView.findViewById(R.id.chat_audio);
        card = itemView.findViewById(R.id.chat_card);
        cardTitle = (TextView) itemView.findViewById(R.id.chat_card_title);
        cardSubTitle = (TextView) itemView.findViewById(R.id.chat_card_subtitle);
        cardTime = (TextView) itemView.findViewById(R.id.chat_card_time);
        readStatus = (TextView) itemView.findViewById(R.id.chat_read_status);
        avatar = (ImageView) itemView.findViewById(R.id.chat_avatar);
        image = (ImageView) itemView.findViewById(R.id.chat_image);
        error = (ImageView) itemView.findViewById(R.id.chat_error);
        progress = itemView.findViewById(R.id.chat_progress);
        // Removing and re-adding the avatar moves it to the end of the row, so on the right side
        // it follows the content; both containers are then aligned to the end.
        if (!isLeft) {
            LinearLayout row = (LinearLayout) itemView.findViewById(R.id.chat_row);
            row.removeView(avatar);
            row.addView(avatar);
            row.setGravity(Gravity.END);
            ((LinearLayout) itemView.findViewById(R.id.chat_column)).setGravity(Gravity.END);
        }
        // Lets clickable spans in the message text respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());
        text.setOnLongClickListener(this);
        itemView.findViewById(R.id.chat_content).setOnLongClickListener(this);
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The audio view is visible only for voice messages, so this cast only runs on
                // one; the local file is used while it still exists, otherwise the remote address.
                AVIMAudioMessage audioMessage = (AVIMAudioMessage) message;
                String path = audioMessage.getLocalFilePath();
                AudioHelper.getInstance().play(path != null && new File(path).exists() ? path : audioMessage.getFileUrl());
            }
        });
        error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error icon shows only on the user's failed messages, so the event carries
                // such a message for the listener to send again.
                LCIMMessageResendEvent event = new LCIMMessageResendEvent();
                event.message = message;
                EventBus.getDefault().post(event);
            }
        });
    }

    @Override
    public void bindData(Object o) {
        message = (AVIMMessage) o;
        // Captures this binding; if the row is rebound before the cached profile arrives, message
        // no longer equals bound and the late result is dropped instead of showing another sender
        // on the reused row.
        final AVIMMessage bound = message;
        time.setText(Utils.millisecsToDateStringAtChatFragment(message.getTimestamp()));
        LCChatKitUser user = MessageUtils.getUserInfoFromMsg(message);
        name.setVisibility(showName ? View.VISIBLE : View.GONE);
        // With a user id the name and avatar are set at once; otherwise they are looked up in the
        // profile cache by the sender id and set from its callback.
        if (!TextUtils.isEmpty(user.getUserId())) {
            name.setText(user.getName());
            ImageLoader.getInstance().displayImage(user.getAvatarUrl(), avatar, ImageloaderUtil.options_head);
        } else {
            LCIMProfileCache.getInstance().getCachedUser(message.getFrom(), new AVCallback<LCChatKitUser>() {
                @Override
                protected void internalDone0(LCChatKitUser cached, AVException e) {
                    if (bound == message) {
                        name.setText(cached.getName());
                        ImageLoader.getInstance().displayImage(cached.getAvatarUrl(), avatar, ImageloaderUtil.options_head);
                    }
                }
            });
        }
        // Rows are reused, so every content view is hidden first and then at most one is shown; a
        // message of any other type shows none.
        text.setVisibility(View.GONE);
        image.setVisibility(View.GONE);
        audio.setVisibility(View.GONE);
        card.setVisibility(View.GONE);
        if (message instanceof AVIMTextMessage) {
            text.setVisibility(View.VISIBLE);
            String content = ((AVIMTextMessage) message).getText();
            // A null text is treated as empty before the phone-number spans are added.
            text.setText(SpannableStringUtil.filterNumber(itemView.getContext(), new SpannableStringBuilder(content == null ? "" : content)));
        } else if (message instanceof AVIMImageMessage) {
            image.setVisibility(View.VISIBLE);
            AVIMImageMessage imageMessage = (AVIMImageMessage) message;
            PhotoUtils.displayImageCacheElseNetwork(image, imageMessage.getLocalFilePath(), imageMessage.getFileUrl());
        } else if (message instanceof AVIMAudioMessage) {
            audio.setVisibility(View.VISIBLE);
        } else if (message instanceof AVIMPickupCardMessage) {
            // Pickup cards show title, subtitle and time; reply cards below show only the title.
            showCard(((AVIMPickupCardMessage) message).getAttrs(), true);
        } else if (message instanceof AVIMReplyCardMessage) {
            showCard(((AVIMReplyCardMessage) message).getAttrs(), false);
        }
        AVIMMessage.AVIMMessageStatus status = message.getMessageStatus();
        // Only right-side rows show a state, and each status turns on at most one of progress,
        // error and read state; any other status shows none of them.
        progress.setVisibility(!isLeft && status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending ? View.VISIBLE : View.GONE);
        error.setVisibility(!isLeft && status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed ? View.VISIBLE : View.GONE);
        readStatus.setVisibility(!isLeft && status == AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent ? View.VISIBLE : View.GONE);
        // A message counts as read when its timestamp is at or before lastReadAt, e.g. with
        // lastReadAt 1000, timestamps 900 and 1000 read and 1001 unread.
        readStatus.setText(message.getTimestamp() <= lastReadAt ? R.string.chat_read : R.string.chat_unread);
    }

    private void showCard(Map<String, Object> attrs, boolean pickup) {
        card.setVisibility(View.VISIBLE);
        // With null attrs the title is set to empty text.
        cardTitle.setText(attrs == null ? "" : String.valueOf(attrs.get("title")));
        cardSubTitle.setVisibility(pickup ? View.VISIBLE : View.GONE);
        cardTime.setVisibility(pickup ? View.VISIBLE : View.GONE);
        if (pickup && attrs != null) {
            cardSubTitle.setText(String.valueOf(attrs.get("subTitle")));
            cardTime.setText(String.valueOf(attrs.get("time")));
        }
    }

    /**
     * Copy for a text, recall for one of mine.
     */
    @Override
    public boolean onLongClick(View v) {
        // The cast below requires the holder to have been built with an Activity context, since
        // itemView was inflated from it.
        final Context context = itemView.getContext();
        // actions holds string ids in the same order as labels, so the index the dialog reports
        // maps back to its action; e.g. the user's own text gives [copy, recall], and index 1
        // recalls.
        final List<Integer> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (message instanceof AVIMTextMessage) {
            actions.add(R.string.copy);
            labels.add(context.getString(R.string.copy));
        }
        if (!isLeft) {
            actions.add(R.string.chat_recall);
            labels.add(context.getString(R.string.chat_recall));
        }
        // Returning false leaves the long press unhandled, as for a received picture, which has no
        // actions.
        if (actions.isEmpty()) {
            return false;
        }
        new MultiChoiceDialog((Activity) context, labels.toArray(new String[0]), new MultiChoiceDialog.OnClickListener() {
            @Override
            public void onclick(int index) {
                // Comparing the Integer with an int unboxes it, so the ids compare by value.
                if (actions.get(index) == R.string.copy) {
                    MessageUtils.copy(((AVIMTextMessage) message).getText(), context);
                    ToastUtils.showShort(R.string.copy_success);
                } else {
                    // Recall is the only other action, and it is offered only on right-side rows.
                    MessageUtils.recall(message, context);
                }
            }
        }).show();
        return true;
    }
}
