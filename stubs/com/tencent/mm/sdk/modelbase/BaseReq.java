// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** The command type of this request; 5 is a WeChat Pay request. */
    public abstract int getType();
}
