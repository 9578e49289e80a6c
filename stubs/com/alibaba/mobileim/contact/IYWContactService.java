// Stand-in for the Alibaba IM kit (no registry serves it): the kit's contact service.
package com.alibaba.mobileim.contact;

public interface IYWContactService {

    void setContactHeadClickCallback(IYWContactHeadClickCallback callback);

    /** The contact if the IM knows this user, else null. */
    IYWContact getContactProfileInfo(String userId, String appKey);
}
