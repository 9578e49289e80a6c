// Stand-in for the Alibaba IM kit (no registry serves it): account id helpers.
package com.alibaba.mobileim.channel.util;

public class AccountUtils {

    /**
     * A long id is "prefix:userId"; the short id is the part after the prefix. Ids without a
     * prefix are short already.
     */
    public static String getShortUserID(String longId) {
        if (longId == null) {
            return null;
        }
        int i = longId.lastIndexOf(':');
        return i < 0 ? longId : longId.substring(i + 1);
    }
}
