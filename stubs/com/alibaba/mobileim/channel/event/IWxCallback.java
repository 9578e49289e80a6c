// Stand-in for the Alibaba IM kit (no registry serves it): the result callback of the kit's calls.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
