// Stand-in for the Alibaba media-upload SDK (no registry serves it): why an upload failed: the
// server's message (or the HTTP code, or why the server could not be reached).
package com.alibaba.sdk.android.media.utils;

public class FailReason {

    private final String message;

    public FailReason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
