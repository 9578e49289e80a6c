// Stand-in for the app's backend services (server stand-in core): the in-memory data. It starts
// empty; it holds what the run gives it (a data file loaded by AppServer.load, or what the app
// posts). Users are JSON objects in the shape the app's UserInfo reads ("id", "nick", "head",
// "mobile", ...) plus the "token" made at login. Feature route modules keep their own rows in
// named tables (table(name)); a data file's top-level arrays are loaded into the tables of the
// same name.
package appserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public static class StoredFile {
        public final String mid;
        public final String name;
        public final byte[] bytes;

        StoredFile(String mid, String name, byte[] bytes) {
            this.mid = mid;
            this.name = name;
            this.bytes = bytes;
        }
    }

    private long lastId = 10000;
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, String> uploadTokens = new HashMap<String, String>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

    /** A fresh id (a string of digits, also used for mids), unique within this server. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    synchronized void seenId(String id) {
        try {
            lastId = Math.max(lastId, Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
    }

    // ---- users ----

    /** Adds a user; gives it an "id" and a "token" unless the profile already has them. */
    public synchronized JSONObject addUser(JSONObject profile) {
        try {
            if (profile.optString("id").length() == 0) {
                profile.put("id", newId());
            } else {
                seenId(profile.optString("id"));
            }
            if (profile.optString("token").length() == 0) {
                profile.put("token", UUID.randomUUID().toString().replace("-", ""));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        users.put(profile.optString("id"), profile);
        return profile;
    }

    public synchronized JSONObject user(String uid) {
        return uid == null ? null : users.get(uid);
    }

    /** All users, in no particular order (a copy). */
    public synchronized List<JSONObject> users() {
        return new ArrayList<JSONObject>(users.values());
    }

    /** The user whose id and token both match, or null. */
    public synchronized JSONObject user(String uid, String token) {
        JSONObject user = user(uid);
        if (user == null || token == null || !token.equals(user.optString("token"))) {
            return null;
        }
        return user;
    }

    // ---- uploads ----

    /** Makes an upload token bound to a fresh mid; returns {mid, token}. */
    public synchronized String[] newUploadToken() {
        String mid = newId();
        String token = UUID.randomUUID().toString().replace("-", "");
        uploadTokens.put(token, mid);
        return new String[]{mid, token};
    }

    public synchronized String midForToken(String token) {
        return token == null ? null : uploadTokens.get(token);
    }

    public synchronized StoredFile putFile(String mid, String name, byte[] bytes) {
        StoredFile file = new StoredFile(mid, name, bytes);
        files.put(mid, file);
        return file;
    }

    public synchronized StoredFile file(String mid) {
        return files.get(mid);
    }

    // ---- tables for feature modules ----

    /** The named table (created empty on first use); the list is synchronized. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = Collections.synchronizedList(new ArrayList<JSONObject>());
            tables.put(name, rows);
        }
        return rows;
    }
}
