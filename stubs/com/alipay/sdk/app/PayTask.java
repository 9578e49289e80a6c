// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask).
// Alipay is a billing service: pay() answers "not paid" (resultStatus 4000, payment failed),
// unless a test's own call to answerPaidForTest(true) says otherwise (resultStatus 9000).
// The answer has the SDK's result form: resultStatus={..};memo={..};result={..}
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean answerPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: true makes later pay calls answer "paid". */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /** Pays the signed order; blocks the calling (worker) thread and returns the result string. */
    public String pay(String orderInfo, boolean showPayLoading) {
        // Shows no payment screen, unlike the real SDK; ignores activity.
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
