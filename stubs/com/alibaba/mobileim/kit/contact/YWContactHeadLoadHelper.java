// Stand-in for the Alibaba IM kit (no registry serves it): shows a message author's head in the
// chatting page and hands a tap on it to the app's IYWContactHeadClickCallback.
package com.alibaba.mobileim.kit.contact;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;

public class YWContactHeadLoadHelper {

    private final Fragment fragment;
    private final YWIMKit kit;

    public YWContactHeadLoadHelper(Fragment fragment, YWIMKit kit) {
        this.fragment = fragment;
        this.kit = kit;
    }

    /** The head of the given user: the user's short id, opening what the app's callback gives. */
    public void setHeadView(TextView head, final String userId) {
        head.setText(AccountUtils.getShortUserID(userId));
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IYWContactHeadClickCallback callback = kit.getContactHeadClickCallback();
                if (callback == null || fragment.getActivity() == null) {
                    return;
                }
                Intent intent = callback.onDisposeProfileHeadClick(fragment.getActivity(), userId, kit.getAppKey());
                if (intent == null) {
                    intent = callback.onShowProfileActivity(userId, kit.getAppKey());
                }
                if (intent != null) {
                    fragment.startActivity(intent);
                }
            }
        });
    }
}
