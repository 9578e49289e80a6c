// Stand-in for the Alibaba IM kit (no registry serves it): the contact object the kit hands out.
package com.alibaba.mobileim.contact;

public class YWContactImpl implements IYWContact {

    private final String userId;
    private final String appKey;

    public YWContactImpl(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    /** The in-memory kit keeps no profile names, so there is no show name to give. */
    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }
}
