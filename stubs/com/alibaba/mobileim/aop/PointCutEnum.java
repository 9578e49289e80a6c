// Stand-in for the Alibaba IM kit (no registry serves it): the places the app can bind advice to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
    /** Chatting page behaviour: IMChattingPageOperateion. */
    CHATTING_FRAGMENT_POINTCUT,
    /** Chatting page look: IMChattingPageUI. */
    CHATTING_FRAGMENT_UI_POINTCUT,
    /** Conversation list look: IMConversationListUI. */
    CONVERSATION_FRAGMENT_UI_POINTCUT,
    /** Conversation list behaviour: IMConversationListOperation. */
    CONVERSATION_FRAGMENT_POINTCUT,
    /** Message notifications: IMNotification. */
    NOTIFICATION_POINTCUT
}
