// Stand-in for the app's backend services (server stand-in core): one parsed HTTP request.
// params holds the query parameters and the form-urlencoded or multipart text fields (UTF-8
// decoded); files holds the multipart file parts by field name.
package appserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public static class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final String method;
    /** "https" for a request inside a CONNECT tunnel, else "http". */
    public final String scheme;
    /** Host the client asked for (from the absolute URI, the CONNECT target or the Host header), without port. */
    public final String host;
    public final String path;
    public final String query;
    public final Map<String, String> headers;
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    public final byte[] body;

    Request(String method, String scheme, String host, String path, String query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.scheme = scheme;
        this.host = host;
        this.path = path;
        this.query = query;
        this.headers = headers;
        this.body = body;
    }

    /** The parameter's value, or null when it is absent, blank or "null" (the app's URL builder writes a
     *  null value as the text "null"). */
    public String param(String name) {
        String value = params.get(name);
        if (value == null || value.trim().length() == 0 || "null".equals(value)) {
            return null;
        }
        return value;
    }

    /** The first of the names whose parameter is absent or blank, or null when all are there. */
    public String missing(String... names) {
        for (String name : names) {
            if (param(name) == null) {
                return name;
            }
        }
        return null;
    }
}
