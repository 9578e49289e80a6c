// Stand-in for the Alibaba IM kit (no registry serves it): opens one user's conversations.
package com.alibaba.mobileim.conversation;

public class YWConversationCreater {

    private final String ownerId;
    private final String appKey;

    public YWConversationCreater(String ownerId, String appKey) {
        this.ownerId = ownerId;
        this.appKey = appKey;
    }

    /** The one-to-one conversation with the given user. */
    public YWConversation createConversationIfNotExist(String userId) {
        return IMStore.p2pConversation(ownerId, appKey, userId);
    }

    /** The conversation of the tribe; sending in it needs the user to be a member. */
    public YWConversation createTribeConversation(long tribeId) {
        return IMStore.tribeConversation(ownerId, appKey, tribeId);
    }
}
