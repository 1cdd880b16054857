/*
 * getUserName and getUserAvatar go through getCachedUser, which wraps a one-id call to
 * getCachedUsers. getCachedUsers splits the ids into cached and missing under the lock, and
 * answers at once when none are missing or no provider is set. Otherwise it asks the provider,
 * caches what comes back and then answers. The callback therefore runs either on the caller's
 * thread or on the thread on which the provider calls done.
 */
package com.norbeza.pickup.chatkit.cache;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.norbeza.pickup.chatkit.LCChatKit;
import com.norbeza.pickup.chatkit.LCChatKitUser;
import com.norbeza.pickup.chatkit.LCChatProfileProvider;
import com.norbeza.pickup.chatkit.LCChatProfilesCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息缓存: users kept in memory by id; a user not cached yet is fetched through the profile
 * provider and then cached.
 */
public class LCIMProfileCache {
    private static final LCIMProfileCache INSTANCE = new LCIMProfileCache();
    /**
     * Guarded by this object's lock. Every read and write happens in a synchronized method or
     * block.
     */
    private final Map<String, LCChatKitUser> userMap = new HashMap<>();

    private LCIMProfileCache() {
    }

    public static LCIMProfileCache getInstance() {
        return INSTANCE;
    }

    public synchronized void cacheUser(LCChatKitUser user) {
        // A user without an id is not cached, so the map never has a null key.
        if (user != null && user.userId != null) {
            userMap.put(user.userId, user);
        }
    }

    /**
     * A user the provider does not know comes back with only its id, so callers always get one.
     */
    public void getCachedUser(final String id, final AVCallback<LCChatKitUser> callback) {
        getCachedUsers(Collections.singletonList(id), new AVCallback<List<LCChatKitUser>>() {
            @Override
            protected void internalDone0(List<LCChatKitUser> users, AVException e) {
                // If the provider returns nothing for id "42", the callback gets a new
                // LCChatKitUser("42", null, null) together with any error.
                callback.internalDone(users.isEmpty() ? new LCChatKitUser(id, null, null) : users.get(0), e);
            }
        });
    }

    public void getCachedUsers(List<String> ids, final AVCallback<List<LCChatKitUser>> callback) {
        final List<LCChatKitUser> found = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        // The lock covers only the lookup, so the provider is never called while it is held.
        synchronized (this) {
            for (String id : ids) {
                if (userMap.containsKey(id)) {
                    found.add(userMap.get(id));
                } else if (id != null) {
                    missing.add(id);
                }
            }
        }
        LCChatProfileProvider provider = LCChatKit.getInstance().getProfileProvider();
        // With no provider, missing ids are left out, so the result can be shorter than ids.
        // Results list cached users first and fetched ones after, not in the order of ids.
        if (missing.isEmpty() || provider == null) {
            callback.internalDone(found, null);
            return;
        }
        provider.fetchProfiles(missing, new LCChatProfilesCallBack() {
            @Override
            public void done(List<LCChatKitUser> userList, Exception e) {
                // If the list is null, only the cached users are returned, along with the error if
                // there is one.
                if (userList != null) {
                    for (LCChatKitUser user : userList) {
                        cacheUser(user);
                        found.add(user);
                    }
                }
                // The provider's plain Exception is wrapped in an AVException to fit the callback.
                callback.internalDone(found, e == null ? null : new AVException(e));
            }
        });
    }

    public void getUserName(String id, final AVCallback<String> callback) {
        getCachedUser(id, new AVCallback<LCChatKitUser>() {
            @Override
            protected void internalDone0(LCChatKitUser user, AVException e) {
                callback.internalDone(user.getName(), e);
            }
        });
    }

    public void getUserAvatar(String id, final AVCallback<String> callback) {
        getCachedUser(id, new AVCallback<LCChatKitUser>() {
            @Override
            protected void internalDone0(LCChatKitUser user, AVException e) {
                callback.internalDone(user.getAvatarUrl(), e);
            }
        });
    }
}
