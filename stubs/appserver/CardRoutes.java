// Stand-in for the app's backend services: the card feeds of every planet type, one card, likes,
// banners, votes, debates with their arguments, guess answers and rankings, headlines and the card
// actions (pin, headline, report, delete). Cards are Data's "houses" rows; this module keeps its
// own rows in:
//   "banners"     {picture, type, planetType, value, homelandId ("0" for the top feed), appid?}
//   "votes"       {uid, houseId, optionId, createTime}; a vote card's row holds its options as
//                 "voteOptionModels" [{id, content, picture?}] and its kind as "type" (0 text, 1 picture)
//   "argues"      {id, houseId, homelandId, uid, pros (1 pro, 0 con), aid, duration, createTime}
//   "argueLauds"  {uid, argueId, createTime}
//   "answers"     {id, houseId, uid, content, status (1 right, 0 wrong), createTime}
//   "shares"      {uid, houseId}: a guess card shared by a user, whose answer that user may then see
//   "reports"     {uid, houseId, theUid, planetType, createTime}
// A card row's own marks: "pinned" 1 (at the head of its planet; one per planet), "top" 1 (a
// headline, with "headlineType" and "headlineTime").
// Paging follows each screen: pageno/pagesize (types 1, 2, 3, 6, 9, headlines, answers), lastId
// (types 4, 5), offset as a count (type 7, arguments), offset as the last card id (type 8).
// Pinned cards head the first page as "tops" and stay in place in "data" as well.
//
//   /m1/house/*/list.json, /m2/house/*/list-pic-text.json, /m3/house/*/list-article.json,
//   /m6/house/list.json        {homeland, planet, tops, data}, newest first
//   /m4/audio/list.json, /m5/video/list.json                       the same, after lastId
//   /m7/dub/list.json          tab 0 newest, 1 most liked
//   /m8/argue/list.json        tab 1 newest, 2 most supported (arguments and their likes)
//   /m9/house/list.json        {homelandModel, planetModel, tops, data}; type 0 newest, 1 most answered
//   /m0/house/headlines-list.json   {data: [{type: planet type, data: card}]} of one kind ("type")
//   /m*/house/house-detail.json     {data: card} (houseId)
//   /m0/banner/list.json       the banners of a planet (homelandId; "0" the top feed), an array
//   /m0/house/v/*/add-laud.json, cancel-laud.json            like / unlike (houseid)
//   /m*/house/v/top.json, untop.json                          pin / unpin (id): owner or staff
//   /m0/house/v/*/add-headlines.json, delete-headlines.json  headline on / off (id, type): staff
//   /m0/report/v/report.json   report (houseid); /m*/house/v/delete.json  delete (id)
//   /m6/house/v/vote.json      vote (houseId, voteOptionId): {data: the card with its counts}
//   /m8/argue/house.json {house8}; /m8/argue/argueList.json (houseId, pros, hot, offset);
//   /m8/argue/v/laud.json (argueId, laud 1/0); /m8/argue/v/pubArgue.json; /m8/house/v/del-argue;
//   /m8/argue/argue-top.json   the planet's debaters by this week's likes
//   /m9/house/v/add-answer.json (houseId, content): 200 {data, trueCount} when right, 400 when wrong;
//   /m9/house/v/answer-list.json; /m9/house/v/rank-list.json (this week's right answers);
//   /m9/house/v/callback.json  a guess card shared: its sharer may see the answer
// Staff: a user with isInsideUser 1. Paths with /v/ answer 400 "请先登录" without uid and token.
package appserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardRoutes {

    private final AppServer server;
    private final Store store;
    private final Data data;

    private CardRoutes(AppServer server) {
        this.server = server;
        this.store = server.store;
        this.data = new Data(server);
    }

    public static void register(AppServer server) {
        new CardRoutes(server).routes();
    }

    private void routes() {
        // feeds
        server.route("/m1/house/*/list.json", this::pagedList);
        server.route("/m2/house/*/list-pic-text.json", this::pagedList);
        server.route("/m3/house/*/list-article.json", this::pagedList);
        server.route("/m6/house/list.json", this::pagedList);
        server.route("/m4/audio/list.json", this::mediaList);
        server.route("/m5/video/list.json", this::mediaList);
        server.route("/m7/dub/list.json", this::gifList);
        server.route("/m8/argue/list.json", this::debateList);
        server.route("/m9/house/list.json", this::guessList);
        server.route("/m0/house/headlines-list.json", this::headlines);
        server.route("/*/house/house-detail.json", this::detail);
        server.route("/m0/banner/list.json", this::banners);
        // card actions
        server.route("/m0/house/v/*/add-laud.json", r -> laud(r, true));
        server.route("/m0/house/v/*/cancel-laud.json", r -> laud(r, false));
        server.route("/*/house/v/top.json", r -> pin(r, true));
        server.route("/*/house/v/untop.json", r -> pin(r, false));
        server.route("/m0/house/v/*/add-headlines.json", r -> headline(r, true));
        server.route("/m0/house/v/*/delete-headlines.json", r -> headline(r, false));
        server.route("/m0/report/v/report.json", this::report);
        server.route("/*/house/v/delete.json", this::delete);
        // votes
        server.route("/m6/house/v/vote.json", this::vote);
        // debates
        server.route("/m8/argue/house.json", this::debate);
        server.route("/m8/argue/argueList.json", this::argues);
        server.route("/m8/argue/v/laud.json", this::praiseArgue);
        server.route("/m8/argue/v/pubArgue.json", this::addArgue);
        server.route("/m8/house/v/del-argue", this::deleteArgue);
        server.route("/m8/argue/argue-top.json", this::debateRanking);
        // guesses
        server.route("/m9/house/v/add-answer.json", this::answer);
        server.route("/m9/house/v/answer-list.json", this::answerList);
        server.route("/m9/house/v/rank-list.json", this::guessRanking);
        server.route("/m9/house/v/callback.json", this::shared);
    }

    // ---- feeds ----

    /** Types 1, 2, 3 and 6: a page by pageno, with the planet's pinned cards ahead of page 1. */
    private Response pagedList(Request request) throws Exception {
        return feed(request, "homeland", "planet", null, Data.number(request.param("pageno"), 1) <= 1,
                cards -> Data.page(cards, request));
    }

    /** Types 4 and 5: the cards after lastId. */
    private Response mediaList(Request request) throws Exception {
        String lastId = request.param("lastId");
        return feed(request, "homeland", "planet", null, lastId == null, cards -> Data.after(cards, lastId, request));
    }

    /** Type 7: tab 0 newest, 1 most liked; offset counts the cards the list already has. */
    private Response gifList(Request request) throws Exception {
        int offset = Data.number(request.param("offset"), 0);
        return feed(request, "homeland", "planet", "1".equals(request.param("tab")) ? this::likes : null, offset == 0,
                cards -> Data.skip(cards, offset, request));
    }

    /** Type 8: tab 1 newest, 2 most supported (arguments and their likes); offset is the last card id. */
    private Response debateList(Request request) throws Exception {
        String offset = request.param("offset");
        return feed(request, "homeland", "planet", "2".equals(request.param("tab")) ? card -> support(card.optString("id")) : null,
                offset == null, cards -> Data.after(cards, offset, request));
    }

    /** Type 9: type 0 newest, 1 most answered; paged by pageno. */
    private Response guessList(Request request) throws Exception {
        Data.Measure answers = card -> Data.list(store.table("answers"), "houseId", card.optString("id")).size();
        return feed(request, "homelandModel", "planetModel", "1".equals(request.param("type")) ? answers : null,
                Data.number(request.param("pageno"), 1) <= 1, cards -> Data.page(cards, request));
    }

    private interface Pager {
        List<JSONObject> page(List<JSONObject> cards);
    }

    /**
     * A planet's feed: its cards newest first (or, with an order, largest first by it), the pinned
     * ones as "tops" on the first page, the page as "data", under the planet and its planet type.
     */
    private Response feed(Request request, String homelandKey, String planetKey, Data.Measure order, boolean first,
                          Pager pager) throws Exception {
        JSONObject homeland = homeland(request);
        if (homeland == null) {
            return noHomeland(request);
        }
        String viewer = data.viewer(request);
        List<JSONObject> cards = newest(cardsOf(homeland));
        if (order != null) {
            Data.sortDown(cards, order);
        }
        JSONObject attachment = listHead(homeland, viewer, homelandKey, planetKey);
        attachment.put("tops", first ? out(pinned(cards), viewer) : new JSONArray());
        attachment.put("data", out(pager.page(cards), viewer));
        return Response.ok(attachment);
    }

    /** The headline feed of one kind ("type"), last made headline first. */
    private Response headlines(Request request) throws Exception {
        String viewer = data.viewer(request);
        String type = request.param("type") == null ? "0" : request.param("type");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject card : Data.rows(data.cards())) {
            if (card.optInt("top") != 0 && type.equals(card.optString("headlineType", "0"))) {
                rows.add(card);
            }
        }
        Data.sortDown(rows, card -> card.optLong("headlineTime"));
        JSONArray list = new JSONArray();
        for (JSONObject card : Data.page(rows, request)) {
            list.put(new JSONObject().put("type", card.optInt("planetType")).put("data", cardOut(card, viewer)));
        }
        return Response.ok(new JSONObject().put("data", list));
    }

    private Response detail(Request request) throws Exception {
        String missing = request.missing("houseId");
        if (missing != null) {
            return Response.error(400, "缺少卡片");
        }
        JSONObject card = Data.found(data.card(request.param("houseId")), "卡片不存在");
        return Response.ok(new JSONObject().put("data", cardOut(card, data.viewer(request))));
    }

    private Response banners(Request request) throws Exception {
        String homelandId = request.param("homelandId") == null ? "0" : request.param("homelandId");
        JSONArray list = new JSONArray();
        for (JSONObject banner : Data.rows(store.table("banners"))) {
            boolean here = homelandId.equals(banner.optString("homelandId", "0"));
            boolean app = !banner.has("appid") || banner.optString("appid").equals(request.param("appid"));
            if (here && app) {
                list.put(banner);
            }
        }
        return Response.ok(list);
    }

    // ---- card actions ----

    private Response laud(Request request, boolean like) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = Data.found(data.card(request.param("houseid")), "卡片不存在");
        int count = data.laud(user.optString("id"), card.optString("id"), like);
        return Response.ok(new JSONObject().put("laudCount", count).put("hasLaud", like ? 1 : 0));
    }

    /** Pins (the planet's only pinned card from then on) or unpins; for the planet's owner and staff. */
    private Response pin(Request request, boolean on) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = Data.found(data.card(request.param("id")), "卡片不存在");
        JSONObject homeland = data.homeland(card.optString("homelandId"));
        if (!isOwner(user, homeland) && !isStaff(user)) {
            return Response.error(400, "没有权限");
        }
        if (on) {
            for (JSONObject other : Data.list(data.cards(), "homelandId", card.optString("homelandId"))) {
                other.remove("pinned");
            }
            card.put("pinned", 1);
        } else {
            card.remove("pinned");
        }
        return Response.envelope(200, on ? "置顶成功" : "已取消置顶", null);
    }

    /** Makes a card a headline of the feed kind "type", or takes it back; for staff only. */
    private Response headline(Request request, boolean on) throws Exception {
        JSONObject user = data.signedIn(request);
        if (!isStaff(user)) {
            return Response.error(400, "没有权限");
        }
        JSONObject card = Data.found(data.card(request.param("id")), "卡片不存在");
        if (on) {
            card.put("top", 1);
            card.put("headlineType", request.param("type") == null ? "0" : request.param("type"));
            card.put("headlineTime", System.currentTimeMillis());
        } else {
            card.put("top", 0);
        }
        return Response.envelope(200, on ? "已推荐到头条" : "已取消头条", null);
    }

    private Response report(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = Data.found(data.card(request.param("houseid")), "卡片不存在");
        String uid = user.optString("id");
        if (uid.equals(card.optString("uid"))) {
            return Response.error(400, "不能举报自己的内容");
        }
        synchronized (store.table("reports")) {
            if (Data.find(store.table("reports"), "houseId", card.optString("id"), "uid", uid) != null) {
                return Response.error(400, "您已经举报过了");
            }
            store.table("reports").add(new JSONObject().put("uid", uid).put("houseId", card.optString("id"))
                    .put("theUid", card.optString("uid")).put("planetType", card.optInt("planetType"))
                    .put("createTime", System.currentTimeMillis()));
        }
        return Response.envelope(200, "举报成功", null);
    }

    /** Deletes a card with its likes, votes, arguments and answers; for its author, the planet's owner and staff. */
    private Response delete(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = Data.found(data.card(request.param("id")), "卡片不存在");
        boolean author = user.optString("id").equals(card.optString("uid"));
        if (!author && !isOwner(user, data.homeland(card.optString("homelandId"))) && !isStaff(user)) {
            return Response.error(400, "没有权限");
        }
        String id = card.optString("id");
        data.cards().remove(card);
        for (String table : new String[]{"lauds", "votes", "argues", "answers", "shares", "reports"}) {
            store.table(table).removeAll(Data.list(store.table(table), "houseId", id));
        }
        return Response.envelope(200, "删除成功", null);
    }

    // ---- votes ----

    private Response vote(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = data.card(request.param("houseId"));
        if (card == null || card.optJSONArray("voteOptionModels") == null) {
            return Response.error(400, "投票不存在");
        }
        String optionId = request.param("voteOptionId");
        JSONObject option = Data.found(Data.find(Data.objects(card.optJSONArray("voteOptionModels")), "id", optionId), "请选择一项");
        String uid = user.optString("id");
        synchronized (store.table("votes")) {
            if (Data.find(store.table("votes"), "houseId", card.optString("id"), "uid", uid) != null) {
                return Response.error(400, "您已经投过票了");
            }
            store.table("votes").add(new JSONObject().put("uid", uid).put("houseId", card.optString("id"))
                    .put("optionId", optionId).put("createTime", System.currentTimeMillis()));
        }
        return Response.envelope(200, "投票成功", new JSONObject().put("data", cardOut(card, uid)));
    }

    // ---- debates ----

    private Response debate(Request request) throws Exception {
        JSONObject card = Data.found(data.card(request.param("id")), "辩论不存在");
        return Response.ok(new JSONObject().put("house8", cardOut(card, data.viewer(request))));
    }

    /** One side's arguments ("pros" 1 or 0), newest or ("hot" 1) most liked first, from an offset count. */
    private Response argues(Request request) throws Exception {
        if (request.missing("houseId", "pros") != null) {
            return Response.error(400, "缺少辩方");
        }
        String viewer = data.viewer(request);
        List<JSONObject> rows = newest(Data.list(Data.list(store.table("argues"), "houseId", request.param("houseId")),
                "pros", request.param("pros")));
        if ("1".equals(request.param("hot"))) {
            Data.sortDown(rows, argue -> argueLauds(argue.optString("id")));
        }
        JSONArray list = new JSONArray();
        for (JSONObject argue : Data.skip(rows, Data.number(request.param("offset"), 0), request)) {
            list.put(argueOut(argue, viewer));
        }
        return Response.ok(new JSONObject().put("data", list));
    }

    /** Likes ("laud" 1) or unlikes an argument; answers the argument and the debate's new totals. */
    private Response praiseArgue(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject argue = Data.found(Data.find(store.table("argues"), "id", request.param("argueId")), "该评论不存在");
        String uid = user.optString("id");
        boolean like = !"0".equals(request.param("laud"));
        synchronized (store.table("argueLauds")) {
            JSONObject mine = Data.find(store.table("argueLauds"), "argueId", argue.optString("id"), "uid", uid);
            if (like && mine == null) {
                store.table("argueLauds").add(new JSONObject().put("uid", uid).put("argueId", argue.optString("id"))
                        .put("createTime", System.currentTimeMillis()));
            } else if (!like && mine != null) {
                store.table("argueLauds").remove(mine);
            }
        }
        JSONObject attachment = new JSONObject().put("data", argueOut(argue, uid));
        JSONObject card = data.card(argue.optString("houseId"));
        if (card != null) {
            attachment.put("house8", cardOut(card, uid));
        }
        return Response.ok(attachment);
    }

    private Response addArgue(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        if (request.missing("houseId", "pros", "aid") != null) {
            return Response.error(400, "缺少录音");
        }
        JSONObject card = Data.found(data.card(request.param("houseId")), "辩论不存在");
        JSONObject argue = new JSONObject().put("id", store.newId()).put("houseId", card.optString("id"))
                .put("homelandId", card.optString("homelandId")).put("uid", user.optString("id"))
                .put("pros", "1".equals(request.param("pros")) ? 1 : 0).put("aid", request.param("aid"))
                .put("duration", Data.number(request.param("duration"), 0)).put("createTime", System.currentTimeMillis());
        store.table("argues").add(argue);
        return Response.ok(new JSONObject().put("data", argueOut(argue, user.optString("id")))
                .put("house8", cardOut(card, user.optString("id"))));
    }

    private Response deleteArgue(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject argue = Data.found(Data.find(store.table("argues"), "id", request.param("id")), "该评论不存在");
        JSONObject card = data.card(argue.optString("houseId"));
        boolean author = user.optString("id").equals(argue.optString("uid"));
        JSONObject homeland = card == null ? null : data.homeland(card.optString("homelandId"));
        if (!author && !isOwner(user, homeland) && !isStaff(user)) {
            return Response.error(400, "没有权限");
        }
        store.table("argues").remove(argue);
        store.table("argueLauds").removeAll(Data.list(store.table("argueLauds"), "argueId", argue.optString("id")));
        return Response.envelope(200, "删除成功", null);
    }

    /** The planet's debaters by the likes their arguments got this week. */
    private Response debateRanking(Request request) throws Exception {
        String homelandId = request.param("homelandId");
        if (homelandId == null) {
            return Response.error(400, "缺少星球");
        }
        // who got each like, and when
        List<Object[]> events = new ArrayList<Object[]>();
        for (JSONObject laud : Data.rows(store.table("argueLauds"))) {
            JSONObject argue = Data.find(store.table("argues"), "id", laud.optString("argueId"));
            if (argue != null && homelandId.equals(argue.optString("homelandId"))) {
                events.add(new Object[]{argue.optString("uid"), laud.optLong("createTime")});
            }
        }
        return Response.ok(new JSONObject().put("data", ranking(events)));
    }

    // ---- guesses ----

    private Response answer(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        if (request.missing("houseId", "content") != null) {
            return Response.error(400, "请输入内容");
        }
        JSONObject card = data.card(request.param("houseId"));
        if (card == null || card.optInt("planetType") != 9) {
            return Response.error(400, "竞猜不存在");
        }
        String uid = user.optString("id");
        if (answeredRight(uid, card.optString("id"))) {
            return Response.error(400, "您已经答对了");
        }
        boolean right = card.optString("answer").trim().equalsIgnoreCase(request.param("content").trim());
        store.table("answers").add(new JSONObject().put("id", store.newId()).put("houseId", card.optString("id"))
                .put("uid", uid).put("content", request.param("content")).put("status", right ? 1 : 0)
                .put("createTime", System.currentTimeMillis()));
        if (!right) {
            return Response.error(400, "回答错误");
        }
        int thisWeek = 0;
        long weekStart = weekStart(0);
        for (JSONObject row : Data.list(store.table("answers"), "uid", uid)) {
            if (row.optInt("status") == 1 && row.optLong("createTime") >= weekStart) {
                thisWeek++;
            }
        }
        return Response.envelope(200, "回答正确", new JSONObject().put("data", cardOut(card, uid)).put("trueCount", thisWeek));
    }

    private Response answerList(Request request) throws Exception {
        data.signedIn(request);
        if (request.missing("houseId") != null) {
            return Response.error(400, "缺少卡片");
        }
        JSONArray list = new JSONArray();
        for (JSONObject answer : Data.page(newest(Data.list(store.table("answers"), "houseId", request.param("houseId"))), request)) {
            JSONObject row = Data.copy(answer);
            row.put("userModel", Data.publicUser(store.user(answer.optString("uid"))));
            list.put(row);
        }
        return Response.ok(new JSONObject().put("data", list));
    }

    /** Everyone by the guesses they got right this week. */
    private Response guessRanking(Request request) throws Exception {
        data.signedIn(request);
        List<Object[]> events = new ArrayList<Object[]>();
        for (JSONObject answer : Data.rows(store.table("answers"))) {
            if (answer.optInt("status") == 1) {
                events.add(new Object[]{answer.optString("uid"), answer.optLong("createTime")});
            }
        }
        return Response.ok(new JSONObject().put("data", ranking(events)));
    }

    /** A guess card was shared: its sharer may see the answer from now on. */
    private Response shared(Request request) throws Exception {
        JSONObject user = data.signedIn(request);
        JSONObject card = Data.found(data.card(request.param("houseId")), "竞猜不存在");
        String uid = user.optString("id");
        synchronized (store.table("shares")) {
            if (!shared(uid, card.optString("id"))) {
                store.table("shares").add(new JSONObject().put("uid", uid).put("houseId", card.optString("id")));
            }
        }
        return Response.ok(new JSONObject().put("data", cardOut(card, uid)));
    }

    // ---- a card as one viewer sees it ----

    private JSONObject cardOut(JSONObject row, String viewer) throws JSONException {
        JSONObject card = data.cardFor(row, viewer);
        JSONObject homeland = card.optJSONObject("homeLandModel");
        if (homeland != null) {
            // the voice-shaped readers (types 4, 5, 7, 8, 9) take the owner from "user"
            homeland.put("user", homeland.opt("userModel"));
        }
        card.remove("pinned");
        String id = row.optString("id");
        switch (row.optInt("planetType")) {
            case 6:
                voteFor(card, id, viewer);
                break;
            case 8:
                debateTotals(card, id);
                break;
            case 9:
                boolean right = viewer != null && answeredRight(viewer, id);
                int see = right ? 3 : viewer != null && shared(viewer, id) ? 2 : 1;
                card.put("isAnswer", see);
                card.put("answerLength", row.optString("answer").length());
                if (see == 1) {
                    card.put("answer", "");
                }
                break;
            default:
                break;
        }
        return card;
    }

    /** Each option's votes and share of all votes (whole percents), and the viewer's own vote. */
    private void voteFor(JSONObject card, String id, String viewer) throws JSONException {
        JSONArray options = card.optJSONArray("voteOptionModels");
        List<JSONObject> votes = Data.list(store.table("votes"), "houseId", id);
        int total = votes.size();
        boolean voted = false;
        JSONArray out = new JSONArray();
        for (int i = 0; options != null && i < options.length(); i++) {
            JSONObject option = Data.copy(options.getJSONObject(i));
            int count = 0;
            boolean mine = false;
            for (JSONObject vote : votes) {
                if (option.optString("id").equals(vote.optString("optionId"))) {
                    count++;
                    mine |= vote.optString("uid").equals(viewer);
                }
            }
            voted |= mine;
            option.put("houseId", id);
            option.put("voteCount", count);
            option.put("percent", total == 0 ? 0 : Math.round(count * 100f / total));
            option.put("hasVote", mine ? 1 : 0);
            out.put(option);
        }
        card.put("voteOptionModels", out);
        card.put("voteTotalCount", total);
        card.put("hasVote", voted ? 1 : 0);
    }

    /** Each side's arguments and the likes they got; votes counts the arguments. */
    private void debateTotals(JSONObject card, String id) throws JSONException {
        int[] argues = new int[2];
        int[] lauds = new int[2];
        for (JSONObject argue : Data.list(store.table("argues"), "houseId", id)) {
            int side = argue.optInt("pros") == 1 ? 1 : 0;
            argues[side]++;
            lauds[side] += argueLauds(argue.optString("id"));
        }
        card.put("positiveSideVotes", argues[1]);
        card.put("negativeSideVotes", argues[0]);
        card.put("positiveSideLaud", lauds[1]);
        card.put("negativeSideLaud", lauds[0]);
        card.put("votes", argues[0] + argues[1]);
    }

    private JSONObject argueOut(JSONObject argue, String viewer) throws JSONException {
        JSONObject out = Data.copy(argue);
        out.put("userModel", Data.publicUser(store.user(argue.optString("uid"))));
        out.put("laudCount", argueLauds(argue.optString("id")));
        out.put("hasLaud", Data.find(store.table("argueLauds"), "argueId", argue.optString("id"), "uid", viewer) != null ? 1 : 0);
        return out;
    }

    private int argueLauds(String argueId) {
        return Data.list(store.table("argueLauds"), "argueId", argueId).size();
    }

    /** A debate's support: its arguments and the likes they got. */
    private int support(String houseId) {
        int support = 0;
        for (JSONObject argue : Data.list(store.table("argues"), "houseId", houseId)) {
            support += 1 + argueLauds(argue.optString("id"));
        }
        return support;
    }

    private int likes(JSONObject card) {
        return Data.list(store.table("lauds"), "houseId", card.optString("id")).size();
    }

    private boolean answeredRight(String uid, String houseId) {
        for (JSONObject row : Data.list(store.table("answers"), "houseId", houseId)) {
            if (uid.equals(row.optString("uid")) && row.optInt("status") == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean shared(String uid, String houseId) {
        return Data.find(store.table("shares"), "houseId", houseId, "uid", uid) != null;
    }

    // ---- rankings ----

    /**
     * Ranks users by their events ({uid, time}) of this week, most first; a user also ranked last
     * week gets status 1 (moved up) or 2 (moved down) and the places moved as upOrDownCount.
     */
    private JSONArray ranking(List<Object[]> events) throws JSONException {
        List<String> now = ranks(events, weekStart(0), Long.MAX_VALUE);
        List<String> before = ranks(events, weekStart(-1), weekStart(0));
        Map<String, Integer> counts = counts(events, weekStart(0), Long.MAX_VALUE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < now.size(); i++) {
            String uid = now.get(i);
            int rank = i + 1;
            int last = before.indexOf(uid) + 1;
            JSONObject row = new JSONObject();
            row.put("userModel", Data.publicUser(store.user(uid)));
            row.put("rankingCount", rank);
            row.put("trueCount", counts.get(uid));
            row.put("status", last == 0 || last == rank ? 0 : last > rank ? 1 : 2);
            row.put("upOrDownCount", last == 0 ? 0 : Math.abs(last - rank));
            list.put(row);
        }
        return list;
    }

    private static List<String> ranks(List<Object[]> events, long from, long to) {
        final Map<String, Integer> counts = counts(events, from, to);
        List<String> uids = new ArrayList<String>(counts.keySet());
        // stable: equal counts keep the order of their first event
        Collections.sort(uids, (a, b) -> counts.get(b) - counts.get(a));
        return uids;
    }

    private static Map<String, Integer> counts(List<Object[]> events, long from, long to) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Object[] event : events) {
            long time = (Long) event[1];
            if (time >= from && time < to) {
                String uid = (String) event[0];
                counts.put(uid, counts.containsKey(uid) ? counts.get(uid) + 1 : 1);
            }
        }
        return counts;
    }

    /** The start (Monday 00:00, local time) of this week (0) or of a week before (-1). */
    private static long weekStart(int weeks) {
        Calendar week = Calendar.getInstance();
        week.setFirstDayOfWeek(Calendar.MONDAY);
        week.set(Calendar.HOUR_OF_DAY, 0);
        week.set(Calendar.MINUTE, 0);
        week.set(Calendar.SECOND, 0);
        week.set(Calendar.MILLISECOND, 0);
        week.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        week.add(Calendar.WEEK_OF_YEAR, weeks);
        return week.getTimeInMillis();
    }

    // ---- helpers ----

    private boolean isOwner(JSONObject user, JSONObject homeland) {
        return homeland != null && user.optString("id").equals(homeland.optString("ownerUid"));
    }

    private static boolean isStaff(JSONObject user) {
        return user.optInt("isInsideUser") == 1;
    }

    /** The planet named by "homelandId" (or "homelandid", as the text and picture feeds spell it). */
    private JSONObject homeland(Request request) {
        return data.homeland(request.param("homelandId") != null ? request.param("homelandId") : request.param("homelandid"));
    }

    private static Response noHomeland(Request request) {
        boolean given = request.param("homelandId") != null || request.param("homelandid") != null;
        return Response.error(400, given ? "星球不存在" : "缺少星球");
    }

    private JSONObject listHead(JSONObject homeland, String viewer, String homelandKey, String planetKey) throws JSONException {
        JSONObject head = new JSONObject();
        JSONObject out = data.homelandFor(homeland, viewer);
        out.put("user", out.opt("userModel"));
        head.put(homelandKey, out);
        JSONObject planet = data.planet(homeland.optString("planetType"));
        if (planet != null) {
            head.put(planetKey, planet);
        }
        return head;
    }

    private List<JSONObject> cardsOf(JSONObject homeland) {
        return Data.list(data.cards(), "homelandId", homeland.optString("id"));
    }

    private static List<JSONObject> pinned(List<JSONObject> cards) {
        List<JSONObject> pinned = new ArrayList<JSONObject>();
        for (JSONObject card : cards) {
            if (card.optInt("pinned") == 1) {
                pinned.add(card);
            }
        }
        return pinned;
    }

    /** Newest first (the later of two rows made in the same millisecond first). */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        Collections.reverse(sorted);
        Data.sortDown(sorted, row -> row.optLong("createTime"));
        return sorted;
    }

    private JSONArray out(List<JSONObject> rows, String viewer) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.put(cardOut(row, viewer));
        }
        return list;
    }
}
