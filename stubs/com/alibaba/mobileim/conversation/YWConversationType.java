// Stand-in for the Alibaba IM kit (no registry serves it): kinds of conversation.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P,
    Tribe,
    SHOP
}
