/*
 * Static helpers for chat messages: a recall request that is gated by message age and handed off
 * through EventBus, a clipboard copy, and reading sender profile fields (nickname, id, avatar,
 * identity_formated) out of message attrs. getUserInfoFromMsg and updateUserInfor test the same
 * six message types in the same order. The first passes attrs to getUserInfor, which builds a
 * user; the second passes them through cacheSenderInfor to cacheUserInfor, which stores one in
 * LCIMProfileCache. Both paths accept a profile only when avatar, id and nickname are all
 * non-empty. isNomalMessageType sets hint messages apart from the other five types.
 */
package com.norbeza.pickup.chatkit.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.norbeza.pickup.R;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.event.SendRecallMessageEvent;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.message.AVIMPickupCardMessage;
import com.norbeza.pickup.chatkit.message.AVIMReplyCardMessage;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class MessageUtils {



    public static void recall(AVIMMessage msg, Context context) {
        // Age of the message in milliseconds. A timestamp ahead of the device clock gives a
        // negative value, which always passes the check below.
        long msgTime = System.currentTimeMillis() - msg.getTimestamp();
        // 超过两分钟的消息不允许撤回
        long timeLong = 1000 * 60 * 2;
        // The comparison is strict, so a message exactly 120,000 ms old can still be recalled. One
        // sent 150,000 ms ago only gets the timeout toast.
        if (msgTime > timeLong) {
            ToastUtils.showShort(context.getString(R.string.recall_time_out_hint));
            return;
        }
        // The recall itself is not done here: a SendRecallMessageEvent is posted on the default
        // EventBus for whatever subscriber handles it.
        EventBus.getDefault().post(new SendRecallMessageEvent(msg));
    }


    /**
     * The given text is used as both the clip label and its content. No toast is shown, unlike
     * SpannableStringUtil.copy.
     */
    public static void copy(String metion, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(metion, metion);
        cmb.setPrimaryClip(clipData);
    }




    /**
     * Never returns null. A message outside the six types, null attrs or incomplete profile fields
     * all yield a freshly created LCChatKitUser with nothing set.
     */
    public static LCChatKitUser getUserInfoFromMsg(AVIMMessage msg) {
        LCChatKitUser user = new LCChatKitUser();
        // The branches are identical apart from the cast. A new message type has to be added here,
        // or its sender comes back empty.
        if (msg instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);

            }
        } else if (msg instanceof AVIMImageMessage) {
            AVIMImageMessage textMessage = (AVIMImageMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);
            }
        } else if (msg instanceof AVIMAudioMessage) {
            AVIMAudioMessage textMessage = (AVIMAudioMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);

            }
        } else if (msg instanceof AVIMPickupCardMessage) {
            AVIMPickupCardMessage textMessage = (AVIMPickupCardMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);

            }
        } else if (msg instanceof AVIMHintMessage) {
            AVIMHintMessage textMessage = (AVIMHintMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);

            }
        } else if (msg instanceof AVIMReplyCardMessage) {
            AVIMReplyCardMessage textMessage = (AVIMReplyCardMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                user = getUserInfor(attrs);

            }
        }
        return user;
    }




    /**
     * 从map里面提取当前消息的用户信息
     *
     * @param attrs
     * @return
     */
    public static LCChatKitUser getUserInfor(Map<String, Object> attrs) {
        // The user stays unfilled unless the check below passes.
        LCChatKitUser user = new LCChatKitUser();
        String nickname = "";
        // Each value is cast to String, so a non-String value under a known key throws
        // ClassCastException. A key mapped to null leaves null, which the emptiness check treats
        // like an empty string.
        if (attrs.containsKey("nickname")) {
            nickname = (String) attrs.get("nickname");
        }
        String id = "";
        if (attrs.containsKey("id")) {
            id = (String) attrs.get("id");
        }
        String avatar = "";
        if (attrs.containsKey("avatar")) {
            avatar = (String) attrs.get("avatar");
        }
        String identity_formated = "";
        if (attrs.containsKey("identity_formated")) {
            identity_formated = (String) attrs.get("identity_formated");
        }
        // identity_formated is optional and is copied even when empty. Example: attrs holding only
        // id and nickname, without avatar, give back an unfilled user.
        if (!StringUtils.isEmpty(avatar) && !StringUtils.isEmpty(id) && !StringUtils.isEmpty(nickname)) {
            user.setAvatarUrl(avatar);
            user.setName(nickname);
            user.setUserId(id);
            user.setIdentity_formated(identity_formated);
        }
        return user;
    }


    /**
     * 从map里面提取当前消息的用户信息, 作为数据源缓存,方便本地拉取
     *
     * @param msg
     */
    public static void updateUserInfor(AVIMTypedMessage msg) {
        // Checks the same six types as getUserInfoFromMsg. Other types and null attrs cache
        // nothing.
        if (msg instanceof AVIMTextMessage) {
            AVIMTextMessage textMessage = (AVIMTextMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {
                cacheSenderInfor(msg, attrs);
            }
        } else if (msg instanceof AVIMImageMessage) {
            AVIMImageMessage textMessage = (AVIMImageMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {

                cacheSenderInfor(msg, attrs);

            }
        } else if (msg instanceof AVIMAudioMessage) {
            AVIMAudioMessage textMessage = (AVIMAudioMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {
                cacheSenderInfor(msg, attrs);
            }
        } else if (msg instanceof AVIMPickupCardMessage) {
            AVIMPickupCardMessage textMessage = (AVIMPickupCardMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {
                cacheSenderInfor(msg, attrs);
            }
        } else if (msg instanceof AVIMHintMessage) {
            AVIMHintMessage textMessage = (AVIMHintMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {
                cacheSenderInfor(msg, attrs);
            }
        } else if (msg instanceof AVIMReplyCardMessage) {
            AVIMReplyCardMessage textMessage = (AVIMReplyCardMessage) msg;
            Map<String, Object> attrs = textMessage.getAttrs();
            if (attrs != null) {
                cacheSenderInfor(msg, attrs);
            }
        }
    }

    /**
     * 仅当消息中的用户id与消息发送者一致时才缓存用户信息
     */
    private static void cacheSenderInfor(AVIMTypedMessage msg, Map<String, Object> attrs) {
        // Guards the cache so that attrs naming a different id than the actual sender cannot
        // overwrite that other user's profile. A missing "id" key makes equals false.
        if (msg.getFrom() != null && msg.getFrom().equals(attrs.get("id"))) {
            cacheUserInfor(attrs);
        }
    }


    /**
     * Public and unguarded, so a direct call caches whatever profile the attrs carry, without the
     * sender check.
     */
    public static void cacheUserInfor(Map<String, Object> attrs) {


        String nickname = "";
        if (attrs.containsKey("nickname")) {
            nickname = (String) attrs.get("nickname");
        }
        String id = "";
        if (attrs.containsKey("id")) {
            id = (String) attrs.get("id");
        }
        String avatar = "";
        if (attrs.containsKey("avatar")) {
            avatar = (String) attrs.get("avatar");
        }
        String identity_formated = "";
        if (attrs.containsKey("identity_formated")) {
            identity_formated = (String) attrs.get("identity_formated");
        }
        // Same all-three rule as getUserInfor. An incomplete profile is dropped silently, and any
        // entry already cached stays.
        if (!StringUtils.isEmpty(avatar) && !StringUtils.isEmpty(id) && !StringUtils.isEmpty(nickname)) {
            LCChatKitUser user = new LCChatKitUser();
            user.setAvatarUrl(avatar);
            user.setName(nickname);
            user.setUserId(id);
            user.setIdentity_formated(identity_formated);

            LCIMProfileCache.getInstance().cacheUser(user);

        }
    }


    /**
     * 判断当前消息是否是正常通讯消息(非提示)
     *
     * @param msg
     * @return
     */
    public static boolean isNomalMessageType(AVIMMessage msg) {
        // Hint messages are the only listed type that returns false. Unlisted types and a null
        // message also fall through to false, since instanceof is false for null.
        if (msg instanceof AVIMTextMessage) {
            return true;
        } else if (msg instanceof AVIMImageMessage) {
            return true;
        } else if (msg instanceof AVIMAudioMessage) {
            return true;
        } else if (msg instanceof AVIMPickupCardMessage) {
            return true;
        } else if (msg instanceof AVIMHintMessage) {
            return false;
        } else if (msg instanceof AVIMReplyCardMessage) {
            return true;
        }
        return false;
    }


}
