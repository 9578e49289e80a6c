// Stand-in for the Alibaba SDK base (no registry serves it). It needs no set-up of its own, so the
// initialisation succeeds (on the main thread, like the real asynchronous one).
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.callback.InitResultCallback;

public class AlibabaSDK {

    private static final String TAG = "AlibabaSDK";
    private static boolean debug;

    public static void turnOnDebug() {
        debug = true;
    }

    public static void asyncInit(Context context, final InitResultCallback callback) {
        if (debug) {
            Log.d(TAG, "asyncInit");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
