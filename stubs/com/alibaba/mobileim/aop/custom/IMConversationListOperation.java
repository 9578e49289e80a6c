// Stand-in for the Alibaba IM kit (no registry serves it): advice for what the conversation list
// does.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;

public class IMConversationListOperation {

    public IMConversationListOperation(Pointcut pointcut) {
    }

    /** True when the app handled the tap; otherwise the list opens the conversation. */
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }
}
