// Stand-in for the Umeng social SDK's Sina Weibo handler (com.umeng.socialize.sso.SinaSsoHandler).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    /** The stand-in's own request code for the Sina Weibo sign-in screen. */
    public static final int REQUEST_CODE = 5703;

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
