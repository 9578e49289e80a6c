// Stand-in for the Alibaba IM kit (no registry serves it): one chat message. The author, time and
// the participants who have not read it yet are set by IMStore when the message is sent.
package com.alibaba.mobileim.conversation;

import java.util.HashSet;
import java.util.Set;

public class YWMessage {

    public static final int SUB_MSG_TEXT = 0;
    public static final int SUB_MSG_IMAGE = 1;
    public static final int SUB_MSG_CUSTOM = 66;

    private final int subType;
    private final YWMessageBody messageBody;
    private final String previewPath;

    private long msgId;
    private String authorUserId;
    private long time;
    final Set<String> unreadBy = new HashSet<String>();

    YWMessage(int subType, YWMessageBody messageBody, String previewPath) {
        this.subType = subType;
        this.messageBody = messageBody;
        this.previewPath = previewPath;
    }

    void markSent(long msgId, String authorUserId, long time) {
        this.msgId = msgId;
        this.authorUserId = authorUserId;
        this.time = time;
    }

    public YWMessageBody getMessageBody() {
        return messageBody;
    }

    /** SUB_MSG_TEXT, SUB_MSG_IMAGE or SUB_MSG_CUSTOM. */
    public int getSubType() {
        return subType;
    }

    /** For an image message, the file to show in the chat (the content holds the full image). */
    public String getPreviewPath() {
        return previewPath;
    }

    /** 0 until the message is sent. */
    public long getMsgId() {
        return msgId;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    public long getTime() {
        return time;
    }
}
