// Stand-in for the Umeng social SDK's share entity (com.umeng.socialize.bean.SocializeEntity):
// the service's record of a share, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String descriptor;

    public SocializeEntity(String descriptor) {
        this.descriptor = descriptor;
    }
}
