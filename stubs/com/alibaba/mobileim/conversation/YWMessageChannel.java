// Stand-in for the Alibaba IM kit (no registry serves it): factories for the messages a
// conversation's YWMessageSender sends.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        body.setSummary(text);
        return new YWMessage(YWMessage.SUB_MSG_TEXT, body, null);
    }

    /**
     * An image message whose content is the image file's path. The size, format and resolution
     * describe the file for the receiver; the in-memory kit passes the path itself.
     */
    public static YWMessage createImageMessage(String filePath, String previewFilePath, int width,
                                               int height, int size, String mimeType,
                                               YWEnum.SendImageResolutionType resolutionType) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(filePath);
        body.setSummary("[图片]");
        return new YWMessage(YWMessage.SUB_MSG_IMAGE, body,
                previewFilePath != null ? previewFilePath : filePath);
    }

    /** A message whose content the app's own chatting-page advice draws (see IMChattingPageOperateion). */
    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new YWMessage(YWMessage.SUB_MSG_CUSTOM, body, null);
    }
}
