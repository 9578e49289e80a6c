/*
 * JNI wrapper that holds a native SoundStretch object through swigCPtr; the static block loads
 * both native libraries before any call. delete frees the native object at most once, and only if
 * this wrapper owns it, then zeroes the pointer. finalize calls delete as a fallback.
 */
package org.norletra.jni;

public class SoundStretch {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  static {
      System.loadLibrary("soundstretch");
      System.loadLibrary("soundtouch");
  }
  
  protected SoundStretch(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(SoundStretch obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        wrapperJNI.delete_SoundStretch(swigCPtr);
      };
      swigCPtr = 0;
    }
    
  }
  
  public SoundStretch() {
    this(wrapperJNI.new_SoundStretch(), true);
  }
  
  /**
   * Forwards to native code with this wrapper's pointer; after delete that pointer is 0.
   */
  public void process(String inFilename, String outFilename,float tempoDelta,float pitchDelta,
      float rateDelta) {
    wrapperJNI.SoundStretch_process(swigCPtr, this, inFilename, outFilename,tempoDelta,pitchDelta,
        rateDelta); 
  }
  
}
