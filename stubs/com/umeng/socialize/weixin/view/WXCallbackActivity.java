// Stand-in for the Umeng social SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity): WeChat opens the app's
// <package>.wxapi.WXEntryActivity (a subclass) to hand back a share or sign-in result. The
// stand-in reaches no WeChat, so there is no result to take: the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
