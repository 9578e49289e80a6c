// Stand-in for the Alibaba media-upload SDK (no registry serves it): the upload a token is asked
// for. The app's token generators hand out a token their server issued beforehand, so the policy
// carries nothing they read.
package com.alibaba.sdk.android.media.upload;

public class UploadPolicy {
}
