// Stand-in for the Umeng social SDK's platform handler base (com.umeng.socialize.sso.UMSsoHandler).
// A handler adds one platform to the SDK. The stand-in opens no platform sign-in screen, so a
// result handed back to authorizeCallBack has no sign-in waiting for it.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    /** The request code of this platform's sign-in screen. */
    public abstract int getRequestCode();

    /** Adds this platform to the SDK, so shares and sign-in results can reach it. */
    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** Takes the result of this platform's sign-in screen. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
