// Stand-in for the app's backend services: event planets (planetType 11) with their schedules,
// guests and address books, the events web pages, nearby events and business cards.
// Event planets are Data's "homelands" rows, with: name, descrp, tagName, tagId, address, city,
// latitude, longitude, cover (a mid, also the icon), startTime (the start day's first ms) and
// endTime (the end day's last ms), and "recommend" 1 for an editor's pick. This module's tables:
//   "schedules"     {id, homelandId, userId, title, descrp, address, latitude, longitude, startTime,
//                    endTime, cardIds, attachment, attachmentName (comma lists), createTime}
//   "mailcards"     a business card {id, userId (the user it describes, 0 for a card typed in),
//                    ownerUid (who made it), head, name, company, job, mobile, email, address, weChat,
//                    webSite, introduction, signature}; a user's own card is also the user's "card"
//   "guests"        an address-book entry {id, homelandId, cardId, uid (who applied, "" for a card the
//                    owner added), nick, status (10 member, 0 waiting), type (1 added, 2 applied)}
//   "classifies"    (PlanetRoutes' categories) name the category links of the events home page
// A viewer's enrolment in an event ("enroll"): 10 member (and the owner), 0 waiting, 20 may apply.
// The event's chat is its planet's tribe (ChatRoutes): the owner is joined to it when creating the
// event, a user who applied when let in.
// A schedule's status: 15 once it has ended, 10 before.
//
//   /m0/homeland/v/add-schedule-homeland.json  create an event planet (name, descrp, address, city,
//                                   latitude, longitude, cover, startTime, endTime as yyyy-MM-dd,
//                                   tagname, tagid): attachment {homeland}
//   /m0/homeland/searcharea         the areas: "附近" (the map), "全国", then each event city
//   /m0/homeland/lat-lng-list.json  event planets inside the box southwest/northeast Latitude/Longitude
//   /m11/house/list.json            an event planet's feed (homelandId), newest first, paged
//   /m11/schedule/list.json         an event's schedules (homelandId) by start time, paged: {homeland, data}
//   /m11/schedule/v/add-or-update.json  the owner adds (or with id changes) a schedule (homelandId,
//                                   title, descrp, startTime, endTime as yyyy-MM-dd HH:mm:ss, address,
//                                   latitude, longitude, cardIds, attachment, attachmentName)
//   /m11/schedule/v/delete.json     the owner deletes a schedule (homelandId, id)
//   /m11/schedule/v/guest-permission.json  the viewer's enrolment (homelandId): attachment 10/0/20
//   /m11/schedule/v/apply-guest.json  apply as a guest (homelandId); 600 while the user's own card
//                                   lacks a name or mobile
//   /m11/schedule/v/auth-guest.json the owner lets in (type 1) or turns away (type 0) entry id
//   /m11/schedule/contacts.json     an event's address book (homelandId), waiting entries first, paged
//   /m11/schedule/v/add-card.json   the owner makes a card and puts it in the address book (homelandId)
//   /m11/schedule/v/select-card.json  the owner puts card id in the address book (homelandId)
//   /m11/schedule/v/search-card.json  the cards the user made and users' own cards whose name holds "name"
//   /m0/user/v/add-card.json        with id: change that card (its maker or the user it describes);
//                                   without: make or change the user's own card
//   /m11/schedule/v/my-schedule.json  the events the user applied to, by start time
//   /m0/follow/recommend-schedule-list.json  the editor's picks among the event planets
//   /m11/schedule/index.html        events home page (city, classifytype, classifyvalue): category
//                                   links (ft=5) and the city's events (ft=6)
//   /m11/schedule/index-list.html   one category's events in a city (ft=6 links)
//   /m0/enroll/to-enroll-pageV2.html, /m0/enroll/to-enroll-pageV3.html  the apply page, the waiting page
package appserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRoutes {

    static final int EVENT = 11;
    static final int MEMBER = 10;
    static final int WAITING = 0;
    static final int MAY_APPLY = 20;
    static final int ENDED = 15;
    static final String[] CARD_KEYS = {"head", "name", "company", "job", "mobile", "email", "address",
            "weChat", "webSite", "introduction", "signature"};

    private final AppServer server;
    private final Data data;

    private EventRoutes(AppServer server) {
        this.server = server;
        this.data = new Data(server);
    }

    public static void register(AppServer server) {
        new EventRoutes(server).routes();
    }

    private void routes() {
        server.route("/m0/homeland/v/add-schedule-homeland.json", this::addEvent);
        server.route("/m0/homeland/searcharea", this::areas);
        server.route("/m0/homeland/lat-lng-list.json", this::nearby);
        server.route("/m11/house/list.json", this::feed);
        server.route("/m11/schedule/list.json", this::schedules);
        server.route("/m11/schedule/v/add-or-update.json", this::saveSchedule);
        server.route("/m11/schedule/v/delete.json", this::deleteSchedule);
        server.route("/m11/schedule/v/guest-permission.json", this::permission);
        server.route("/m11/schedule/v/apply-guest.json", this::apply);
        server.route("/m11/schedule/v/auth-guest.json", this::admit);
        server.route("/m11/schedule/contacts.json", this::addressBook);
        server.route("/m11/schedule/v/add-card.json", this::addCard);
        server.route("/m11/schedule/v/select-card.json", this::selectCard);
        server.route("/m11/schedule/v/search-card.json", this::searchCards);
        server.route("/m0/user/v/add-card.json", this::saveCard);
        server.route("/m11/schedule/v/my-schedule.json", this::mine);
        server.route("/m0/follow/recommend-schedule-list.json", this::recommended);
        server.route("/m11/schedule/index.html", r -> page(r, true));
        server.route("/m11/schedule/index-list.html", r -> page(r, false));
        server.route("/m0/enroll/to-enroll-pageV2.html", r -> enrolPage(r, true));
        server.route("/m0/enroll/to-enroll-pageV3.html", r -> enrolPage(r, false));
    }

    // ---- event planets ----

    private Response addEvent(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        String missing = request.missing("name", "descrp", "address", "startTime", "endTime", "cover");
        if (missing != null) {
            return Response.error(400, "缺少" + missing);
        }
        long start;
        long end;
        try {
            start = day(request.param("startTime"));
            end = day(request.param("endTime")) + 86400000L - 1;
        } catch (ParseException e) {
            return Response.error(400, "时间格式不对");
        }
        if (start > end) {
            return Response.error(400, "开始时间不能晚于结束时间");
        }
        JSONObject row = new JSONObject();
        row.put("name", request.param("name").trim());
        row.put("planetType", EVENT);
        row.put("descrp", request.param("descrp"));
        row.put("tagName", Data.text(request.param("tagname")));
        row.put("tagId", Data.text(request.param("tagid")));
        row.put("address", request.param("address"));
        row.put("city", Data.text(request.param("city")));
        row.put("latitude", Double.parseDouble(number(request.param("latitude"))));
        row.put("longitude", Double.parseDouble(number(request.param("longitude"))));
        row.put("cover", Data.number(request.param("cover"), 0));
        row.put("icon", Data.number(request.param("cover"), 0));
        row.put("startTime", start);
        row.put("endTime", end);
        row.put("allow", 1);
        data.addHomeland(row, user);
        ChatRoutes.join(server, row, user.optString("id"));
        return Response.ok(new JSONObject().put("homeland", view(row, user.optString("id"))));
    }

    private Response areas(Request request) throws Exception {
        JSONArray areas = new JSONArray();
        areas.put(new JSONObject().put("address", "附近"));
        areas.put(new JSONObject().put("address", "全国"));
        Map<String, JSONObject> cities = new LinkedHashMap<String, JSONObject>();
        for (JSONObject row : events()) {
            String city = row.optString("city");
            if (city.length() > 0 && !cities.containsKey(city)) {
                cities.put(city, new JSONObject().put("address", city)
                        .put("latitude", row.optDouble("latitude", 0)).put("logintude", row.optDouble("longitude", 0)));
            }
        }
        for (JSONObject area : cities.values()) {
            areas.put(area);
        }
        return Response.ok(new JSONObject().put("areaModels", areas));
    }

    private Response nearby(Request request) throws Exception {
        String missing = request.missing("southwestLatitude", "southwestLongitude", "northeastLatitude", "northeastLongitude");
        if (missing != null) {
            return Response.error(400, "缺少地图范围");
        }
        double south = Double.parseDouble(request.param("southwestLatitude"));
        double west = Double.parseDouble(request.param("southwestLongitude"));
        double north = Double.parseDouble(request.param("northeastLatitude"));
        double east = Double.parseDouble(request.param("northeastLongitude"));
        JSONArray answer = new JSONArray();
        for (JSONObject row : events()) {
            double lat = row.optDouble("latitude", Double.NaN);
            double lng = row.optDouble("longitude", Double.NaN);
            if (lat >= south && lat <= north && lng >= west && lng <= east) {
                answer.put(view(row, data.viewer(request)));
            }
        }
        return Response.ok(new JSONObject().put("data", answer));
    }

    private Response feed(Request request) throws Exception {
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "星球不存在");
        List<JSONObject> cards = Data.list(data.cards(), "homelandId", homeland.optString("id"));
        Collections.reverse(cards);
        JSONArray answer = new JSONArray();
        for (JSONObject card : Data.page(cards, request)) {
            answer.put(data.cardFor(card, data.viewer(request)));
        }
        return Response.ok(new JSONObject().put("homeland", view(homeland, data.viewer(request))).put("data", answer));
    }

    private Response mine(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject guest : Data.list(table("guests"), "uid", user.optString("id"))) {
            JSONObject row = data.homeland(guest.optString("homelandId"));
            if (row != null) {
                rows.add(row);
            }
        }
        sortBy(rows, "startTime", "endTime");
        return Response.ok(new JSONObject().put("data", views(rows, user.optString("id"))));
    }

    private Response recommended(Request request) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : events()) {
            if (row.optInt("recommend") == 1) {
                rows.add(row);
            }
        }
        sortBy(rows, "startTime", "endTime");
        return Response.ok(new JSONObject().put("data", views(rows, data.viewer(request))));
    }

    // ---- schedules ----

    private Response schedules(Request request) throws Exception {
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "活动不存在");
        List<JSONObject> rows = Data.list(table("schedules"), "homelandId", homeland.optString("id"));
        sortBy(rows, "startTime", "endTime");
        JSONArray answer = new JSONArray();
        for (JSONObject row : Data.page(rows, request)) {
            answer.put(schedule(row));
        }
        return Response.ok(new JSONObject().put("homeland", view(homeland, data.viewer(request))).put("data", answer));
    }

    private Response saveSchedule(Request request) throws Exception {
        JSONObject homeland = owned(request);
        if (request.param("title") == null) {
            return Response.error(400, "缺少标题");
        }
        long start;
        long end;
        try {
            start = time(request.param("startTime"));
            end = time(request.param("endTime"));
        } catch (ParseException | NullPointerException e) {
            return Response.error(400, "缺少时间");
        }
        if (start >= end) {
            return Response.error(400, "开始时间不能晚于结束时间");
        }
        if (start < homeland.optLong("startTime") || end > homeland.optLong("endTime")) {
            return Response.error(400, "日程不在活动时间内");
        }
        for (String cardId : list(request.param("cardIds"))) {
            if (Data.find(table("mailcards"), "id", cardId) == null) {
                return Response.error(400, "名片不存在");
            }
        }
        JSONObject row;
        if (request.param("id") != null) {
            row = scheduleOf(homeland, request.param("id"));
            if (row == null) {
                return Response.error(400, "日程不存在");
            }
        } else {
            row = new JSONObject();
            row.put("id", server.store.newId());
            row.put("homelandId", homeland.optString("id"));
            row.put("userId", data.viewer(request));
            row.put("createTime", System.currentTimeMillis());
            table("schedules").add(row);
        }
        synchronized (row) {
            row.put("title", request.param("title").trim());
            row.put("descrp", Data.text(request.param("descrp")));
            row.put("startTime", start);
            row.put("endTime", end);
            row.put("address", Data.text(request.param("address")));
            row.put("latitude", Double.parseDouble(number(request.param("latitude"))));
            row.put("longitude", Double.parseDouble(number(request.param("longitude"))));
            row.put("cardIds", Data.text(request.param("cardIds")));
            row.put("attachment", Data.text(request.param("attachment")));
            row.put("attachmentName", Data.text(request.param("attachmentName")));
        }
        return Response.ok(schedule(row).put("homeland", view(homeland, data.viewer(request))));
    }

    private Response deleteSchedule(Request request) throws Exception {
        JSONObject row = Data.found(scheduleOf(owned(request), request.param("id")), "日程不存在");
        table("schedules").remove(row);
        return Response.ok(new JSONObject().put("id", row.optString("id")));
    }

    private JSONObject scheduleOf(JSONObject homeland, String id) {
        JSONObject row = Data.find(table("schedules"), "id", id);
        return row != null && row.optString("homelandId").equals(homeland.optString("id")) ? row : null;
    }

    /** A schedule as ScheduleInfo reads it: its guests' cards under "cards", its state as "status". */
    private JSONObject schedule(JSONObject row) throws JSONException {
        JSONObject answer = Data.copy(row);
        answer.remove("cardIds");
        JSONArray cards = new JSONArray();
        for (String cardId : list(row.optString("cardIds"))) {
            JSONObject card = Data.find(table("mailcards"), "id", cardId);
            if (card != null) {
                cards.put(card);
            }
        }
        answer.put("cards", cards);
        answer.put("status", row.optLong("endTime") < System.currentTimeMillis() ? ENDED : MEMBER);
        return answer;
    }

    // ---- guests ----

    private Response permission(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "活动不存在");
        return Response.ok(enroll(homeland, user.optString("id")));
    }

    private Response apply(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "活动不存在");
        if (enroll(homeland, user.optString("id")) != MAY_APPLY) {
            return Response.error(400, "已经报名了");
        }
        JSONObject card = ownCard(user);
        if (card == null || card.optString("name").length() == 0 || card.optString("mobile").length() == 0) {
            return Response.error(600, "请先完善个人信息");
        }
        JSONObject guest = new JSONObject();
        guest.put("id", server.store.newId());
        guest.put("homelandId", homeland.optString("id"));
        guest.put("cardId", card.optString("id"));
        guest.put("uid", user.optString("id"));
        guest.put("nick", user.optString("nick"));
        guest.put("status", WAITING);
        guest.put("type", 2);
        guest.put("createTime", System.currentTimeMillis());
        table("guests").add(guest);
        return Response.ok(entry(guest));
    }

    /** The user's own card: its "mailcards" row, made from the profile's "card" when a data file gave one. */
    private JSONObject ownCard(JSONObject user) throws JSONException {
        synchronized (table("mailcards")) {
            JSONObject card = Data.find(table("mailcards"), "userId", user.optString("id"));
            JSONObject given = user.optJSONObject("card");
            if (card == null && given != null) {
                card = Data.copy(given);
                card.put("id", server.store.newId());
                card.put("userId", Long.parseLong(user.optString("id")));
                card.put("ownerUid", user.optString("id"));
                table("mailcards").add(card);
                user.put("card", Data.copy(card));
            }
            return card;
        }
    }

    private Response admit(Request request) throws Exception {
        JSONObject homeland = owned(request);
        JSONObject guest = Data.find(table("guests"), "id", request.param("id"));
        if (guest == null || !guest.optString("homelandId").equals(homeland.optString("id"))) {
            return Response.error(400, "没有这个报名");
        }
        if ("1".equals(request.param("type"))) {
            guest.put("status", MEMBER);
            if (guest.optString("uid").length() > 0) {
                ChatRoutes.join(server, homeland, guest.optString("uid"));
            }
        } else if ("0".equals(request.param("type"))) {
            table("guests").remove(guest);
        } else {
            return Response.error(400, "缺少type");
        }
        return Response.ok(entry(guest));
    }

    private Response addressBook(Request request) throws Exception {
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "活动不存在");
        List<JSONObject> rows = Data.list(table("guests"), "homelandId", homeland.optString("id"));
        List<JSONObject> ordered = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.optInt("status") != MEMBER) {
                ordered.add(row);
            }
        }
        for (JSONObject row : rows) {
            if (row.optInt("status") == MEMBER) {
                ordered.add(row);
            }
        }
        JSONArray answer = new JSONArray();
        for (JSONObject row : Data.page(ordered, request)) {
            answer.put(entry(row));
        }
        return Response.ok(new JSONObject().put("data", answer));
    }

    /** An address-book entry as MailInfo reads it, its card under "card". */
    private JSONObject entry(JSONObject guest) throws JSONException {
        JSONObject answer = Data.copy(guest);
        JSONObject card = Data.find(table("mailcards"), "id", guest.optString("cardId"));
        answer.put("card", card == null ? new JSONObject() : Data.copy(card));
        return answer;
    }

    private int enroll(JSONObject homeland, String uid) {
        return enroll(server, homeland, uid);
    }

    /** 10 for the owner and members, 0 while an application waits, 20 otherwise. */
    static int enroll(AppServer server, JSONObject homeland, String uid) {
        if (uid == null) {
            return MAY_APPLY;
        }
        if (uid.equals(homeland.optString("ownerUid"))) {
            return MEMBER;
        }
        JSONObject guest = Data.find(server.store.table("guests"), "homelandId", homeland.optString("id"), "uid", uid);
        return guest != null ? guest.optInt("status") : MAY_APPLY;
    }

    // ---- cards ----

    private Response addCard(Request request) throws Exception {
        JSONObject homeland = owned(request);
        if (request.missing("name", "mobile") != null) {
            return Response.error(401, "姓名和手机号不能为空");
        }
        if (sameMobile(homeland, request.param("mobile"), null) != null) {
            return Response.error(400, "该手机号名片已经存在");
        }
        JSONObject card = new JSONObject();
        card.put("id", server.store.newId());
        card.put("userId", 0);
        card.put("ownerUid", data.viewer(request));
        fill(card, request);
        table("mailcards").add(card);
        JSONObject guest = addGuest(homeland, card);
        return Response.ok(new JSONObject().put("data", card).put("guest", entry(guest)));
    }

    private Response selectCard(Request request) throws Exception {
        JSONObject homeland = owned(request);
        JSONObject card = Data.find(table("mailcards"), "id", request.param("id"));
        if (card == null) {
            return Response.error(401, "名片不存在");
        }
        JSONObject same = sameMobile(homeland, card.optString("mobile"), card.optString("id"));
        if (same != null) {
            return Response.error(400, "该名片已经存在");
        }
        for (JSONObject guest : Data.list(table("guests"), "homelandId", homeland.optString("id"))) {
            if (card.optString("id").equals(guest.optString("cardId"))) {
                return Response.ok(new JSONObject().put("guest", entry(guest)));
            }
        }
        return Response.ok(new JSONObject().put("guest", entry(addGuest(homeland, card))));
    }

    private JSONObject addGuest(JSONObject homeland, JSONObject card) throws JSONException {
        JSONObject guest = new JSONObject();
        guest.put("id", server.store.newId());
        guest.put("homelandId", homeland.optString("id"));
        guest.put("cardId", card.optString("id"));
        guest.put("uid", "");
        guest.put("nick", "");
        guest.put("status", MEMBER);
        guest.put("type", 1);
        guest.put("createTime", System.currentTimeMillis());
        table("guests").add(guest);
        return guest;
    }

    /** The address book's entry whose card has this mobile, other than the card exceptId. */
    private JSONObject sameMobile(JSONObject homeland, String mobile, String exceptId) {
        for (JSONObject guest : Data.list(table("guests"), "homelandId", homeland.optString("id"))) {
            JSONObject card = Data.find(table("mailcards"), "id", guest.optString("cardId"));
            if (card != null && mobile != null && mobile.equals(card.optString("mobile"))
                    && !card.optString("id").equals(exceptId)) {
                return guest;
            }
        }
        return null;
    }

    private Response searchCards(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        String name = Data.text(request.params.get("name")).trim();
        JSONArray answer = new JSONArray();
        for (JSONObject card : Data.rows(table("mailcards"))) {
            boolean visible = user.optString("id").equals(card.optString("ownerUid")) || card.optInt("userId") != 0;
            if (visible && card.optString("name").contains(name)) {
                answer.put(card);
            }
        }
        return Response.ok(new JSONObject().put("data", answer));
    }

    private Response saveCard(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        String uid = user.optString("id");
        JSONObject card;
        if (request.param("id") != null) {
            card = Data.find(table("mailcards"), "id", request.param("id"));
            if (card == null) {
                return Response.error(400, "名片不存在");
            }
            if (!uid.equals(card.optString("ownerUid")) && !uid.equals(card.optString("userId"))) {
                return Response.error(401, "不能修改别人的名片");
            }
        } else {
            card = ownCard(user);
            if (card == null) {
                card = new JSONObject();
                card.put("id", server.store.newId());
                card.put("userId", Long.parseLong(uid));
                card.put("ownerUid", uid);
                table("mailcards").add(card);
            }
        }
        synchronized (card) {
            fill(card, request);
        }
        if (uid.equals(card.optString("userId"))) {
            user.put("card", Data.copy(card));
        }
        return Response.ok(new JSONObject().put("data", card));
    }

    private static void fill(JSONObject card, Request request) throws JSONException {
        for (String key : CARD_KEYS) {
            if (request.param(key) != null) {
                card.put(key, request.param(key).trim());
            } else if (!card.has(key)) {
                card.put(key, "");
            }
        }
    }

    // ---- pages ----

    /** The events home (with the category links) or one category's list, for a city. */
    private Response page(Request request, boolean home) throws Exception {
        String city = request.param("city");
        boolean allCities = city == null || "全国".equals(city) || "附近".equals(city);
        String base = request.scheme + "://" + request.host + request.path;
        StringBuilder html = new StringBuilder();
        if (home) {
            html.append("<ul class=\"classify\">");
            for (JSONObject row : Data.rows(server.store.table("classifies"))) {
                if (row.has("appid") && !row.optString("appid").equals(request.param("appid"))) {
                    continue;
                }
                html.append("<li><a href=\"").append(base).append("?ft=5&classifytype=").append(row.optString("type"))
                        .append("&classifyvalue=").append(row.optString("classifyValue"))
                        .append("&name=").append(java.net.URLEncoder.encode(row.optString("name"), "UTF-8"))
                        .append("\">").append(Response.escape(row.optString("name"))).append("</a></li>");
            }
            html.append("</ul>");
        }
        html.append("<ul class=\"events\">");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : events()) {
            if ((allCities || city.equals(row.optString("city"))) && inClassify(row, request)) {
                rows.add(row);
            }
        }
        sortBy(rows, "startTime", "endTime");
        for (JSONObject row : rows) {
            html.append("<li><a href=\"").append(base).append("?ft=6&homeLandId=").append(row.optString("id"))
                    .append("&planettype=").append(EVENT).append("\">").append(Response.escape(row.optString("name")))
                    .append("</a> ").append(Response.escape(row.optString("city"))).append(' ')
                    .append(Response.escape(row.optString("address"))).append("</li>");
        }
        html.append("</ul>");
        return Response.html(200, home ? "会议" : Response.escape(Data.text(request.param("name"))), html.toString());
    }

    /** Category type 2 picks the events carrying that label id; any other type picks every event. */
    private static boolean inClassify(JSONObject row, Request request) {
        if (!"2".equals(request.param("classifytype")) || request.param("classifyvalue") == null) {
            return true;
        }
        return list(row.optString("tagId")).contains(request.param("classifyvalue").trim());
    }

    private Response enrolPage(Request request, boolean mayApply) throws Exception {
        return Response.html(200, "报名", mayApply ? "<a href=\"" + request.scheme + "://" + request.host + request.path + "?ft=4\">报名参加</a>"
                : "<p>您的报名正在审核中</p>");
    }

    // ---- helpers ----

    /** The event planet of param homelandId when the signed-in user owns it; refuses otherwise. */
    private JSONObject owned(Request request) throws Response.Refused {
        JSONObject user = data.signedIn(request);
        JSONObject homeland = Data.found(data.homeland(request.param("homelandId")), "活动不存在");
        if (!user.optString("id").equals(homeland.optString("ownerUid"))) {
            throw new Response.Refused(401, "只有星主才可以");
        }
        return homeland;
    }

    private List<JSONObject> events() {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject row : Data.rows(data.homelands())) {
            if (row.optInt("planetType") == EVENT) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** An event planet as the viewer sees it: Data's view, its owner also as "user", and "enroll". */
    private JSONObject view(JSONObject row, String viewer) throws JSONException {
        JSONObject answer = data.homelandFor(row, viewer);
        answer.put("user", answer.opt("userModel"));
        answer.put("enroll", enroll(row, viewer));
        return answer;
    }

    private JSONArray views(List<JSONObject> rows, String viewer) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject row : rows) {
            answer.put(view(row, viewer));
        }
        return answer;
    }

    private List<JSONObject> table(String name) {
        return server.store.table(name);
    }

    /** Earliest first by the first key, then by the second, then by id. */
    static void sortBy(List<JSONObject> rows, final String first, final String second) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = Long.compare(a.optLong(first), b.optLong(first));
                if (c == 0) {
                    c = Long.compare(a.optLong(second), b.optLong(second));
                }
                return c != 0 ? c : Long.compare(a.optLong("id"), b.optLong("id"));
            }
        });
    }

    private static long day(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text.trim()).getTime();
    }

    private static long time(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text.trim()).getTime();
    }

    private static List<String> list(String commaList) {
        List<String> items = new ArrayList<String>();
        for (String item : Data.text(commaList).split(",")) {
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static String number(String text) {
        try {
            Double.parseDouble(text);
            return text;
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
