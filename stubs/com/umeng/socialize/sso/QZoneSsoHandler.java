// Stand-in for the Umeng social SDK's QQ Zone handler (com.umeng.socialize.sso.QZoneSsoHandler).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    /** The stand-in's own request code for the QQ Zone sign-in screen. */
    public static final int REQUEST_CODE = 5702;

    private final String appId;
    private final String appKey;

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }
}
