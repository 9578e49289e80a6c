// Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Registers the app id with WeChat. */
    boolean registerApp(String appId);

    /** Sends a request to WeChat; the answer comes back to the app's wxapi screen. */
    boolean sendReq(BaseReq req);

    /** Reads a request or response from an intent WeChat started, and hands it to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
