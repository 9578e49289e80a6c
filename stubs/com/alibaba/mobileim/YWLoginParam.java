// Stand-in for the Alibaba IM kit (no registry serves it): who signs in to the IM. The stand-in's
// sign-in accepts any password, so only the user id is kept.
package com.alibaba.mobileim;

public class YWLoginParam {

    private final String userId;

    private YWLoginParam(String userId) {
        this.userId = userId;
    }

    public static YWLoginParam createLoginParam(String userId, String password) {
        return new YWLoginParam(userId);
    }

    String getUserId() {
        return userId;
    }
}
