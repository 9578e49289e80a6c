// Stand-in for the Alibaba IM kit (no registry serves it): entry point of the in-memory IM. One kit
// per user and app key per process.
package com.alibaba.mobileim;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class YWAPI {

    private static Application application;
    private static final Map<String, YWIMKit> kits = new HashMap<String, YWIMKit>();

    /**
     * The stub ignores appKey, while the kit's own init sets the SDK up for it.
     */
    public static synchronized void init(Application app, String appKey) {
        application = app;
    }

    static synchronized Application getApplication() {
        if (application == null) {
            throw new IllegalStateException("YWAPI.init has not been called");
        }
        return application;
    }

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        String key = userId + "\n" + appKey;
        YWIMKit kit = kits.get(key);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(key, kit);
        }
        return kit;
    }

    /** The IM core of the user: the same conversations as the user's kit, without screens. */
    public static YWIMCore createIMCore(String userId, String appKey) {
        return new YWIMCore(getIMKitInstance(userId, appKey).getConversationService());
    }
}
