// Stand-in for the Yixia recording SDK's logger (com.yixia.camera.util.Log): writes to logcat.
package com.yixia.camera.util;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
