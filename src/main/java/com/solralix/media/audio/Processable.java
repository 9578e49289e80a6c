/*
 * Transforms a block of 16-bit PCM samples and returns the resulting block.
 */
package com.solralix.media.audio;

public interface Processable {

	public short[] doProcess(short[] pcm);
}
