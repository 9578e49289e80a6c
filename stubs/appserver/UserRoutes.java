// Stand-in for the app's backend services: users (sign-in, profiles, following, blacklist) and
// the wallet. Tables (Store.table), besides the users and Data.java's shared tables:
//   "smscodes"     {mobile, type, code, createTime}: the last code sent to a phone for a use
//                  (type "1" sign-in, "2" binding); a code is used up by the call it lets through
//   "userFollows"  {uid, toUid, createTime}: uid follows the user toUid
//   "blacklist"    {uid, blackUid}: uid has blocked blackUid (the run's data file gives them)
//   "rechargeOrders" {id, uid, money (fen), style (1 Alipay, 2 WeChat Pay), status, createTime};
//                  status stays "unpaid": no payment service reports payments to the stand-in
//   "shareStats"   {homelandId, planetType, houseId, sources, platform, appId, version, createTime}
// A user row also holds "balance" (fen) and, for sign-in through another service, the id the
// service gave it ("qqOpenid", "sinaUid", "wxOpenid", "youkuCode").
// Paths:
//   /m0/message/sendmsm.json          sends a code to a phone (mobile, type)
//   /m0/user/mobile-login.json        sign-in by phone and code (mobile, code)
//   /m0/user/qq-login.json            sign-in through QQ (openid, access_token, nick, head, gender)
//   /m0/user/xlwb-wx-login.json       sign-in through Sina Weibo (type 1) or WeChat (type 2)
//   /m0/user/youku-login.json         sign-in through Youku's redirect (code)
//   /m0/user/quitlogin.json           sign-out
//   /m0/user/v/bind-mobile.json       binds a phone to the signed-in user (mobile, code)
//   /m0/user/v/update.json            changes the profile (any of nick, head, signature, gender)
//   /m0/user/user-info.json           another user's profile and the viewer's follow status (otheruid)
//   /m0/follow-user/v/follow.json, /m0/follow-user/v/cancel-follow.json   (toUid)
//   /m0/house/v/my-housev2.json, /m0/house/other-housev2.json (otheruid), /m0/house/v/list-laudv2.json
//                                     a user's cards, the cards the user liked
//   /                                  the blacklist (Constants.MINE_BLACK_LIST is the bare host)
//   /stats/index.php                  counts a share of a card (homelandId, houseId, sources)
//   /m0/account/v/balance.json        the wallet balance (fen)
//   /account/v/recharge.json          a recharge order and its pre-pay order (money in fen, style)
//   /m0/account/v/to-water.html, /m0/cash/v/to-cash.html   the wallet's web pages
// Sign-in answers the user itself (UserInfo's keys with its token) as the attachment.
// The merchant settings the pre-pay orders carry come from server.config: "aliPartner",
// "aliSeller" (Alipay, may be empty) and "wxAppId", "wxPartnerId", "wxKey" (WeChat Pay: without
// the first two a WeChat order is refused).
package appserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRoutes {

    static final String CODE_LOGIN = "1";
    static final String CODE_BIND = "2";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(final AppServer server) {
        final Data data = new Data(server);
        final Store store = server.store;

        // ---- codes and sign-in ----

        server.route("/m0/message/sendmsm.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String mobile = request.param("mobile");
                String type = request.param("type");
                if (!isMobile(mobile)) {
                    return Response.error(400, "手机号格式不正确");
                }
                if (!CODE_LOGIN.equals(type) && !CODE_BIND.equals(type)) {
                    return Response.error(400, "验证码类型不正确");
                }
                List<JSONObject> codes = store.table("smscodes");
                synchronized (codes) {
                    JSONObject old = Data.find(codes, "mobile", mobile, "type", type);
                    if (old != null) {
                        codes.remove(old);
                    }
                    // In this stub the code is only kept in the "smscodes" table and nothing is
                    // texted to the phone, unlike a real SMS service; a run reads the code from
                    // the table.
                    codes.add(new JSONObject().put("mobile", mobile).put("type", type)
                            .put("code", String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)))
                            .put("createTime", System.currentTimeMillis()));
                }
                return Response.ok(new JSONObject());
            }
        });

        server.route("/m0/user/mobile-login.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String mobile = request.param("mobile");
                if (!isMobile(mobile)) {
                    return Response.error(400, "手机号格式不正确");
                }
                if (!useCode(store, mobile, CODE_LOGIN, request.param("code"))) {
                    return Response.error(400, "验证码错误");
                }
                JSONObject user = findUser(store, "mobile", mobile);
                if (user == null) {
                    user = store.addUser(new JSONObject().put("mobile", mobile));
                }
                return Response.ok(signedIn(server, user));
            }
        });

        server.route("/m0/user/qq-login.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                return socialLogin(server, request, "qqOpenid");
            }
        });

        server.route("/m0/user/xlwb-wx-login.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String type = request.param("type");
                if ("1".equals(type)) {
                    return socialLogin(server, request, "sinaUid");
                }
                if ("2".equals(type)) {
                    return socialLogin(server, request, "wxOpenid");
                }
                return Response.error(400, "登录类型不正确");
            }
        });

        server.route("/m0/user/youku-login.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                // The Youku sign-in page sends the user back here with its authorization code;
                // the stand-in cannot ask Youku who that is, so the code stands for the account.
                String code = request.param("code");
                if (code == null) {
                    return Response.error(400, "优酷授权失败");
                }
                JSONObject user = findUser(store, "youkuCode", code);
                if (user == null) {
                    user = store.addUser(new JSONObject().put("youkuCode", code));
                }
                return Response.ok(signedIn(server, user));
            }
        });

        server.route("/m0/user/quitlogin.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                // The app forgets the user itself and sends no uid: there is nothing to end here.
                return Response.ok(null);
            }
        });

        server.route("/m0/user/v/bind-mobile.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                String mobile = request.param("mobile");
                if (!isMobile(mobile)) {
                    return Response.error(400, "手机号格式不正确");
                }
                JSONObject holder = findUser(store, "mobile", mobile);
                if (holder != null && holder != user) {
                    return Response.error(400, "该手机号已绑定其他账号");
                }
                if (!useCode(store, mobile, CODE_BIND, request.param("code"))) {
                    return Response.error(400, "验证码错误");
                }
                synchronized (user) {
                    user.put("mobile", mobile);
                }
                return Response.ok(profile(server, user));
            }
        });

        // ---- profiles ----

        server.route("/m0/user/v/update.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                String gender = request.param("gender");
                if (gender != null && !gender.matches("[012]")) {
                    return Response.error(400, "性别不正确");
                }
                boolean changed = false;
                synchronized (user) {
                    for (String key : new String[]{"nick", "head", "signature"}) {
                        if (request.param(key) != null) {
                            user.put(key, request.param(key));
                            changed = true;
                        }
                    }
                    if (gender != null) {
                        user.put("gender", Integer.parseInt(gender));
                        changed = true;
                    }
                }
                if (!changed) {
                    return Response.error(400, "没有要修改的内容");
                }
                return Response.ok(profile(server, user));
            }
        });

        server.route("/m0/user/user-info.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject other = Data.found(store.user(request.param("otheruid")), "用户不存在");
                JSONObject attachment = new JSONObject();
                attachment.put("followStatus", followStatus(store, data.viewer(request), other.optString("id")));
                attachment.put("data", profile(server, other));
                if (other.optJSONObject("card") != null) {
                    attachment.put("card", other.optJSONObject("card"));
                }
                return Response.ok(attachment);
            }
        });

        Route follow = new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                String uid = user.optString("id");
                JSONObject other = Data.found(store.user(request.param("toUid")), "用户不存在");
                String toUid = other.optString("id");
                if (uid.equals(toUid)) {
                    return Response.error(400, "不能关注自己");
                }
                List<JSONObject> follows = store.table("userFollows");
                synchronized (follows) {
                    JSONObject row = Data.find(follows, "uid", uid, "toUid", toUid);
                    if (request.path.endsWith("/cancel-follow.json")) {
                        follows.remove(row);
                    } else if (row == null) {
                        follows.add(new JSONObject().put("uid", uid).put("toUid", toUid)
                                .put("createTime", System.currentTimeMillis()));
                    }
                }
                JSONObject attachment = new JSONObject();
                attachment.put("followStatus", followStatus(store, uid, toUid));
                attachment.put("followCount", Data.list(follows, "uid", toUid).size());
                attachment.put("fansCount", Data.list(follows, "toUid", toUid).size());
                return Response.ok(attachment);
            }
        };
        server.route("/m0/follow-user/v/follow.json", follow);
        server.route("/m0/follow-user/v/cancel-follow.json", follow);

        // ---- a user's cards and planets ----

        server.route("/m0/house/v/my-housev2.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                return cardsBy(data, user.optString("id"), user.optString("id"), request);
            }
        });

        server.route("/m0/house/other-housev2.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject other = Data.found(store.user(request.param("otheruid")), "用户不存在");
                return cardsBy(data, other.optString("id"), data.viewer(request), request);
            }
        });

        server.route("/m0/house/v/list-laudv2.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                String uid = user.optString("id");
                List<JSONObject> liked = new ArrayList<JSONObject>();
                for (JSONObject laud : Data.list(store.table("lauds"), "uid", uid)) {
                    JSONObject card = data.card(laud.optString("houseId"));
                    if (card != null) {
                        liked.add(card);
                    }
                }
                Collections.reverse(liked);
                return cardPage(data, liked, uid, request);
            }
        });

        // ---- blacklist ----

        server.route("/", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                JSONArray rows = new JSONArray();
                for (JSONObject row : Data.page(Data.list(store.table("blacklist"), "uid", user.optString("id")), request)) {
                    JSONObject blocked = store.user(row.optString("blackUid"));
                    if (blocked != null) {
                        rows.put(profile(server, blocked));
                    }
                }
                return Response.ok(new JSONObject().put("data", rows));
            }
        });

        // ---- sharing ----

        server.route("/stats/index.php", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String missing = request.missing("homelandId", "houseId", "sources");
                if (missing != null) {
                    return Response.error(400, "缺少" + missing);
                }
                JSONObject row = new JSONObject();
                for (String key : new String[]{"homelandId", "planetType", "houseId", "sources", "platform", "appId", "version"}) {
                    if (request.param(key) != null) {
                        row.put(key, request.param(key));
                    }
                }
                row.put("createTime", System.currentTimeMillis());
                store.table("shareStats").add(row);
                return Response.ok(null);
            }
        });

        // ---- wallet ----

        server.route("/m0/account/v/balance.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                return Response.ok(new JSONObject().put("balance", user.optLong("balance", 0)));
            }
        });

        server.route("/account/v/recharge.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.signedIn(request);
                int money = Data.number(request.param("money"), 0);
                if (money <= 0) {
                    return Response.error(400, "充值金额不正确");
                }
                String style = request.param("style");
                if (!"1".equals(style) && !"2".equals(style)) {
                    return Response.error(400, "不支持的支付方式");
                }
                if ("2".equals(style) && (server.config.optString("wxAppId").length() == 0
                        || server.config.optString("wxPartnerId").length() == 0)) {
                    return Response.error(400, "微信支付未开通");
                }
                JSONObject order = new JSONObject().put("id", store.newId()).put("uid", user.optString("id"))
                        .put("money", money).put("style", Integer.parseInt(style)).put("status", "unpaid")
                        .put("createTime", System.currentTimeMillis());
                store.table("rechargeOrders").add(order);
                String yuan = new BigDecimal(money).movePointLeft(2).toPlainString();
                JSONObject prepay;
                if ("1".equals(style)) {
                    // Alipay reports payments to notify_url. This stub leaves it empty, so no
                    // report can come and the order stays "unpaid".
                    prepay = new JSONObject().put("partner", server.config.optString("aliPartner"))
                            .put("seller_id", server.config.optString("aliSeller"))
                            .put("out_trade_no", order.getString("id"))
                            .put("subject", "余额充值").put("body", "余额充值 " + yuan + " 元")
                            .put("total_fee", yuan).put("notify_url", "");
                } else {
                    Map<String, String> fields = new TreeMap<String, String>();
                    fields.put("appid", server.config.optString("wxAppId"));
                    fields.put("partnerid", server.config.optString("wxPartnerId"));
                    // WeChat Pay issues a prepayid from its unified order call. This stub makes
                    // one up from the order id, so no WeChat Pay order exists behind it.
                    fields.put("prepayid", "wx" + order.getString("id"));
                    fields.put("package", "Sign=WXPay");
                    fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    prepay = new JSONObject(fields);
                    prepay.put("sign", wxSign(fields, server.config.optString("wxKey")));
                    prepay.put("out_trade_no", order.getString("id"));
                }
                return Response.ok(new JSONObject().put("prepay", prepay.toString()));
            }
        });

        server.route("/m0/account/v/to-water.html", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.user(request);
                if (user == null) {
                    return Response.html(400, "余额明细", "<p>请先登录</p>");
                }
                StringBuilder body = new StringBuilder("<p>余额 ￥" + yuan(user.optLong("balance", 0)) + "</p><ul>");
                List<JSONObject> orders = Data.list(store.table("rechargeOrders"), "uid", user.optString("id"));
                Collections.reverse(orders);
                for (JSONObject order : orders) {
                    body.append("<li>充值 ￥").append(yuan(order.optLong("money")))
                            .append(order.optInt("style") == 1 ? " 支付宝" : " 微信支付")
                            .append("paid".equals(order.optString("status")) ? " 已支付" : " 未支付")
                            .append("</li>");
                }
                return Response.html(200, "余额明细", body.append("</ul>").toString());
            }
        });

        server.route("/m0/cash/v/to-cash.html", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = data.user(request);
                if (user == null) {
                    return Response.html(400, "提现", "<p>请先登录</p>");
                }
                return Response.html(200, "提现", "<p>可提现余额 ￥" + yuan(user.optLong("balance", 0)) + "</p>");
            }
        });
    }

    // ---- users ----

    /** The user as the app reads it (UserInfo's keys, without token and card) with its counts. */
    static JSONObject profile(AppServer server, JSONObject user) throws JSONException {
        JSONObject profile;
        synchronized (user) {
            profile = Data.publicUser(user);
        }
        String uid = user.optString("id");
        Data data = new Data(server);
        profile.put("houseCount", Data.list(data.cards(), "uid", uid).size());
        // the planets the user took part in (posted cards in), as the planet lists count them
        List<String> planets = new ArrayList<String>();
        for (JSONObject card : Data.list(data.cards(), "uid", uid)) {
            String homelandId = card.optString("homelandId");
            if (!planets.contains(homelandId) && data.homeland(homelandId) != null) {
                planets.add(homelandId);
            }
        }
        profile.put("homelandCount", planets.size());
        profile.put("followCount", Data.list(server.store.table("userFollows"), "uid", uid).size());
        profile.put("fansCount", Data.list(server.store.table("userFollows"), "toUid", uid).size());
        return profile;
    }

    /** The sign-in answer: the user's profile with the token of its session. */
    static JSONObject signedIn(AppServer server, JSONObject user) throws JSONException {
        JSONObject answer = profile(server, user);
        answer.put("token", user.optString("token"));
        return answer;
    }

    /** Signs in the user another service knows by the id it gave (param "openid"). */
    private static Response socialLogin(AppServer server, Request request, String idKey) throws JSONException {
        String openId = request.param("openid");
        // The access token only has to be present. It is never checked with QQ, Sina Weibo or
        // WeChat, so any openid signs in as that account.
        if (openId == null || request.param("access_token") == null) {
            return Response.error(400, "授权信息不完整");
        }
        JSONObject user = findUser(server.store, idKey, openId);
        if (user == null) {
            JSONObject profile = new JSONObject().put(idKey, openId);
            if (request.param("nick") != null) {
                profile.put("nick", request.param("nick"));
            }
            if (request.param("head") != null) {
                profile.put("head", request.param("head"));
            }
            profile.put("gender", gender(request.param("gender")));
            user = server.store.addUser(profile);
        }
        return Response.ok(signedIn(server, user));
    }

    /** The platforms write gender as 男/女 or 1/2. */
    private static int gender(String text) {
        if ("男".equals(text) || "1".equals(text)) {
            return 1;
        }
        if ("女".equals(text) || "2".equals(text)) {
            return 2;
        }
        return 0;
    }

    private static JSONObject findUser(Store store, String key, String value) {
        for (JSONObject user : store.users()) {
            if (value.equals(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** True when code is the last one sent to the phone for that use; the code is then used up. */
    private static boolean useCode(Store store, String mobile, String type, String code) {
        List<JSONObject> codes = store.table("smscodes");
        synchronized (codes) {
            JSONObject row = Data.find(codes, "mobile", mobile, "type", type);
            if (row == null || code == null || !code.equals(row.optString("code"))) {
                return false;
            }
            codes.remove(row);
            return true;
        }
    }

    // ---- following ----

    /** UserInfo's follow status of the viewer towards other: 1 each other, 0 viewer follows, 2 not. */
    static int followStatus(Store store, String viewerUid, String otherUid) {
        List<JSONObject> follows = store.table("userFollows");
        if (viewerUid == null || Data.find(follows, "uid", viewerUid, "toUid", otherUid) == null) {
            return 2;
        }
        return Data.find(follows, "uid", otherUid, "toUid", viewerUid) != null ? 1 : 0;
    }

    // ---- lists ----

    /** The author's cards, newest first, as the card lists carry them ({type, data}). */
    private static Response cardsBy(Data data, String authorUid, String viewerUid, Request request) throws JSONException {
        List<JSONObject> cards = Data.list(data.cards(), "uid", authorUid);
        Collections.reverse(cards);
        return cardPage(data, cards, viewerUid, request);
    }

    private static Response cardPage(Data data, List<JSONObject> cards, String viewerUid, Request request) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject card : Data.page(cards, request)) {
            items.put(new JSONObject().put("type", card.optInt("planetType")).put("data", data.cardFor(card, viewerUid)));
        }
        return Response.ok(new JSONObject().put("data", items));
    }

    // ---- wallet ----

    private static String yuan(long fen) {
        return new BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString();
    }

    /** WeChat Pay's signature: MD5 of the fields in name order and the merchant key, upper case. */
    private static String wxSign(Map<String, String> fields, String key) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        text.append("key=").append(key);
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return hex.toString();
    }
}
