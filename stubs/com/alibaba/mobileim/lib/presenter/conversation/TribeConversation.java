// Stand-in for the Alibaba IM kit (no registry serves it): a tribe (group) conversation; its
// participants are the tribe's current members.
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.IMStore;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationBody;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.util.Collection;

public class TribeConversation extends YWConversation {

    private final long tribeId;

    public TribeConversation(String ownerId, String appKey, long tribeId) {
        super(ownerId, appKey, IMStore.tribeThreadKey(tribeId), "tribe" + tribeId);
        this.tribeId = tribeId;
    }

    public long getTribeId() {
        return tribeId;
    }

    @Override
    public YWConversationType getConversationType() {
        return YWConversationType.Tribe;
    }

    @Override
    public String getShowName() {
        YWTribe tribe = IMStore.findTribe(tribeId);
        return tribe == null || tribe.getTribeName().length() == 0 ? "群聊" + tribeId : tribe.getTribeName();
    }

    @Override
    public YWConversationBody getConversationBody() {
        return new YWTribeConversationBody(IMStore.findTribe(tribeId));
    }

    @Override
    protected Collection<String> getParticipants() {
        return IMStore.tribeMembers(tribeId);
    }

    @Override
    protected YWConversation getConversationOf(String participant) {
        return IMStore.tribeConversation(participant, getAppKey(), tribeId);
    }
}
