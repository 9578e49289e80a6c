// Stand-in for the Alibaba IM kit (no registry serves it): one user's tribes (IM groups).
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface IYWTribeService {

    /** The tribe if the user is in it, else null. */
    YWTribe getTribe(long tribeId);

    /** Answers onSuccess(tribe), or onError if there is no such tribe. */
    void getTribeFromServer(IWxCallback callback, long tribeId);

    /** Answers onSuccess(List of the user's tribes); the callback may be null. */
    void getAllTribesFromServer(IWxCallback callback);

    /** Mutes the tribe for the user: its messages still count unread but raise no notification. */
    void blockTribe(YWTribe tribe, IWxCallback callback);

    void unblockTribe(YWTribe tribe, IWxCallback callback);
}
