// Stand-in for the Alibaba IM kit (no registry serves it): an IM user as a contact.
package com.alibaba.mobileim.contact;

public interface IYWContact {

    String getShowName();

    String getUserId();

    String getAppKey();
}
