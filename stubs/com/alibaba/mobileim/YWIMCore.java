// Stand-in for the Alibaba IM kit (no registry serves it): the IM without its screens.
package com.alibaba.mobileim;

import com.alibaba.mobileim.conversation.IYWConversationService;

public class YWIMCore {

    private final IYWConversationService conversationService;

    YWIMCore(IYWConversationService conversationService) {
        this.conversationService = conversationService;
    }

    public IYWConversationService getConversationService() {
        return conversationService;
    }
}
