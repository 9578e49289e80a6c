// Stand-in for the Umeng social SDK's WeChat handler (com.umeng.socialize.weixin.controller.UMWXHandler).
// One handler is WeChat friends; with setToCircle(true) it is WeChat Moments instead.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    /** The stand-in's own request codes for the WeChat friends and Moments sign-in screens. */
    public static final int REQUEST_CODE = 5704;
    public static final int REQUEST_CODE_CIRCLE = 5705;

    private final String appId;
    private final String appSecret;
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    @Override
    public int getRequestCode() {
        return toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE;
    }
}
