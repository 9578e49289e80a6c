// Stand-in for the Yixia short-video recording SDK's set-up class (com.yixia.camera.VCamera).
// The recorder engine is outside code: the stand-in keeps the settings the app gives it.
package com.yixia.camera;

import android.content.Context;

public class VCamera {

    private static String videoCachePath;
    private static boolean debugMode;
    private static Context context;

    /** The folder recorded videos are cached in. */
    public static void setVideoCachePath(String path) {
        videoCachePath = path;
    }

    /** True turns the engine's log output on. */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initialize(Context appContext) {
        context = appContext;
    }
}
