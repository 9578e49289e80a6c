// Stand-in for the Alibaba IM kit (no registry serves it): enums used when building messages.
package com.alibaba.mobileim.channel;

public class YWEnum {

    /** Resolution an image message is sent with. */
    public enum SendImageResolutionType {
        ORIGINAL_IMAGE
    }
}
