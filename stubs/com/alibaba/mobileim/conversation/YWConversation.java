// Stand-in for the Alibaba IM kit (no registry serves it): one user's view of a conversation. The
// messages live in IMStore, shared by every participant; each participant has its own
// YWConversation with its own unread count.
package com.alibaba.mobileim.conversation;

import java.util.Collection;
import java.util.List;

public abstract class YWConversation {

    private final String ownerId;
    private final String appKey;
    private final String threadKey;
    private final String conversationId;
    private final YWMessageSender messageSender = new YWMessageSender(this);

    protected YWConversation(String ownerId, String appKey, String threadKey, String conversationId) {
        this.ownerId = ownerId;
        this.appKey = appKey;
        this.threadKey = threadKey;
        this.conversationId = conversationId;
    }

    public abstract YWConversationType getConversationType();

    public abstract YWConversationBody getConversationBody();

    /** Everyone a message sent here reaches (the sender included). */
    protected abstract Collection<String> getParticipants();

    /** The given participant's own conversation for the same messages, created if need be. */
    protected abstract YWConversation getConversationOf(String participant);

    /** The name lists, titles and notifications show for the conversation. */
    public abstract String getShowName();

    public String getConversationId() {
        return conversationId;
    }

    /** The user this conversation belongs to. */
    public String getOwnerId() {
        return ownerId;
    }

    public String getAppKey() {
        return appKey;
    }

    String getThreadKey() {
        return threadKey;
    }

    public YWMessageSender getMessageSender() {
        return messageSender;
    }

    public int getUnreadCount() {
        return IMStore.unreadCount(ownerId, threadKey);
    }

    public YWMessage getLastestMessage() {
        return IMStore.lastMessage(threadKey);
    }

    /** The messages in the order they were sent. */
    public List<YWMessage> getMessages() {
        return IMStore.messages(threadKey);
    }

    public void markRead() {
        IMStore.markRead(ownerId, threadKey);
    }

    /** A screen showing this conversation opens (true) or closes (false); open ones get no unread. */
    public void setOnScreen(boolean onScreen) {
        IMStore.setOnScreen(ownerId, threadKey, onScreen);
    }
}
