package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for LeanCloud's AVInstallation (not served by any registry): this device's push
 * registration. saveInBackground stores a copy in the in-process push service's table.
 */
public class AVInstallation {
    static final Map<String, Map<String, Object>> SAVED = new HashMap<>();
    private static AVInstallation current;
    private final String installationId = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, Object> data = new HashMap<>();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public synchronized void put(String key, Object value) {
        data.put(key, value);
    }

    synchronized void addChannel(String channel) {
        @SuppressWarnings("unchecked")
        List<String> channels = (List<String>) data.get("channels");
        if (channels == null) {
            data.put("channels", channels = new ArrayList<>());
        }
        if (!channels.contains(channel)) {
            channels.add(channel);
        }
    }

    public void saveInBackground(SaveCallback callback) {
        Map<String, Object> copy;
        synchronized (this) {
            copy = new HashMap<>(data);
            copy.put("installationId", installationId);
        }
        synchronized (SAVED) {
            SAVED.put(installationId, copy);
        }
        // Success is always reported on the main looper without any network call, unlike
        // LeanCloud, which reports what its server answered to the save.
        AVCallback.post(callback, null, null);
    }

    public String getInstallationId() {
        return installationId;
    }
}
