// Stand-in for the app's media upload and file hosts.
//   /auth/file.json, /auth/get.json, /auth/img.json, /auth/video.json
//       an upload token bound to a fresh mid: attachment {"key":"<mid>","token":"<token>"}
//   /upload?token=<token>&name=<file name>   (multipart/form-data, field "file")
//       stores the bytes under the token's mid (a fresh mid when the token is unknown):
//       attachment {"mid":"<mid>","url":"<url>"}
//   any other multipart POST with a "file" part: handled as /upload
//   any other GET whose last path segment starts with a stored mid followed by a non-digit or
//       the end (/pic/10023_200x200.png, /audio/10023.mp3, /10023): the stored bytes
package appserver;

import java.net.URLConnection;

import org.json.JSONObject;

public class UploadRoutes {

    static final String FILE_HOST_URL = "http://upload.media-host.example/file/";

    public static void register(final AppServer server) {
        Route token = new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String[] midAndToken = server.store.newUploadToken();
                JSONObject attachment = new JSONObject();
                attachment.put("key", midAndToken[0]);
                attachment.put("token", midAndToken[1]);
                return Response.ok(attachment);
            }
        };
        server.route("/auth/file.json", token);
        server.route("/auth/get.json", token);
        server.route("/auth/img.json", token);
        server.route("/auth/video.json", token);

        final Route upload = new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                Request.Part part = request.files.get("file");
                if (part == null) {
                    return Response.error(400, "没有文件");
                }
                String mid = server.store.midForToken(request.param("token"));
                if (mid == null) {
                    mid = server.store.newId();
                }
                String name = request.param("name") != null ? request.param("name") : part.fileName;
                server.store.putFile(mid, name, part.bytes);
                JSONObject attachment = new JSONObject();
                attachment.put("mid", mid);
                attachment.put("url", FILE_HOST_URL + mid + extension(name));
                return Response.ok(attachment);
            }
        };
        server.route("/upload", upload);

        server.fallback(new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                if ("POST".equals(request.method) && request.files.containsKey("file")) {
                    return upload.handle(request);
                }
                return null;
            }
        });

        server.fallback(new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                if (!"GET".equals(request.method) && !"HEAD".equals(request.method)) {
                    return null;
                }
                String last = request.path.substring(request.path.lastIndexOf('/') + 1);
                int digits = 0;
                while (digits < last.length() && Character.isDigit(last.charAt(digits))) {
                    digits++;
                }
                if (digits == 0) {
                    return null;
                }
                Store.StoredFile file = server.store.file(last.substring(0, digits));
                if (file == null) {
                    return null;
                }
                String type = file.name == null ? null : URLConnection.guessContentTypeFromName(file.name);
                return new Response(200, type == null ? "application/octet-stream" : type, file.bytes);
            }
        });
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || name.indexOf('/', dot) >= 0 ? "" : name.substring(dot);
    }
}
