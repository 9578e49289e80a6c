// Stand-in for the Alibaba IM kit (no registry serves it): what a conversation is with (a contact or
// a tribe); see YWP2PConversationBody and YWTribeConversationBody.
package com.alibaba.mobileim.conversation;

public abstract class YWConversationBody {
}
