/*
 * Entry activity that adds nothing to the social SDK's inherited WXCallbackActivity.
 */
package com.solralix.seoul.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
