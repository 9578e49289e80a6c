// Stand-in for the WeChat SDK's API implementation behind IWXAPI. It plays WeChat's part too:
// a pay request is answered by starting the app's <package>.wxapi.WXPayEntryActivity, the screen
// WeChat opens with a pay result, whose handleIntent then gives the app a PayResp. The answer is
// ERR_COMM (not paid) unless a test called WXAPIFactory.answerPaidForTest(true) (then ERR_OK).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";

    private final Context context;
    private String appId;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        // The order's fields are not checked, while the WeChat SDK's sendReq gives false when the
        // request's checkArgs fails, e.g. an empty prepayId or sign.
        PayReq payReq = (PayReq) req;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(),
                context.getPackageName() + ".wxapi.WXPayEntryActivity"));
        intent.putExtra(EXTRA_COMMAND_TYPE, PayResp.COMMAND_PAY_BY_WX);
        intent.putExtra(EXTRA_ERR_CODE, WXAPIFactory.answersPaid()
                ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_COMM);
        intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != PayResp.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        handler.onResp(resp);
        return true;
    }
}
