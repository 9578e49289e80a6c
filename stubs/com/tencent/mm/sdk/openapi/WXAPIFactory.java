// Stand-in for the WeChat SDK's API factory (com.tencent.mm.sdk.openapi.WXAPIFactory).
// WeChat Pay is a billing service: the stand-in answers every pay request "not paid", unless a
// test's own call to answerPaidForTest(true) says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    private static volatile boolean answerPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context, appId);
    }

    /** For tests only: true makes later pay requests answer "paid" (ERR_OK). */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    static boolean answersPaid() {
        return answerPaid;
    }
}
