/*
 * Kinds of media. MediaService and MediaVoiceManager play only MEDIA_TYPE_VOICE and ignore the
 * others.
 */
package com.solralix.media.MediaUtils;

public enum  MediaType {
    MEDIA_TYPE_VOICE,
    MEDIA_TYPE_VIDEO
}
