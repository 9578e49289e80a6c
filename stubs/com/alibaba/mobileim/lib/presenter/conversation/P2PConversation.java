// Stand-in for the Alibaba IM kit (no registry serves it): a one-to-one conversation.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.YWContactImpl;
import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;

import java.util.Arrays;
import java.util.Collection;

public class P2PConversation extends YWConversation {

    private final String userId;
    private final YWP2PConversationBody body;

    public P2PConversation(String ownerId, String appKey, String userId) {
        super(ownerId, appKey, IMStore.p2pThreadKey(ownerId, userId), userId);
        this.userId = userId;
        this.body = new YWP2PConversationBody(new YWContactImpl(userId, appKey));
    }

    @Override
    public YWConversationType getConversationType() {
        return YWConversationType.P2P;
    }

    @Override
    public String getShowName() {
        return AccountUtils.getShortUserID(userId);
    }

    @Override
    public YWConversationBody getConversationBody() {
        return body;
    }

    @Override
    protected Collection<String> getParticipants() {
        return Arrays.asList(getOwnerId(), userId);
    }

    @Override
    protected YWConversation getConversationOf(String participant) {
        return participant.equals(getOwnerId()) ? this
                : IMStore.p2pConversation(participant, getAppKey(), getOwnerId());
    }
}
