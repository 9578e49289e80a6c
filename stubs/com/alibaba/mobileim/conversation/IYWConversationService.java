// Stand-in for the Alibaba IM kit (no registry serves it): one user's conversations.
package com.alibaba.mobileim.conversation;

import java.util.List;

public interface IYWConversationService {

    /** The user's conversations, latest message first. */
    List<YWConversation> getConversationList();

    /** The user's conversation of the tribe, or null if the user has none. */
    YWConversation getTribeConversation(long tribeId);

    YWConversationCreater getConversationCreater();
}
