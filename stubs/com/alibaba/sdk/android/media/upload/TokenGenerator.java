// Stand-in for the Alibaba media-upload SDK (no registry serves it): supplies the upload token
// (the app gets it from its own server) for each upload.
package com.alibaba.sdk.android.media.upload;

public interface TokenGenerator {

    String generateToken(UploadPolicy policy);
}
