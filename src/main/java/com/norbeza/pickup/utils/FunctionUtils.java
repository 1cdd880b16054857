/*
 * Holds one shared instance that sets up the messaging and push SDK, logs a customer into chat,
 * and configures the upgrade SDK. initLeacloud must run before loginChatManager, because it sets
 * the servers, the profile provider, the custom message types and the typed message handler that
 * the chat session depends on. loginChatManager stores the client id in ChatConstants.clientId,
 * opens the client, rebuilds the conversation cache from the server, and then signals an unread
 * count refresh. initUpdate sets the Beta options before calling Bugly.init so they take effect at
 * startup.
 */
package com.norbeza.pickup.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.blankj.utilcode.util.LogUtils;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.norbeza.pickup.R;
import com.norbeza.pickup.activity.MainActivity;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.cache.LCIMConversationItemCache;
import com.norbeza.pickup.chatkit.controller.ConversationEventHandler;
import com.norbeza.pickup.chatkit.controller.CustomUserProvider;
import com.norbeza.pickup.chatkit.controller.MessageHandler;
import com.norbeza.pickup.chatkit.event.UnReadMsgEvent;
import com.norbeza.pickup.chatkit.message.AVIMHintMessage;
import com.norbeza.pickup.chatkit.message.AVIMPickupCardMessage;
import com.norbeza.pickup.chatkit.message.AVIMReplyCardMessage;
import com.norbeza.pickup.chatkit.model.ChatConstants;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FunctionUtils {
    /**
     * volatile makes a thread that sees a non-null instance also see it fully constructed, which
     * the double-checked lock below relies on.
     */
    private static volatile FunctionUtils instance;

    private FunctionUtils() {
    }

    public static FunctionUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the first check from each creating one.
        if (instance == null) {
            synchronized (FunctionUtils.class) {
                if (instance == null) {
                    instance = new FunctionUtils();
                }
            }
        }
        return instance;
    }

    // leancloud
    public void initLeacloud(Context context) {
        // All four server types point at the same host, and they are set before LCChatKit.init so
        // the SDK uses them from the first request.
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.API, "https://lcapi.example");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.ENGINE, "https://lcapi.example");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.PUSH, "https://lcapi.example");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.RTM, "https://lcapi.example");

        // The profile provider is set before init, so user profiles resolve through
        // CustomUserProvider from the start.
        LCChatKit.getInstance().setProfileProvider(
                CustomUserProvider.getInstance());
        AVOSCloud.setLogLevel(4);
        AVOSCloud.setDebugLogEnabled(true);
        LCChatKit.getInstance().init(context,
                "YOUR_LEANCLOUD_APP_ID",
                "YOUR_LEANCLOUD_APP_KEY");
        AVIMClient.setAutoOpen(true);
        PushService.setDefaultPushCallback(context, MainActivity.class);
        PushService.setAutoWakeUp(true);
        PushService.setDefaultChannelId(context, "default");
        // Registering these classes lets incoming messages of their types be decoded into them.
        // The handler then receives every AVIMTypedMessage, including the custom ones.
        AVIMMessageManager.registerAVIMMessageType(
                AVIMHintMessage.class);
        AVIMMessageManager.registerAVIMMessageType(
                AVIMPickupCardMessage.class);
        AVIMMessageManager.registerAVIMMessageType(
                AVIMReplyCardMessage.class);
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class,
                new MessageHandler(context));
        AVIMClient.setMessageQueryCacheEnable(true);
    }

    // chatkit
    public void loginChatManager(String  custId) {
        // The chat identity is "PICKUP_" plus the customer id, e.g. "42" gives "PICKUP_42"; a null
        // custId gives "PICKUP_null". The value is kept in a static field that other code reads.
        ChatConstants.clientId = "PICKUP_" + custId;
        LogUtils.v("id:" + ChatConstants.clientId);
        // The conversation event handler is installed before open, so events from the new session
        // reach it.
        AVIMMessageManager.setConversationEventHandler(ConversationEventHandler
                .getInstance());
        LCChatKit.getInstance().open(
                ChatConstants.clientId, "Mobile", new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient client, AVIMException e) {
                        if (null == e) {
                            LogUtils.v("---------------------AVIMClient连接成功---------------------");
                            // 查询在当前用户的对话列表。
                            AVIMConversationsQuery conversationsQuery = client
                                    .getConversationsQuery();
                            // Asks for each conversation's last message to be refreshed and caps
                            // the result at 500 conversations.
                            conversationsQuery
                                    .setWithLastMessagesRefreshed(true);
                            conversationsQuery.setLimit(500);
                            conversationsQuery
                                    .findInBackground(new AVIMConversationQueryCallback() {
                                        @Override
                                        public void done(
                                                List<AVIMConversation> list,
                                                AVIMException e) {
                                            if (null == e) {
                                                // The cache is cleared before inserting, so
                                                // afterwards it holds only the conversation ids
                                                // returned by this query.
                                                LCIMConversationItemCache
                                                        .getInstance()
                                                        .cleanup();
                                                for (int i = 0; i < list.size(); i++) {

                                                    AVIMConversation conversation = list
                                                            .get(i);
                                                    LCIMConversationItemCache
                                                            .getInstance()
                                                            .insertConversation(
                                                                    conversation
                                                                            .getConversationId());
                                                }
                                                // new Handler() binds to the current thread's
                                                // Looper, so this callback must run on a thread that
                                                // has one. The event is posted after 1000 ms.
                                                Handler handler = new Handler();
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        EventBus.getDefault().post(new UnReadMsgEvent());
                                                    }
                                                }, 1000);
                                            }
                                        }
                                    });
                        } else {
                            // A failed open is only logged; there is no retry, so chat stays
                            // offline until loginChatManager is called again.
                            LogUtils.v("AVIMClient连接失败:" + e.toString());
                            LogUtils.v("---------------------AVIMClient连接失败---------------------");
                        }
                    }
                });

    }

    // 腾讯bugly
    public void initUpdate(Context context) {
        // The empty strings silence the upgrade toasts, and autoCheckUpgrade false turns off the
        // automatic check. Downloads go to the public Downloads directory and use the custom
        // dialog layout.
        Beta.autoInit = true;
        Beta.strToastYourAreTheLatestVersion = "";
        Beta.strToastCheckingUpgrade = "";
        Beta.strToastCheckUpgradeError = "";
        Beta.autoCheckUpgrade = false;
        Beta.initDelay = 1000;
        Beta.largeIconId = R.mipmap.icon_launcher;
        Beta.smallIconId = R.mipmap.icon_launcher;
        Beta.defaultBannerId = R.mipmap.icon_launcher;
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Beta.showInterruptedStrategy = false;
        Beta.upgradeDialogLayoutId = R.layout.upgrade_dialog;
        // Bugly.init comes last so every Beta field set above is in place when the SDK starts.
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false);
    }


}
