/*
 * Static helpers that read and change the custom attributes of an instant-messaging conversation
 * for the chat UI. These are id lists for blocking ("refusedUserID"), per-member deletion ("d_m")
 * and muting ("mu"), plus a "type" value and JSON member arrays under "users" or "members". Each
 * list attribute is turned into a string and parsed with Gson as a list of ids; a parse failure is
 * printed and treated like an empty list, except in the mute check. Most readers first pass
 * isValidConversation and otherwise fall back to empty strings or defaults. Name and avatar
 * lookups store each other member they see in LCIMProfileCache, and the callback-based lookups
 * take their answers from that cache.
 */
package com.norbeza.pickup.chatkit.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.bean.ConversationType;
import com.norbeza.pickup.chatkit.bean.GroupConversationBean;
import com.norbeza.pickup.chatkit.bean.MemberBean;
import com.norbeza.pickup.chatkit.bean.NewSysGroupMemberBean;
import com.norbeza.pickup.chatkit.cache.LCIMProfileCache;
import com.norbeza.pickup.chatkit.model.ChatConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ConversationUtils {

    /**
     * 获取当前登录用户是否屏蔽某用户
     */
    public static boolean isBlockOther(AVIMConversation conversation) {
        // otherID comes from getConversationPeerId, which yields "" unless the conversation has
        // exactly two members.
        String otherID = ConversationUtils.getConversationPeerId(conversation);
        Object mObj = conversation.getAttribute("refusedUserID");
        if (mObj == null) {
            return false;
        }
        List<String> ids = null;
        try {
            // The attribute's string form must parse as a JSON array of strings; on a parse error
            // ids stays null and the method answers false.
            ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ObjectUtils.isEmpty(ids)) {
            return false;
        }
        // True when the peer's id is in the list, e.g. refusedUserID ["p"] with peer "p" gives
        // true.
        return ids.contains(otherID);
    }

    /**
     * 改变会话屏蔽对方属性
     */
    public static void changeConversationBlockOtherAttr(AVIMConversation conversation, boolean isBlock) {
        String otherID = ConversationUtils.getConversationPeerId(conversation);
        Object mObj = conversation.getAttribute("refusedUserID");
        // A missing attribute starts from a fresh list; a value that fails to parse leaves ids
        // null, which the empty check below also replaces with a fresh list.
        List<String> ids = null;
        if (mObj == null) {
            ids = new ArrayList<>();
        } else {
            try {
                ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ObjectUtils.isEmpty(ids)) {
            ids = new ArrayList<>();
            // Unblocking against an empty list changes nothing. setAttribute is called only on a
            // real change, and this method sends nothing to the server, so saving the conversation
            // is left to the caller.
            if (isBlock) {
                ids.add(otherID);
                conversation.setAttribute("refusedUserID", ids);
            }
        } else {
            if (isBlock) {
                // The contains check keeps each id at most once, e.g. blocking "p" twice still
                // leaves ["p"].
                if (!ids.contains(otherID)) {
                    ids.add(otherID);
                    conversation.setAttribute("refusedUserID", ids);
                }
            } else {
                if (ids.contains(otherID)) {
                    // remove(Object) drops the matching id string rather than an index.
                    ids.remove(otherID);
                    conversation.setAttribute("refusedUserID", ids);
                }
            }
        }
    }

    /**
     * 恢复会话功能
     */
    public static void resumeConversation(AVIMConversation conversation) {
        if (conversation == null) {
            return;
        }
        Object mObj = conversation.getAttribute("d_m");
        // No d_m attribute means the conversation was never marked deleted, so there is nothing to
        // resume.
        if (mObj == null) {
            return;
        }
        List<String> ids = null;
        try {
            ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the current client has marked the conversation deleted, only its own id leaves the
        // "d_m" list; other members stay deleted. The update result is ignored.
        if (!ObjectUtils.isEmpty(ids) && ids.contains(ChatConstants.clientId)) {
            ids.remove(ChatConstants.clientId);
            conversation.setAttribute("d_m", ids);
            conversation.updateInfoInBackground(new AVIMConversationCallback() {
                @Override
                public void done(AVIMException e) {

                }
            });
        }

    }

    /**
     * 删除会话功能
     */
    public static void delConversation(AVIMConversation conversation) {
        if (conversation == null) {
            return;
        }
        // There is no null check here: a missing attribute makes toString throw inside the try,
        // the exception is caught, ids stays null and a fresh list is built below.
        Object mObj = conversation.getAttribute("d_m");
        List<String> ids = null;
        try {
            ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ObjectUtils.isEmpty(ids)) {
            ids = new ArrayList<>();
        }

        // Adding only when absent keeps one entry per client. The change is set locally only, with
        // no updateInfoInBackground call, unlike resumeConversation.
        if (!ids.contains(ChatConstants.clientId)) {
            ids.add(ChatConstants.clientId);
            conversation.setAttribute("d_m", ids);
        }
    }

    /**
     * 判断某会话是否已经被当前用户删除或清空
     */
    public static boolean isConversationDelByMe(AVIMConversation conversation) {
        if (conversation == null) {
            return false;
        }
        Object mObj = conversation.getAttribute("d_m");
        if (mObj == null) {
            return false;
        }
        List<String> ids = null;
        try {
            ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ObjectUtils.isEmpty(ids)) {
            return false;
        }
        // True when the current client id is in d_m, as added by delConversation and taken out
        // again by resumeConversation.
        return ids.contains(ChatConstants.clientId);
    }

    /**
     * 判断是否会话是被屏蔽的
     */
    public static boolean isBlockedByOther(AVIMConversation conversation) {
        // Reads the same refusedUserID list as isBlockOther but checks the current client id
        // instead of the peer's id, so it answers whether the other side has listed this client.
        Object mObj = conversation.getAttribute("refusedUserID");
        if (mObj == null) {
            return false;
        }
        List<String> ids = null;
        try {
            ids = new Gson().fromJson(mObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ObjectUtils.isEmpty(ids)) {
            return false;
        }
        return ids.contains(ChatConstants.clientId);
    }

    public static boolean isValidConversation(AVIMConversation conversation) {
        if (null == conversation) {
            LogUtils.v("invalid reason : conversation is null");
            return false;
        }
        if (null == conversation.getMembers()) {
            LogUtils.v("invalid reason : conversation members null");
            return false;
        }
        // A conversation with zero or one member cannot form a chat, e.g. one whose only member is
        // the current user is invalid.
        if (conversation.getMembers().size() <= 1) {
            LogUtils.v("invalid conversationId:" + conversation.getConversationId());
            LogUtils.v("invalid reason : conversation members empty");
            return false;
        }
        // The current client must be a member; this case returns false without logging.
        if (!conversation.getMembers().contains(ChatConstants.clientId)) {
            return false;
        }
        return true;
    }

    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        if (isValidConversation(conversation)) {
            // Without a type attribute the kind is inferred from the member count: exactly two
            // members means Single, more means Group.
            Object type_obj = conversation.getAttribute("type");
            if (null == type_obj) {
                if (2 == conversation.getMembers().size()) {
                    return ConversationType.Single;
                } else {
                    return ConversationType.Group;
                }
            } else {
                // -10 is what reaches fromInt when the attribute is neither a numeric string nor
                // an Integer; e.g. "1" parses to 1, while a non-numeric string or another object
                // type throws, is printed and leaves -10.
                int type = -10;
                try {
                    if (type_obj instanceof String) {
                        type = Integer.parseInt((String) type_obj);
                    } else {
                        type = (int) type_obj;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ConversationType.fromInt(type);
            }
        } else {
            LogUtils.e("invalid conversation ");
            // Invalid conversations are reported as Group, so callers that branch on Single handle
            // them like groups.
            return ConversationType.Group;
        }
    }

    public static String otherIdOfConversation(AVIMConversation conversation) {
        // Both conditions matter: a conversation whose type attribute says Single may still have
        // more than two members, and then the loop below is skipped.
        if (isValidConversation(conversation) && (ConversationType.Single == typeOfConversation(conversation))) {
            List<String> members = conversation.getMembers();
            // TODO: fix this hardcode
            if (2 == members.size()) {
                // Returns whichever member is not the current client, e.g. members ["me","a"] with
                // clientId "me" gives "a".
                if (members.get(0).equals(ChatConstants.clientId)) {
                    return members.get(1);
                } else {
                    return members.get(0);
                }
            }
        }
        // Every other case answers with the current client id itself, not with an empty string.
        return ChatConstants.clientId;
    }

    public static String nameOfConversation(AVIMConversation conversation) {
        String nameStr = "";
        if (isValidConversation(conversation)) {
            // "users" takes priority and "members" is read only when it is absent; the two arrays
            // use different field names, userid/username/userAvatar versus id/nickname/avatar.
            Object attr_obj = conversation.getAttribute("users");
            if (attr_obj != null) {
                //聊聊列表
                List<MemberBean> memberBeanList = new ArrayList<>();
                try {
                    memberBeanList = new Gson().fromJson(attr_obj.toString(), new TypeToken<ArrayList<MemberBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If parsing throws, the initial empty list is kept; a null result from Gson is
                // skipped by this check.
                if (memberBeanList != null) {
                    if (memberBeanList.size() > 0) {
                        // Each member other than the current user is cached and overwrites
                        // nameStr, so the last such member wins, e.g. users [me, A, B] caches A
                        // and B and returns B's name.
                        for (int i = 0;i < memberBeanList.size();i++){
                            if (memberBeanList.get(i).userid != null) {
                                if (!memberBeanList.get(i).userid.equals(LCChatKit.getInstance().getCurrentUserId())){
                                    nameStr = memberBeanList.get(i).username;

                                    LCChatKitUser lcChatKitUser = new LCChatKitUser();
                                    lcChatKitUser.setName(nameStr);
                                    lcChatKitUser.setUserId(memberBeanList.get(i).userid);
                                    lcChatKitUser.setAvatarUrl(memberBeanList.get(i).userAvatar);
                                    lcChatKitUser.setIdentity_formated(memberBeanList.get(i).identity_formated);
                                    LCIMProfileCache.getInstance().cacheUser(lcChatKitUser);
                                }
                            }

                        }
                    }
                }
            } else {
                //搜索列表
                Object members_obj = conversation.getAttribute("members");
                if (members_obj != null) {
                    List<MemberBean> memberBeanList = new ArrayList<>();
                    try {
                        memberBeanList = new Gson().fromJson(members_obj.toString(), new TypeToken<ArrayList<MemberBean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (memberBeanList != null) {
                        if (memberBeanList.size() > 0) {
                            for (int i = 0;i < memberBeanList.size();i++){
                                if (memberBeanList.get(i).id != null) {
                                    if(!memberBeanList.get(i).id.equals(LCChatKit.getInstance().getCurrentUserId())){
                                        // Same last-wins rule as the "users" branch, using the id,
                                        // nickname and avatar fields.
                                        nameStr = memberBeanList.get(i).nickname;

                                        LCChatKitUser lcChatKitUser = new LCChatKitUser();
                                        lcChatKitUser.setName(nameStr);
                                        lcChatKitUser.setUserId(memberBeanList.get(i).id);
                                        lcChatKitUser.setAvatarUrl(memberBeanList.get(i).avatar);
                                        lcChatKitUser.setIdentity_formated(memberBeanList.get(i).identity_formated);
                                        LCIMProfileCache.getInstance().cacheUser(lcChatKitUser);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }else {
            // Invalid conversations return "" without touching the profile cache.
            return "";
        }
        return nameStr;
    }

    public static String avatarOfConversation(AVIMConversation conversation) {
        String avatarUrl = "";
        if (isValidConversation(conversation)) {
            // Mirrors nameOfConversation field by field but returns the last other member's avatar
            // URL; both methods write the same cache entries.
            Object attr_obj = conversation.getAttribute("users");
            if (attr_obj != null) {
                //聊聊列表
                List<MemberBean> memberBeanList = new ArrayList<>();
                try {
                    memberBeanList = new Gson().fromJson(attr_obj.toString(), new TypeToken<ArrayList<MemberBean>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (memberBeanList != null) {
                    if (memberBeanList.size() > 0) {
                        for (int i = 0;i < memberBeanList.size();i++){
                            if (memberBeanList.get(i).userid != null) {
                                if (!memberBeanList.get(i).userid.equals(LCChatKit.getInstance().getCurrentUserId())){
                                    avatarUrl = memberBeanList.get(i).userAvatar;

                                    LCChatKitUser lcChatKitUser = new LCChatKitUser();
                                    lcChatKitUser.setName(memberBeanList.get(i).username);
                                    lcChatKitUser.setUserId(memberBeanList.get(i).userid);
                                    lcChatKitUser.setAvatarUrl(memberBeanList.get(i).userAvatar);
                                    lcChatKitUser.setIdentity_formated(memberBeanList.get(i).identity_formated);
                                    LCIMProfileCache.getInstance().cacheUser(lcChatKitUser);
                                }
                            }

                        }
                    }
                }
            } else {
                //搜索列表
                Object members_obj = conversation.getAttribute("members");
                if (members_obj != null) {
                    List<MemberBean> memberBeanList = new ArrayList<>();
                    try {
                        memberBeanList = new Gson().fromJson(members_obj.toString(), new TypeToken<ArrayList<MemberBean>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (memberBeanList != null) {
                        if (memberBeanList.size() > 0) {
                            for (int i = 0;i < memberBeanList.size();i++){
                                if (memberBeanList.get(i).id != null) {
                                    if(!memberBeanList.get(i).id.equals(LCChatKit.getInstance().getCurrentUserId())){
                                        avatarUrl = memberBeanList.get(i).avatar;

                                        LCChatKitUser lcChatKitUser = new LCChatKitUser();
                                        lcChatKitUser.setName(memberBeanList.get(i).nickname);
                                        lcChatKitUser.setUserId(memberBeanList.get(i).id);
                                        lcChatKitUser.setAvatarUrl(memberBeanList.get(i).avatar);
                                        lcChatKitUser.setIdentity_formated(memberBeanList.get(i).identity_formated);
                                        LCIMProfileCache.getInstance().cacheUser(lcChatKitUser);
                                    }
                                }

                            }
                        }
                    }
                }
            }


        }else {
            return "";
        }
        return avatarUrl;
    }

    public static String infoOfGroupConversation(AVIMConversation conversation, int type) {
        if (isValidConversation(conversation)) {
            // Group type 4 means a non-empty group_id attribute; then the name or avatar comes
            // from the JSON in "group", otherwise the conversation's own name is returned.
            int groupType = conversationGroupType(conversation);

            if (groupType == 4) {
                Object GroupObj = conversation.getAttribute("group");
                if (GroupObj != null) {
                    if (StringUtils.isEmpty(GroupObj.toString())) {
                        return "";
                    } else {
                        // type 1 selects the group name and type 2 its avatar; any other value
                        // falls through to the final empty string. This parse is not in a try, so
                        // malformed group JSON throws to the caller.
                        GroupConversationBean bean = new Gson().fromJson(GroupObj.toString(), GroupConversationBean.class);
                        if (type == 1) {
                            return bean.name;
                        } else if (type == 2) {
                            return bean.avatar;
                        }
                    }
                } else {
                    return "";
                }
            } else {
                // For groups without a group_id the type argument is ignored, so the name is
                // returned even when type 2 asks for an avatar.
                return conversation.getName();
            }

        }
        return "";
    }

    public static List<String> avatarNewSysGroup(AVIMConversation conversation) {
        List<String> urls = new ArrayList<String>();
        if (isValidConversation(conversation)) {
            Object members_obj = conversation.getAttribute("members");
            if (members_obj == null) {
                return urls;
            }

            List<NewSysGroupMemberBean> newSysGroupMemberBeans = new ArrayList<>();
            try {
                newSysGroupMemberBeans = new Gson().fromJson(members_obj.toString(), new TypeToken<ArrayList<NewSysGroupMemberBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Avatars are collected in member order, one per entry; if parsing throws, the list
            // stays empty and an empty result is returned.
            if (newSysGroupMemberBeans.size() > 0) {
                for (int i = 0; i < newSysGroupMemberBeans.size(); i++) {
                    urls.add(newSysGroupMemberBeans.get(i).avatar);
                }
            }
        }
        return urls;
    }

    public static String memberNameGroupById(AVIMConversation conversation, String uid) {
        String nameStr = "";
        if (isValidConversation(conversation)) {
            Object attr_obj = conversation.getAttribute("members");
            if (attr_obj == null) {
                return "";
            }

            List<NewSysGroupMemberBean> newSysGroupMemberBeans = new ArrayList<>();
            try {
                newSysGroupMemberBeans = new Gson().fromJson(attr_obj.toString(), new TypeToken<ArrayList<NewSysGroupMemberBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The last member whose id equals uid supplies the nickname; with no match the result
            // stays "".
            if (newSysGroupMemberBeans.size() > 0) {
                for (int i = 0; i < newSysGroupMemberBeans.size(); i++) {
                    if (newSysGroupMemberBeans.get(i).id.equals(uid)) {
                        nameStr = newSysGroupMemberBeans.get(i).nickname;
                    }
                }
            }
        }
        return nameStr;
    }


    public static void setUserNameByConversation(final AVIMConversation conversation, final TextView name) {
        if (conversation != null) {
            // Single chats get their name asynchronously through getConversationName, and groups
            // get it at once from infoOfGroupConversation with type 1.
            if (ConversationUtils.typeOfConversation(conversation) == ConversationType.Single) {
                ConversationUtils.getConversationName(conversation, new AVCallback<String>() {
                    @Override
                    protected void internalDone0(String s, AVException e) {
                        // On an error or an empty name the TextView keeps its current text and
                        // only a log line is written.
                        if (e != null) {
                            LogUtils.e(e);
                        } else {
                            if (!StringUtils.isEmpty(s)) {
                                name.setText(s);
                            } else {
                                LogUtils.v("用户id:" + ConversationUtils.getConversationPeerId(conversation));
                            }
                        }
                    }
                });
            } else {
                name.setText(ConversationUtils.infoOfGroupConversation(conversation, 1));
            }
        }
    }


    /**
     * 判断group在会话中是来自搜索还是聊聊：有 group_id 返回 4，否则返回 5
     */
    public static int conversationGroupType(AVIMConversation conversation) {
        if (isValidConversation(conversation)) {
            // An absent or empty group_id gives 5 and a non-empty one gives 4; the value is cast
            // to String before the emptiness check.
            Object type_obj = conversation.getAttribute("group_id");
            if (type_obj == null) {
                return 5;
            } else {
                if (StringUtils.isEmpty((String) type_obj)) {
                    return 5;
                } else {
                    return 4;
                }
            }
        } else {
            // Invalid conversations also get 4, the same code as a group with a group_id.
            return 4;
        }
    }

    /**
     * 是否是静音状态
     */

    public static boolean isMutedCoversation(AVIMConversation conversation) {
        boolean isMute = false;
        // The mute list is read with get rather than getAttribute, and the Gson call is not in a
        // try, so a malformed value throws to the caller instead of counting as not muted.
        Object muteObj = conversation.get("mu");
        if (muteObj != null) {
            List<String> ids = new Gson().fromJson(muteObj.toString(), new TypeToken<LinkedList<String>>() {
            }.getType());
            if (!ObjectUtils.isEmpty(ids) && ids.contains(ChatConstants.clientId)) {
                isMute = true;

            }
        }
        return isMute;
    }

    public static void getConversationName(final AVIMConversation conversation,
                                           final AVCallback<String> callback) {
        if (null == callback) {
            // no need to go further
            return;
        }
        // A null conversation is reported through the callback as an AVException with a null name.
        if (null == conversation) {
            callback.internalDone(null, new AVException(new Throwable("conversation can not be null!")));
            return;
        }

        // the logic:
        // temporary or transient conversations return their name attr
        // with two members, the peer's user name is looked up in the profile cache
        // otherwise the name attr is used, falling back to the joined member names
        if (conversation.isTemporary()) {
            callback.internalDone(conversation.getName(), null);
        } else if (conversation.isTransient()) {
            callback.internalDone(conversation.getName(), null);
        } else if (2 == conversation.getMembers().size()) {
            // With two members the profile cache answers the caller's callback directly with the
            // peer's user name, and no name attribute is consulted.
            String peerId = ConversationUtils.getConversationPeerId(conversation);
            LCIMProfileCache.getInstance().getUserName(peerId, callback);
        } else if (!TextUtils.isEmpty(conversation.getName())) {
            callback.internalDone(conversation.getName(), null);
        } else {
            // All members, including the current user, are looked up in the cache and their names
            // joined with commas, e.g. Ann and Bo give "Ann,Bo"; any error is passed on together
            // with the names collected.
            LCIMProfileCache.getInstance().getCachedUsers(conversation.getMembers(),
                    new AVCallback<List<LCChatKitUser>>() {
                        @Override
                        protected void internalDone0(List<LCChatKitUser> users, AVException e) {
                            List<String> nameList = new ArrayList<String>();
                            if (null != users) {
                                for (LCChatKitUser u : users) {
                                    nameList.add(u.getName());
                                }
                            }
                            String name = TextUtils.join(",", nameList);
                            callback.internalDone(name, e);
                        }
                    });
        }
    }

    /**
     * 单聊对方的id
     */
    public static String getConversationPeerId(AVIMConversation conversation) {
        // Needs exactly two members and returns the one that is not the current user, e.g.
        // ["me","x"] gives "x"; if neither member is the current user, the first one is returned.
        if (null != conversation && 2 == conversation.getMembers().size()) {
            String myId = LCChatKit.getInstance().getCurrentUserId();
            return conversation.getMembers().get(
                    conversation.getMembers().get(0).equals(myId) ? 1 : 0);
        } else {
            return "";
        }
    }

    /**
     * 会话对方（或唯一成员）的头像
     */
    public static void getConversationPeerIcon(AVIMConversation conversation,
                                               final AVCallback<String> callback) {
        // The callback gets exactly one answer. Transient conversations and conversations with no
        // members get an empty string and no error; a null conversation gets null plus an
        // exception.
        if (conversation != null && !conversation.isTransient()
                && !conversation.getMembers().isEmpty()) {
            // With two members this is the peer; with one member that member replaces the "" from
            // getConversationPeerId; with three or more members "" is passed to the avatar lookup.
            String peerId = ConversationUtils.getConversationPeerId(conversation);
            if (1 == conversation.getMembers().size()) {
                peerId = conversation.getMembers().get(0);
            }
            LCIMProfileCache.getInstance().getUserAvatar(peerId, callback);
        } else if (conversation != null) {
            callback.internalDone("", null);
        } else {
            callback.internalDone(null,
                    new AVException(new Throwable("cannot find icon!")));
        }
    }
}
