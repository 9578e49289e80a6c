// Stand-in for the app's backend services: the rows that several route modules share, and the rules
// they all follow. Tables (Store.table):
//   "homelands"  one planet each, in the shape DomainInfo.fillThis reads (id, name, icon, planetType,
//                descrp, tagName, allow, bevyId, ...) plus "ownerUid" and "createTime"
//   "follows"    {uid, homelandId, createTime}: a user follows a planet
//   "houses"     one card each, in the shape CardInfo.fillThis reads (id, content, type, pictures, ...)
//                plus "uid" (the author), "homelandId", "planetType" and "createTime"
//   "lauds"      {uid, houseId}: a user likes a card
// Rows are stored without the per-viewer fields; homelandFor / cardFor add them for one viewer.
// The planet types are server.config "planets" (the init-app list: {planetType, name, icon, smallIcon}).
// A handler refuses a request (Response.Refused) through signedIn and found.
package appserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    private final Store store;
    private final JSONObject config;

    public Data(AppServer server) {
        this.store = server.store;
        this.config = server.config;
    }

    // ---- users ----

    /** The user named by the request's uid and token, or null when they do not match a user. */
    public JSONObject user(Request request) {
        return store.user(request.param("uid"), request.param("token"));
    }

    /** The user named by the request's uid and token; refuses with 400 "请先登录" when there is none. */
    public JSONObject signedIn(Request request) throws Response.Refused {
        return found(user(request), "请先登录");
    }

    /** The id of the user named by the request's uid and token, or null. */
    public String viewer(Request request) {
        JSONObject user = user(request);
        return user == null ? null : user.optString("id");
    }

    /** A user as other people see it (UserInfo's keys), without the token; null for null. */
    public static JSONObject publicUser(JSONObject user) throws JSONException {
        if (user == null) {
            return null;
        }
        JSONObject copy = copy(user);
        copy.remove("token");
        copy.remove("card");
        return copy;
    }

    // ---- planets ----

    public List<JSONObject> homelands() {
        return store.table("homelands");
    }

    public JSONObject homeland(String id) {
        return find(homelands(), "id", id);
    }

    /** The config planet of that planet type, or null. */
    public JSONObject planet(String planetType) {
        return find(objects(config.optJSONArray("planets")), "planetType", planetType.trim());
    }

    /** Stores a new planet owned by owner (which follows it), with a fresh id that is also its chat group. */
    public JSONObject addHomeland(JSONObject row, JSONObject owner) throws JSONException {
        String id = store.newId();
        row.put("id", id);
        row.put("bevyId", id);
        row.put("ownerUid", owner.optString("id"));
        row.put("createTime", System.currentTimeMillis());
        row.put("modifyTime", System.currentTimeMillis());
        homelands().add(row);
        follow(owner.optString("id"), id);
        return row;
    }

    public boolean follows(String uid, String homelandId) {
        return uid != null && findFollow(uid, homelandId) != null;
    }

    public void follow(String uid, String homelandId) throws JSONException {
        synchronized (store.table("follows")) {
            if (findFollow(uid, homelandId) == null) {
                store.table("follows").add(new JSONObject().put("uid", uid).put("homelandId", homelandId)
                        .put("createTime", System.currentTimeMillis()));
            }
        }
    }

    public void unfollow(String uid, String homelandId) {
        store.table("follows").remove(findFollow(uid, homelandId));
    }

    private JSONObject findFollow(String uid, String homelandId) {
        return find(store.table("follows"), "uid", uid, "homelandId", homelandId);
    }

    /** The planet as the viewer (uid, may be null) sees it: follow flag, owner, card and follower counts. */
    public JSONObject homelandFor(JSONObject row, String viewerUid) throws JSONException {
        JSONObject copy = copy(row);
        copy.put("follow", follows(viewerUid, row.optString("id")) ? 1 : 0);
        copy.put("userModel", publicUser(store.user(row.optString("ownerUid"))));
        copy.put("houseCount", list(cards(), "homelandId", row.optString("id")).size());
        copy.put("followCount", list(store.table("follows"), "homelandId", row.optString("id")).size());
        return copy;
    }

    // ---- cards ----

    public List<JSONObject> cards() {
        return store.table("houses");
    }

    public JSONObject card(String id) {
        return find(cards(), "id", id);
    }

    /** Stores a new card by author in the planet, with a fresh id; its counts start at 0. */
    public JSONObject addCard(JSONObject card, JSONObject author, JSONObject homeland) throws JSONException {
        card.put("id", store.newId());
        card.put("uid", author.optString("id"));
        card.put("homelandId", homeland.optString("id"));
        card.put("planetType", homeland.optInt("planetType"));
        card.put("createTime", System.currentTimeMillis());
        if (!card.has("top")) {
            card.put("top", 0);
        }
        cards().add(card);
        return card;
    }

    public boolean likes(String uid, String cardId) {
        return uid != null && findLaud(uid, cardId) != null;
    }

    /** Likes (true) or unlikes the card for uid; answers the card's like count afterwards. */
    public int laud(String uid, String cardId, boolean like) throws JSONException {
        synchronized (store.table("lauds")) {
            JSONObject row = findLaud(uid, cardId);
            if (like && row == null) {
                store.table("lauds").add(new JSONObject().put("uid", uid).put("houseId", cardId));
            } else if (!like && row != null) {
                store.table("lauds").remove(row);
            }
            return list(store.table("lauds"), "houseId", cardId).size();
        }
    }

    private JSONObject findLaud(String uid, String cardId) {
        return find(store.table("lauds"), "uid", uid, "houseId", cardId);
    }

    /** The card as the viewer sees it: author, planet, like count and the viewer's own like. */
    public JSONObject cardFor(JSONObject row, String viewerUid) throws JSONException {
        JSONObject copy = copy(row);
        copy.put("userModel", publicUser(store.user(row.optString("uid"))));
        JSONObject homeland = homeland(row.optString("homelandId"));
        if (homeland != null) {
            copy.put("homeLandModel", homelandFor(homeland, viewerUid));
        }
        copy.put("laudCount", list(store.table("lauds"), "houseId", row.optString("id")).size());
        copy.put("hasLaud", likes(viewerUid, row.optString("id")) ? 1 : 0);
        return copy;
    }

    // ---- lists ----

    /** The rows whose key has the given value (compared as text), in table order. */
    public static List<JSONObject> list(List<JSONObject> table, String key, String value) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (table) {
            for (JSONObject row : table) {
                if (value != null && value.equals(row.optString(key))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    public static JSONObject find(List<JSONObject> table, String key, String value) {
        List<JSONObject> rows = list(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The first row whose two keys have the given values (compared as text), or null. */
    public static JSONObject find(List<JSONObject> table, String key, String value, String key2, String value2) {
        return find(list(table, key, value), key2, value2);
    }

    /** The objects of a JSON array (null for none), in order; other values are left out. */
    public static List<JSONObject> objects(JSONArray array) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                rows.add(array.optJSONObject(i));
            }
        }
        return rows;
    }

    /** The row; refuses with 400 and the message when it is null. */
    public static JSONObject found(JSONObject row, String message) throws Response.Refused {
        if (row == null) {
            throw new Response.Refused(400, message);
        }
        return row;
    }

    /** A copy of a table's rows, taken under its lock. */
    public static List<JSONObject> rows(List<JSONObject> table) {
        synchronized (table) {
            return new ArrayList<JSONObject>(table);
        }
    }

    /** The page the request asks for: "pageno" counts from 1 (default 1), "pagesize" defaults to 20. */
    public static <T> List<T> page(List<T> rows, Request request) {
        int size = number(request.param("pagesize"), 20);
        return skip(rows, (Math.max(number(request.param("pageno"), 1), 1) - 1) * size, request);
    }

    /** The rows after the one whose "id" is lastId (all rows when lastId is absent), at most "pagesize". */
    public static List<JSONObject> after(List<JSONObject> rows, String lastId, Request request) {
        int from = 0;
        if (lastId != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (lastId.equals(rows.get(i).optString("id"))) {
                    from = i + 1;
                }
            }
        }
        return skip(rows, from, request);
    }

    /** At most "pagesize" (default 20) rows after the first offset rows. */
    public static <T> List<T> skip(List<T> rows, int offset, Request request) {
        int size = number(request.param("pagesize"), 20);
        int from = Math.min(Math.max(offset, 0), rows.size());
        return new ArrayList<T>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    public interface Measure {
        long of(JSONObject row);
    }

    /** Sorts by the measure, largest first; the sort is stable. */
    public static void sortDown(List<JSONObject> rows, final Measure measure) {
        final Map<JSONObject, Long> values = new IdentityHashMap<JSONObject, Long>();
        for (JSONObject row : rows) {
            values.put(row, measure.of(row));
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(values.get(b), values.get(a));
            }
        });
    }

    public static String text(String value) {
        return value == null ? "" : value;
    }

    public static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static JSONObject copy(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject();
        synchronized (row) {
            Iterator<String> keys = row.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                copy.put(key, row.get(key));
            }
        }
        return copy;
    }
}
