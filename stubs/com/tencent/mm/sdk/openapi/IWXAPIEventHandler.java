// Stand-in for the WeChat SDK's event handler (com.tencent.mm.sdk.openapi.IWXAPIEventHandler):
// what IWXAPI.handleIntent hands a request or response from WeChat to.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
