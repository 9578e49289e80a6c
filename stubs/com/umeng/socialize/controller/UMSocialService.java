// Stand-in for the Umeng social SDK's service (com.umeng.socialize.controller.UMSocialService).
// Sharing and platform sign-in are outside services that cannot be reached, so the stand-in
// answers them itself, on the main thread:
// - directShare takes the share content set on the service and reports success (status 200).
// - doOauthVerify signs the user in: the user id is made from the request (the app's package
//   and the platform, so the same app and platform always give the same id), with a fresh
//   access token each time.
// - getPlatformInfo answers that user's profile: the id and a nickname made from it.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

    /** The status code the service reports for a request that went through. */
    public static final int STATUS_SUCCESS = 200;

    private final SocializeEntity entity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BaseShareContent shareMedia;

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /** The content the next share sends. */
    public void setShareMedia(BaseShareContent media) {
        this.shareMedia = media;
    }

    /**
     * Posts the current share content to one platform without a chooser. onStart is called at
     * once; onComplete follows on the main thread.
     */
    public void directShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        // This stub never reads shareMedia and always reports 200, unlike the SDK, which sends the
        // content to the platform.
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, STATUS_SUCCESS, entity);
            }
        });
    }

    /** Signs the user in with a platform; onStart at once, onComplete on the main thread. */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        final String userId = userId(context, platform);
        // This stub never calls onError or onCancel, so sign-in always succeeds, unlike a real
        // platform sign-in, which the user can cancel.
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle value = new Bundle();
                value.putString(platform == SHARE_MEDIA.SINA ? "uid" : "openid", userId);
                value.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                listener.onComplete(value, platform);
            }
        });
    }

    /** Reads the signed-in user's profile on a platform; onComplete comes on the main thread. */
    public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMDataListener listener) {
        final String userId = userId(context, platform);
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> info = new HashMap<String, Object>();
                String nickname = platform.name() + "_" + userId.substring(0, 8);
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    info.put("openid", userId);
                    info.put("nickname", nickname);
                } else {
                    info.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", userId);
                    info.put("screen_name", nickname);
                }
                listener.onComplete(STATUS_SUCCESS, info);
            }
        });
    }

    private static String userId(Context context, SHARE_MEDIA platform) {
        String request = context.getPackageName() + "/" + platform.name();
        return UUID.nameUUIDFromBytes(request.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
