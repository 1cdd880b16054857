package com.norbeza.pickup.chatkit;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

/**
 * Entry of the chat: the SDK setup, the profile provider and the open client of the signed-in
 * user.
 */
public final class LCChatKit {
    private static final LCChatKit INSTANCE = new LCChatKit();
    private LCChatProfileProvider profileProvider;
    private String currentUserId;

    private LCChatKit() {
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey) {
        AVOSCloud.initialize(context.getApplicationContext(), appId, appKey);
    }

    public void setProfileProvider(LCChatProfileProvider provider) {
        this.profileProvider = provider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    /**
     * Opens the client of userId; the client and the user count as current only once it is open.
     */
    public void open(final String userId, String tag, final AVIMClientCallback callback) {
        AVIMClient.getInstance(userId, tag).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                if (e == null) {
                    currentUserId = userId;
                }
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    /**
     * Closes the current client; afterwards getClient is null.
     */
    public void close(final AVIMClientCallback callback) {
        AVIMClient client = getClient();
        currentUserId = null;
        if (client == null) {
            callback.done(null, null);
            return;
        }
        client.close(callback);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public AVIMClient getClient() {
        return TextUtils.isEmpty(currentUserId) ? null : AVIMClient.getInstance(currentUserId);
    }
}
