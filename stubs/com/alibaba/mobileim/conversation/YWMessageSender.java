// Stand-in for the Alibaba IM kit (no registry serves it): sends messages into its conversation.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWMessageSender {

    private final YWConversation conversation;

    YWMessageSender(YWConversation conversation) {
        this.conversation = conversation;
    }

    /**
     * Stores the message in the conversation and delivers it to the other participants; the
     * callback gets onSuccess(message) on the main thread. The in-memory delivery never takes
     * long, so the timeout (seconds) is not reached.
     */
    public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
        IMStore.send(conversation, message, callback);
    }
}
