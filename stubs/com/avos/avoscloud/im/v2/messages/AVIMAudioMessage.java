package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.FileNotFoundException;

/** Stand-in for LeanCloud's AVIMAudioMessage (not served by any registry): a recording file. */
@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {
    public AVIMAudioMessage() {
    }

    public AVIMAudioMessage(String path) throws FileNotFoundException {
        super(path);
    }
}
