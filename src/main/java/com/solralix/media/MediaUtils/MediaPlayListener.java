/*
 * Gives empty bodies for every MediaListener callback, so a subclass overrides only the events it
 * needs.
 */
package com.solralix.media.MediaUtils;

public abstract class MediaPlayListener implements MediaManager.MediaListener {

    @Override
    public void playStart(MediaInfo info) {

    }

    @Override
    public void playPause(MediaInfo info) {

    }

    @Override
    public void playEnd(MediaInfo info) {

    }

    @Override
    public void playFail(MediaInfo info, String errorMsg) {

    }
}
