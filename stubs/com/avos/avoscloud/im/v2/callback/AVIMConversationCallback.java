package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMException;

/** Stand-in for LeanCloud's AVIMConversationCallback (not served by any registry): a conversation call ended. */
public abstract class AVIMConversationCallback extends AVCallback<Void> {
    public abstract void done(AVIMException e);

    @Override
    protected void internalDone0(Void v, AVException e) {
        done(AVIMException.wrap(e));
    }
}
