/*
 * Wraps native encoder functions; the static block loads the native library when the class is
 * first initialized, before any native method can run.
 */
package com.solralix.encode;

import android.util.Log;

public class AACEncode {
    
    public static int MIN_BUFFER_SIZE = 2048;

    static{
        System.loadLibrary("FraunhoferAAC");
    }

    /**
     * Logs the native stringTest result at error level, so an unresolved native method shows up
     * here as an UnsatisfiedLinkError.
     */
    public void load(){
        Log.e(getClass().getSimpleName(), stringTest());
    }

    public native String stringTest();
    public native String init(String inPath, int aot, int eld_sbr, int afterburner, int bitrate);
    public native void encode(byte[] buffer);
    public native String release();
}
