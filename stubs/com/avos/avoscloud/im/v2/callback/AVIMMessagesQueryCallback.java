package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

/** Stand-in for LeanCloud's AVIMMessagesQueryCallback (not served by any registry): gets messages, oldest first. */
public abstract class AVIMMessagesQueryCallback extends AVCallback<List<AVIMMessage>> {
    public abstract void done(List<AVIMMessage> messages, AVIMException e);

    @Override
    protected void internalDone0(List<AVIMMessage> messages, AVException e) {
        done(messages, AVIMException.wrap(e));
    }
}
