package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

/** Stand-in for LeanCloud's AVIMConversationQueryCallback (not served by any registry): gets conversations. */
public abstract class AVIMConversationQueryCallback extends AVCallback<List<AVIMConversation>> {
    public abstract void done(List<AVIMConversation> conversations, AVIMException e);

    @Override
    protected void internalDone0(List<AVIMConversation> conversations, AVException e) {
        done(conversations, AVIMException.wrap(e));
    }
}
