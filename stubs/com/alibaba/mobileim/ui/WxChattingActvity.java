// Stand-in for the Alibaba IM kit (no registry serves it): the chatting screen of one conversation
// (one-to-one or tribe). Apps may extend it (the extras set by createIntent must stay on the intent).
package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversationCreater;

public class WxChattingActvity extends FragmentActivity {

    private static final String EXTRA_USER_ID = "im_user_id";
    private static final String EXTRA_APP_KEY = "im_app_key";
    private static final String EXTRA_CONTACT_ID = "im_contact_id";
    private static final String EXTRA_TRIBE_ID = "im_tribe_id";

    /** A chat with contactId, or (contactId null) in the tribe tribeId. */
    public static Intent createIntent(Context context, String userId, String appKey, String contactId, long tribeId) {
        Intent intent = new Intent(context, WxChattingActvity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        intent.putExtra(EXTRA_TRIBE_ID, tribeId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String appKey = intent.getStringExtra(EXTRA_APP_KEY);
        String contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
        long tribeId = intent.getLongExtra(EXTRA_TRIBE_ID, 0);
        // The conversation exists once onCreate returns, before the chatting fragment is attached.
        YWIMKit kit = YWAPI.getIMKitInstance(userId, appKey);
        YWConversationCreater creater = kit.getConversationService().getConversationCreater();
        if (contactId != null) {
            creater.createConversationIfNotExist(contactId);
        } else {
            creater.createTribeConversation(tribeId);
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, WxChattingFragment.newInstance(userId, appKey, contactId, tribeId))
                    .commit();
        }
    }
}
