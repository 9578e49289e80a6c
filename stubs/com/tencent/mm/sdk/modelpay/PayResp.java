// Stand-in for the WeChat SDK's pay response (com.tencent.mm.sdk.modelpay.PayResp): the outcome
// of a PayReq, delivered to the app's wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    /** Command type of WeChat Pay requests and responses. */
    public static final int COMMAND_PAY_BY_WX = 5;

    /** The prepay id of the order this response answers. */
    public String prepayId;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
