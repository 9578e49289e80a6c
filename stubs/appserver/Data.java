// Stand-in for the app's backend services: the rows that several route modules share, and the rules
// they all follow. Tables (Store.table):
//   "homelands"  one planet each, in the shape DomainInfo.fillThis reads (id, name, icon, planetType,
//                descrp, tagName, allow, bevyId, ...) plus "ownerUid" and "createTime"
//   "follows"    {uid, homelandId, createTime}: a user follows a planet
//   "houses"     one card each, in the shape CardInfo.fillThis reads (id, content, type, pictures, ...)
//                plus "uid" (the author), "homelandId", "planetType" and "createTime"
//   "lauds"      {uid, houseId}: a user likes a card
// Rows are stored without the per-viewer fields; homelandFor / cardFor add them for one viewer.
package appserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    private final Store store;

    public Data(AppServer server) {
        this.store = server.store;
    }

    // ---- users ----

    /** The user named by the request's uid and token, or null when they do not match a user. */
    public JSONObject user(Request request) {
        return store.user(request.param("uid"), request.param("token"));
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
        synchronized (store.table("follows")) {
            for (JSONObject row : store.table("follows")) {
                if (uid.equals(row.optString("uid")) && homelandId.equals(row.optString("homelandId"))) {
                    return row;
                }
            }
        }
        return null;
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
        synchronized (store.table("lauds")) {
            for (JSONObject row : store.table("lauds")) {
                if (uid.equals(row.optString("uid")) && cardId.equals(row.optString("houseId"))) {
                    return row;
                }
            }
        }
        return null;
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

    /** The page the request asks for: "pageno" counts from 1 (default 1), "pagesize" defaults to 20. */
    public static <T> List<T> page(List<T> rows, Request request) {
        int size = number(request.param("pagesize"), 20);
        int from = (Math.max(number(request.param("pageno"), 1), 1) - 1) * size;
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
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
        int size = number(request.param("pagesize"), 20);
        return new ArrayList<JSONObject>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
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
