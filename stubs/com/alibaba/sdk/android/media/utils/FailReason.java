// Stand-in for the Alibaba media-upload SDK (no registry serves it): why an upload failed: the
// server's status (or the HTTP code, or -1 when the server could not be reached) and its message.
package com.alibaba.sdk.android.media.utils;

public class FailReason {

    private final int code;
    private final String message;

    public FailReason(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
