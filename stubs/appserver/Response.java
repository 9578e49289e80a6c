// Stand-in for the app's backend services (server stand-in core): one HTTP answer. JSON answers
// use the envelope {"status":200,"message":"...","attachment":...}; an error keeps HTTP 200 and
// puts its own status (e.g. 400) and message in the envelope. A handler, or a helper it calls,
// may throw Refused to answer an error at once.
package appserver;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    /** An error envelope to answer at once; AppServer answers it in place of the handler's answer. */
    public static class Refused extends Exception {
        public final Response response;

        public Refused(int status, String message) {
            super(message, null, false, false);
            this.response = error(status, message);
        }
    }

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

    /** A web page: title (already escaped) and body (HTML) in the page frame the web screens load. */
    public static Response html(int httpCode, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        return new Response(httpCode, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Text made safe inside HTML elements and quoted attributes. */
    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
