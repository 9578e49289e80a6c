// Stand-in for the Umeng social SDK's error type (com.umeng.socialize.exception.SocializeException),
// handed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
