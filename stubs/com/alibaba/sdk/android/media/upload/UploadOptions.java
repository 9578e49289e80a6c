// Stand-in for the Alibaba media-upload SDK (no registry serves it): options of one upload. The
// upload server files each file whole, in one request, under the mid its token stands for, so
// neither the directory nor the block size changes how the stand-in uploads.
package com.alibaba.sdk.android.media.upload;

public class UploadOptions {

    private final String dir;
    private final int blockSize;

    private UploadOptions(Builder builder) {
        this.dir = builder.dir;
        this.blockSize = builder.blockSize;
    }

    public static class Builder {

        private String dir;
        private int blockSize;

        public Builder dir(String dir) {
            this.dir = dir;
            return this;
        }

        public Builder blockSize(int blockSize) {
            this.blockSize = blockSize;
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
