package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.FileNotFoundException;

/** Stand-in for LeanCloud's AVIMImageMessage (not served by any registry): a picture file. */
@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMFileMessage {
    public AVIMImageMessage() {
    }

    public AVIMImageMessage(String path) throws FileNotFoundException {
        super(path);
    }
}
