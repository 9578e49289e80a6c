package org.norletra.jni;

/**
 * Native entry points of the soundstretch library (src/main/jni/soundstretch.cpp). SoundStretch
 * loads the libraries and holds the native object's address.
 */
public class wrapperJNI {

  /** Makes a native SoundStretch and returns its address. */
  public final static native long new_SoundStretch();

  /** Frees the native SoundStretch at this address. */
  public final static native void delete_SoundStretch(long jarg1);

  /**
   * Reads the WAV file inFilename, changes its tempo by tempoDelta percent, its pitch by
   * pitchDelta semitones and its playback rate by rateDelta percent, and writes the result to
   * the WAV file outFilename. A failure throws a RuntimeException.
   */
  public final static native void SoundStretch_process(long jarg1, SoundStretch jarg1_,
      String inFilename, String outFilename, float tempoDelta, float pitchDelta, float rateDelta);
}
