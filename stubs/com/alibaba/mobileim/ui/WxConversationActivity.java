// Stand-in for the Alibaba IM kit (no registry serves it): the screen of a user's conversation list.
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class WxConversationActivity extends FragmentActivity {

    private static final String EXTRA_USER_ID = "im_user_id";
    private static final String EXTRA_APP_KEY = "im_app_key";

    public static Intent createIntent(Context context, String userId, String appKey) {
        Intent intent = new Intent(context, WxConversationActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WxConversationFragment.newInstance(
                            getIntent().getStringExtra(EXTRA_USER_ID), getIntent().getStringExtra(EXTRA_APP_KEY)))
                    .commit();
        }
    }
}
