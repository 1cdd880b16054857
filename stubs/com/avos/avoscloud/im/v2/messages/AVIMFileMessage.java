package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for LeanCloud's AVIMFileMessage (not served by any registry): a message carrying a file.
 * The in-process service shares the device's files, so the file's address is its file:// URL.
 */
public class AVIMFileMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lcfile")
    Map<String, Object> file;
    @AVIMMessageField(name = "_lcattrs")
    private Map<String, Object> attrs;
    private String localFilePath;

    public AVIMFileMessage() {
    }

    public AVIMFileMessage(String path) throws FileNotFoundException {
        File f = new File(path);
        if (!f.isFile()) {
            throw new FileNotFoundException(path);
        }
        localFilePath = f.getAbsolutePath();
        file = new HashMap<>();
        file.put("url", "file://" + localFilePath);
        file.put("size", f.length());
    }

    /** Every client of the in-process service runs on this device: a file:// file still there is local. */
    @Override
    public void setContent(String content) {
        super.setContent(content);
        String url = getFileUrl();
        if (url != null && url.startsWith("file://") && new File(url.substring(7)).isFile()) {
            localFilePath = url.substring(7);
        }
    }

    /** The file's path on this device; null when it is not here. */
    public String getLocalFilePath() {
        return localFilePath;
    }

    public String getFileUrl() {
        return file == null ? null : (String) file.get("url");
    }

    public Map<String, Object> getAttrs() {
        return attrs;
    }

    public void setAttrs(Map<String, Object> attrs) {
        this.attrs = attrs;
    }
}
