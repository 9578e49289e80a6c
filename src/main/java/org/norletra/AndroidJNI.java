package org.norletra;

import org.norletra.jni.SoundStretch;

/**
 * Holds the one SoundStretch the voice-change screens share. Loading this class loads the
 * soundstretch and soundtouch libraries (through SoundStretch).
 */
public class AndroidJNI {

	/**
	 * Built once, when this class is first used, and shared by every caller.
	 */
	public static SoundStretch soundStretch = new SoundStretch();

}
