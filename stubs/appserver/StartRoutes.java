// Stand-in for the app's backend services: the calls the app makes while it starts
// (SolralixSeoulApplication.initApp and what its callback goes on to call, and the version check).
//   /m0/init/init-app.json            the app configuration that InitRequest reads, from server.config
//   /m0/init/init-user-device.json    records the device (param device)
//   /m0/user/v/user-info.json         the signed-in user's profile (params uid, token)
//   /packagemanager/versionupdateinfo.json   version check (param version): "no update" (no
//                                     attachment) unless the run put an "update" object in config
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartRoutes {

    /** The init-app keys and the server's default values for them. */
    private static final Object[][] INIT_DEFAULTS = {
            {"verify", 0},
            {"loginPre", "im_"},
            {"baseAudioUrl", "http://upload.media-host.example/audio/"},
            {"baseVideoUrl", "http://upload.media-host.example/video/"},
            {"baseFileUrl", "http://upload.media-host.example/file/"},
            {"subAppPlanetType", 0},
            {"subAppHomelandId", 0},
            {"mainActionType", 0},
            {"mainActionValue", 0},
            {"kpClassifyType", ""},
            {"kpClassifyValue", ""},
            {"cardAccount", ""},
            {"cardKey", ""},
            {"umengKey", ""},
            {"aliRsaPrivate", ""},
            {"planets", new JSONArray()},
    };

    public static void register(final AppServer server) {
        final Data data = new Data(server);
        try {
            for (Object[] entry : INIT_DEFAULTS) {
                if (!server.config.has((String) entry[0])) {
                    server.config.put((String) entry[0], entry[1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }

        server.route("/m0/init/init-app.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject attachment = new JSONObject();
                for (Object[] entry : INIT_DEFAULTS) {
                    attachment.put((String) entry[0], server.config.opt((String) entry[0]));
                }
                return Response.ok(attachment);
            }
        });

        server.route("/m0/init/init-user-device.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String device = request.param("device");
                if (device == null) {
                    return Response.error(400, "缺少设备号");
                }
                synchronized (server.store.table("devices")) {
                    for (JSONObject row : server.store.table("devices")) {
                        if (device.equals(row.optString("device"))) {
                            return Response.ok(row);
                        }
                    }
                    JSONObject row = new JSONObject();
                    row.put("device", device);
                    row.put("platform", request.params.get("platform"));
                    server.store.table("devices").add(row);
                    return Response.ok(row);
                }
            }
        });

        server.route("/m0/user/v/user-info.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                // the profile with its counts (UserRoutes) and, as UserInfo.fillThis reads it
                // back into the signed-in user, its token
                JSONObject attachment = new JSONObject();
                attachment.put("data", UserRoutes.signedIn(server, user));
                if (user.optJSONObject("card") != null) {
                    attachment.put("card", user.optJSONObject("card"));
                }
                return Response.ok(attachment);
            }
        });

        server.route("/packagemanager/versionupdateinfo.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.param("version") == null) {
                    return Response.error(400, "缺少版本");
                }
                return Response.ok(server.config.optJSONObject("update"));
            }
        });
    }
}
