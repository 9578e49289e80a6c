// Stand-in for the app's backend services: planets (homelands), following them, their labels,
// classifications, icons, rankings and lists. Rows live in Data's shared tables ("homelands",
// "follows", "houses") and in this module's own tables, filled by a data file or by the run:
//   "tags"           a label: {id, name, icon, status}
//   "classifies"     a category: {id, name, icon, status, type, classifyValue, createTime} and, when
//                    it belongs to one app only, "appid". Its type says what classifyValue picks:
//                    1 the planets of that planet type, 2 the planets carrying that label id
//   "homelandicons"  an icon offered for a planet's logo: {mediaId}
//   "homelandRanks"  the hot ranking as last answered: {homelandId, rank}
// The planet types are server.config "planets" (the init-app list: {planetType, name, icon,
// smallIcon}). A planet row keeps what it was created with: name, icon, planetType, descrp,
// tagName and tagId (comma lists), plus Data's id, bevyId, ownerUid, createTime, modifyTime.
//
//   /m0/homeland/v/check.json                 may the user create: bindMobile, timeFlag, text
//   /m0/homeland/v/check-homelandname.json    name (homelandid: the planet being renamed) is free
//   /m0/homeland/v/add.json                   create (planetType, icon, descrp, name, tagname, tagid)
//   /m0/homeland/see-homeland                 one planet (homelandid): attachment {data}
//   /m0/homeland/v/update-homeland            owner renames or redescribes (homelandid, name, descrp)
//   /m0/homeland/v/update-homeland-logo.json  owner changes the logo (homelandid, icon)
//   /m0/homelandicon/list.json                the logo icons, paged
//   /m0/planet/list.json                      the planet types, paged
//   /m0/tag/list.json                         the labels
//   /m0/classify/gain-classify.json, /m0/classify/gain-classify   the categories (of appid)
//   /m0/classify/gain-classfiy-homeland.json  one category's planets (classifytype, classifyvalue) in a city
//                                             (city; none or "全国" for all), paged
//   /m0/follow/v/list.json                    the planets the user follows, last followed first; event
//                                             planets with the user's "enroll" (EventRoutes)
//   /m0/follow/v/followed.json                follow (homelandid)
//   /m0/follow/v/cancel-followed.json         unfollow (homelandid); an owner cannot
//   /m0/homeland/recommendListV2.json         recommended: planets the viewer does not follow, those marked
//                                             "recommend" 1 first, hottest first, paged
//   /m0/homeland/recommendlist.json           the same, first page
//   /m0/homeland/rank-list.json               hot ranking by followers + cards, with the move since the last answer
//   /m0/homeland/listV2.json                  newest planets first, paged
//   /m0/homeland/search.json                  planets whose name holds "name", paged
//   /m0/homeland/v/my-homeland.json           planets the user created, newest first, paged
//   /m0/homeland/v/go-homeland-list.json      planets the user took part in (posted cards in), paged
//   /m0/homeland/go-homeland-list.json        the same for another user (otheruid)
// Every planet answered is Data.homelandFor's view plus "planetModel" (its planet type from the
// config), "houseCountText" and, in the took-part lists, "createHouseCount".
package appserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanetRoutes {

    static final int NAME_MIN = 3;
    static final int NAME_MAX = 10;
    /** Hours a user waits after creating a planet before the next one (config "createIntervalHours"). */
    static final int CREATE_INTERVAL_HOURS = 24;

    private final AppServer server;
    private final Data data;

    PlanetRoutes(AppServer server) {
        this.server = server;
        this.data = new Data(server);
    }

    public static void register(final AppServer server) {
        final PlanetRoutes p = new PlanetRoutes(server);

        server.route("/m0/homeland/v/check.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                int hours = server.config.optInt("createIntervalHours", CREATE_INTERVAL_HOURS);
                long last = 0;
                for (JSONObject row : Data.list(p.data.homelands(), "ownerUid", user.optString("id"))) {
                    last = Math.max(last, row.optLong("createTime"));
                }
                boolean timeOk = System.currentTimeMillis() - last >= hours * 3600000L;
                JSONObject attachment = new JSONObject();
                attachment.put("bindMobile", user.optString("mobile").length() > 0 ? "1" : "0");
                attachment.put("timeFlag", timeOk ? "1" : "0");
                attachment.put("text", timeOk ? "每" + hours + "小时可创建一个星球"
                        : hours + "小时内只能创建一个星球");
                return Response.ok(attachment);
            }
        });

        server.route("/m0/homeland/v/check-homelandname.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                p.data.signedIn(request);
                String problem = p.nameProblem(request.param("name"), request.param("homelandid"));
                return problem != null ? Response.error(400, problem) : Response.ok(new JSONObject());
            }
        });

        server.route("/m0/homeland/v/add.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                String name = request.param("name");
                String problem = p.nameProblem(name, null);
                if (problem != null) {
                    return Response.error(400, problem);
                }
                if (request.param("planetType") == null || p.data.planet(request.param("planetType")) == null) {
                    return Response.error(400, "请选择星球类型");
                }
                if (request.param("descrp") == null) {
                    return Response.error(400, "请填写星球简介");
                }
                JSONObject row = new JSONObject();
                row.put("name", name.trim());
                row.put("planetType", Data.number(request.param("planetType"), 0));
                row.put("icon", Data.number(request.param("icon"), 0));
                row.put("descrp", request.param("descrp"));
                row.put("tagName", Data.text(request.param("tagname")));
                row.put("tagId", Data.text(request.param("tagid")));
                synchronized (p.data.homelands()) {
                    // checked again under the lock: two creations of one name cannot both pass
                    if (p.nameProblem(name, null) != null) {
                        return Response.error(400, p.nameProblem(name, null));
                    }
                    p.data.addHomeland(row, user);
                }
                return Response.ok(new JSONObject().put("homeland", p.view(row, user.optString("id"))));
            }
        });

        server.route("/m0/homeland/see-homeland", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                if (request.param("homelandid") == null) {
                    return Response.error(400, "缺少星球");
                }
                JSONObject row = Data.found(p.data.homeland(request.param("homelandid")), "星球不存在");
                return Response.ok(new JSONObject().put("data", p.view(row, p.data.viewer(request))));
            }
        });

        server.route("/m0/homeland/v/update-homeland", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject row = p.owned(request);
                String name = request.param("name");
                String descrp = request.param("descrp");
                if (name == null && descrp == null) {
                    return Response.error(400, "没有要修改的内容");
                }
                synchronized (p.data.homelands()) {
                    if (name != null) {
                        String problem = p.nameProblem(name, row.optString("id"));
                        if (problem != null) {
                            return Response.error(400, problem);
                        }
                        row.put("name", name.trim());
                    }
                    if (descrp != null) {
                        row.put("descrp", descrp);
                    }
                    row.put("modifyTime", System.currentTimeMillis());
                }
                return Response.ok(new JSONObject().put("homeland", p.view(row, p.data.viewer(request))));
            }
        });

        server.route("/m0/homeland/v/update-homeland-logo.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject row = p.owned(request);
                if (request.param("icon") == null) {
                    return Response.error(400, "请选择星球头像");
                }
                row.put("icon", Data.number(request.param("icon"), 0));
                row.put("modifyTime", System.currentTimeMillis());
                return Response.ok(new JSONObject().put("homeland", p.view(row, p.data.viewer(request))));
            }
        });

        server.route("/m0/homelandicon/list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.ok(dataOf(Data.page(Data.rows(server.store.table("homelandicons")), request)));
            }
        });

        server.route("/m0/planet/list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.ok(dataOf(Data.page(Data.objects(server.config.optJSONArray("planets")), request)));
            }
        });

        server.route("/m0/tag/list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.ok(dataOf(Data.rows(server.store.table("tags"))));
            }
        });

        Route classifies = new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : Data.rows(server.store.table("classifies"))) {
                    if (!row.has("appid") || row.optString("appid").equals(request.param("appid"))) {
                        rows.add(row);
                    }
                }
                return Response.ok(dataOf(rows));
            }
        };
        server.route("/m0/classify/gain-classify.json", classifies);
        server.route("/m0/classify/gain-classify", classifies);

        server.route("/m0/classify/gain-classfiy-homeland.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String missing = request.missing("classifytype", "classifyvalue");
                if (missing != null) {
                    return Response.error(400, "缺少分类");
                }
                String type = request.param("classifytype").trim();
                String value = request.param("classifyvalue").trim();
                if (!"1".equals(type) && !"2".equals(type)) {
                    return Response.error(400, "没有这种分类");
                }
                String city = request.param("city");
                boolean allCities = city == null || city.trim().isEmpty() || "全国".equals(city.trim());
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : p.newestFirst()) {
                    boolean match = "1".equals(type) ? value.equals(row.optString("planetType"))
                            : Arrays.asList(row.optString("tagId").split(",")).contains(value);
                    if (match && (allCities || city.trim().equals(row.optString("city")))) {
                        rows.add(row);
                    }
                }
                return Response.ok(dataOf(p.views(Data.page(rows, request), p.data.viewer(request))));
            }
        });

        server.route("/m0/follow/v/list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                List<JSONObject> follows = Data.list(server.store.table("follows"), "uid", user.optString("id"));
                Collections.reverse(follows);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject follow : follows) {
                    JSONObject row = p.data.homeland(follow.optString("homelandId"));
                    if (row != null) {
                        rows.add(row);
                    }
                }
                JSONArray views = p.views(rows, user.optString("id"));
                for (int i = 0; i < views.length(); i++) {
                    if (rows.get(i).optInt("planetType") == EventRoutes.EVENT) {
                        views.getJSONObject(i).put("enroll", EventRoutes.enroll(server, rows.get(i), user.optString("id")));
                    }
                }
                return Response.ok(dataOf(views));
            }
        });

        server.route("/m0/follow/v/followed.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                JSONObject row = Data.found(p.data.homeland(request.param("homelandid")), "星球不存在");
                p.data.follow(user.optString("id"), row.optString("id"));
                return Response.ok(new JSONObject().put("homeland", p.view(row, user.optString("id"))));
            }
        });

        server.route("/m0/follow/v/cancel-followed.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                JSONObject row = Data.found(p.data.homeland(request.param("homelandid")), "星球不存在");
                if (user.optString("id").equals(row.optString("ownerUid"))) {
                    return Response.error(400, "星主不能取消关注自己的星球");
                }
                if (!p.data.follows(user.optString("id"), row.optString("id"))) {
                    return Response.error(400, "还没有关注这个星球");
                }
                p.data.unfollow(user.optString("id"), row.optString("id"));
                return Response.ok(new JSONObject().put("homeland", p.view(row, user.optString("id"))));
            }
        });

        Route recommended = new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String viewer = p.data.viewer(request);
                return Response.ok(dataOf(p.views(Data.page(p.recommended(viewer), request), viewer)));
            }
        };
        server.route("/m0/homeland/recommendListV2.json", recommended);
        server.route("/m0/homeland/recommendlist.json", recommended);

        server.route("/m0/homeland/rank-list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                return Response.ok(dataOf(p.ranking(p.data.viewer(request))));
            }
        });

        server.route("/m0/homeland/listV2.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String viewer = p.data.viewer(request);
                return Response.ok(dataOf(p.views(Data.page(p.newestFirst(), request), viewer)));
            }
        });

        server.route("/m0/homeland/search.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String name = request.param("name");
                if (name == null) {
                    return Response.error(400, "请输入星球名");
                }
                String wanted = name.trim().toLowerCase(Locale.ROOT);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : p.newestFirst()) {
                    if (row.optString("name").toLowerCase(Locale.ROOT).contains(wanted)) {
                        rows.add(row);
                    }
                }
                String viewer = p.data.viewer(request);
                return Response.ok(dataOf(p.views(Data.page(rows, request), viewer)));
            }
        });

        server.route("/m0/homeland/v/my-homeland.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (JSONObject row : p.newestFirst()) {
                    if (user.optString("id").equals(row.optString("ownerUid"))) {
                        rows.add(row);
                    }
                }
                return Response.ok(dataOf(p.views(Data.page(rows, request), user.optString("id"))));
            }
        });

        server.route("/m0/homeland/v/go-homeland-list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = p.data.signedIn(request);
                return Response.ok(dataOf(p.tookPart(user.optString("id"), user.optString("id"), request)));
            }
        });

        server.route("/m0/homeland/go-homeland-list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String other = request.param("otheruid");
                if (other == null || server.store.user(other) == null) {
                    return Response.error(400, "用户不存在");
                }
                return Response.ok(dataOf(p.tookPart(other, p.data.viewer(request), request)));
            }
        });
    }

    // ---- rules ----

    /** Why name cannot name a planet (null when it can); exceptId is the planet being renamed. */
    String nameProblem(String name, String exceptId) {
        if (name == null) {
            return "请填写星球名";
        }
        String trimmed = name.trim();
        if (trimmed.length() < NAME_MIN || trimmed.length() > NAME_MAX) {
            return "亲,星球名要在" + NAME_MIN + "-" + NAME_MAX + "个字范围内哦";
        }
        synchronized (data.homelands()) {
            for (JSONObject row : data.homelands()) {
                if (trimmed.equalsIgnoreCase(row.optString("name").trim())
                        && !row.optString("id").equals(exceptId)) {
                    return "星球名已存在";
                }
            }
        }
        return null;
    }

    /** The planet the request's signed-in user owns (homelandid); refuses otherwise. */
    JSONObject owned(Request request) throws Response.Refused {
        JSONObject user = data.signedIn(request);
        JSONObject row = Data.found(data.homeland(request.param("homelandid")), "星球不存在");
        if (!user.optString("id").equals(row.optString("ownerUid"))) {
            throw new Response.Refused(400, "只有星主可以修改星球");
        }
        return row;
    }

    /** The planets, newest first. */
    List<JSONObject> newestFirst() {
        List<JSONObject> rows = Data.rows(data.homelands());
        Collections.reverse(rows);
        return rows;
    }

    /** Followers plus cards: the count the ranking and the recommendations go by. */
    int heat(JSONObject row) {
        String id = row.optString("id");
        return Data.list(server.store.table("follows"), "homelandId", id).size()
                + Data.list(data.cards(), "homelandId", id).size();
    }

    /** All planets, hottest first; equal ones oldest first. */
    List<JSONObject> hottest() {
        List<JSONObject> rows = Data.rows(data.homelands());
        Data.sortDown(rows, this::heat);
        return rows;
    }

    /** The planets the viewer does not follow: those marked "recommend" 1 first, each part hottest first. */
    List<JSONObject> recommended(String viewer) {
        List<JSONObject> marked = new ArrayList<JSONObject>();
        List<JSONObject> rest = new ArrayList<JSONObject>();
        for (JSONObject row : hottest()) {
            if (!data.follows(viewer, row.optString("id"))) {
                (row.optInt("recommend") == 1 ? marked : rest).add(row);
            }
        }
        marked.addAll(rest);
        return marked;
    }

    /** The hot ranking; each planet's move (status 1 up, 2 down, 0 none or new) is against the last answer. */
    JSONArray ranking(String viewer) throws JSONException {
        List<JSONObject> ranks = server.store.table("homelandRanks");
        JSONArray answer = new JSONArray();
        synchronized (ranks) {
            List<JSONObject> rows = hottest();
            List<JSONObject> now = new ArrayList<JSONObject>();
            for (int i = 0; i < rows.size(); i++) {
                JSONObject row = rows.get(i);
                JSONObject item = view(row, viewer);
                item.put("rankingCount", heat(row));
                JSONObject before = Data.find(ranks, "homelandId", row.optString("id"));
                int move = before == null ? 0 : before.optInt("rank") - (i + 1);
                item.put("status", move > 0 ? 1 : move < 0 ? 2 : 0);
                item.put("upOrDownCount", Math.abs(move));
                answer.put(item);
                now.add(new JSONObject().put("homelandId", row.optString("id")).put("rank", i + 1));
            }
            ranks.clear();
            ranks.addAll(now);
        }
        return answer;
    }

    /** The planets uid posted cards in, last posted first, each with uid's card count there. */
    JSONArray tookPart(String uid, String viewer, Request request) throws JSONException {
        List<JSONObject> cards = Data.list(data.cards(), "uid", uid);
        Collections.reverse(cards);
        List<String> ids = new ArrayList<String>();
        for (JSONObject card : cards) {
            String id = card.optString("homelandId");
            if (!ids.contains(id) && data.homeland(id) != null) {
                ids.add(id);
            }
        }
        JSONArray answer = new JSONArray();
        for (String id : Data.page(ids, request)) {
            JSONObject item = view(data.homeland(id), viewer);
            int mine = 0;
            for (JSONObject card : cards) {
                if (id.equals(card.optString("homelandId"))) {
                    mine++;
                }
            }
            item.put("createHouseCount", mine);
            answer.put(item);
        }
        return answer;
    }

    // ---- answers ----

    /** The planet as the viewer sees it, with its planet type and the count text. */
    JSONObject view(JSONObject row, String viewer) throws JSONException {
        JSONObject item = data.homelandFor(row, viewer);
        JSONObject planet = data.planet(row.optString("planetType"));
        if (planet != null) {
            item.put("planetModel", planet);
        }
        item.put("houseCountText", item.optInt("houseCount") + "篇内容");
        return item;
    }

    JSONArray views(List<JSONObject> rows, String viewer) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject row : rows) {
            answer.put(view(row, viewer));
        }
        return answer;
    }

    static JSONObject dataOf(List<JSONObject> rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return dataOf(array);
    }

    static JSONObject dataOf(JSONArray array) throws JSONException {
        return new JSONObject().put("data", array);
    }
}
