// Stand-in for android-query's AjaxStatus (com.androidquery.callback): how an AQuery call ended.
// code is the HTTP status code, or NETWORK_ERROR when no answer came, or TRANSFORM_ERROR when the
// answer could not be read as JSON or parsed.
package com.androidquery.callback;

public class AjaxStatus {

    public static final int NETWORK_ERROR = -101;
    public static final int TRANSFORM_ERROR = -103;

    private final int code;
    private final String message;

    AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
