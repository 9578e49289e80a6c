// Stand-in for the Umeng analytics SDK entry point (com.umeng.analytics.MobclickAgent).
// Analytics is an outside reporting service: this stand-in accepts the calls and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static UMAnalyticsConfig config;

    /** Starts the analytics session with the app key and channel. */
    public static void startWithConfigure(UMAnalyticsConfig analyticsConfig) {
        config = analyticsConfig;
    }

    /** Marks a screen as shown, for session and page statistics. */
    public static void onResume(Context context) {
    }

    /** Marks a screen as left. */
    public static void onPause(Context context) {
    }

    /** Counts one occurrence of a named event. Nothing is sent. */
    public static void onEvent(Context context, String eventId) {
    }

    /** App key and channel the analytics session starts with. */
    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }
}
