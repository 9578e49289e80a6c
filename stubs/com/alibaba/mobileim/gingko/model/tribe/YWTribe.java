// Stand-in for the Alibaba IM kit (no registry serves it): a tribe (IM group). Its members and mute
// state are kept by the in-memory store (com.alibaba.mobileim.conversation.IMStore).
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {

    private final long tribeId;
    private final String tribeName;
    private final YWTribeType tribeType;

    public YWTribe(long tribeId, String tribeName, YWTribeType tribeType) {
        this.tribeId = tribeId;
        this.tribeName = tribeName;
        this.tribeType = tribeType;
    }

    public long getTribeId() {
        return tribeId;
    }

    public String getTribeName() {
        return tribeName;
    }

    public YWTribeType getTribeType() {
        return tribeType;
    }
}
