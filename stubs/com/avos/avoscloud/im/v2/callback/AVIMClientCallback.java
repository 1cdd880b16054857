package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

/** Stand-in for LeanCloud's AVIMClientCallback (not served by any registry): a client opened or closed. */
public abstract class AVIMClientCallback extends AVCallback<AVIMClient> {
    public abstract void done(AVIMClient client, AVIMException e);

    @Override
    protected void internalDone0(AVIMClient client, AVException e) {
        done(client, AVIMException.wrap(e));
    }
}
