// Stand-in for the app's backend services (server stand-in core): one HTTP answer. JSON answers
// use the envelope {"status":200,"message":"...","attachment":...}; an error keeps HTTP 200 and
// puts its own status (e.g. 400) and message in the envelope.
package appserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    public final int httpCode;
    public final String contentType;
    public final byte[] body;

    public Response(int httpCode, String contentType, byte[] body) {
        this.httpCode = httpCode;
        this.contentType = contentType;
        this.body = body;
    }

    /** Success envelope; attachment may be a JSONObject, a JSONArray, a number, a string or null. */
    public static Response ok(Object attachment) {
        return envelope(200, "success", attachment);
    }

    public static Response error(int status, String message) {
        return envelope(status, message, null);
    }

    public static Response envelope(int status, String message, Object attachment) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("message", message);
            json.put("attachment", attachment == null ? JSONObject.NULL : attachment);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json(200, json);
    }

    public static Response json(int httpCode, JSONObject json) {
        return new Response(httpCode, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
