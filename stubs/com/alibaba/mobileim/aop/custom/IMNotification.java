// Stand-in for the Alibaba IM kit (no registry serves it): advice for the notification the kit
// raises when a message arrives for a conversation that is not on screen.
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMNotification {

    public IMNotification(Pointcut pointcut) {
    }

    /** What tapping the notification opens; null keeps the kit's own (the conversation list). */
    public Intent getCustomNotificationIntent(YWConversation conversation, YWMessage lastMessage,
                                              int totalUnreadCount) {
        return null;
    }
}
