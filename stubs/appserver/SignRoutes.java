// Stand-in for the app's backend services: sign-in (clock-in) planets, planet type 12. A sign-in
// planet is a row of Data's "homelands" with, besides the usual planet keys, the settings
// DomainInfo.fillThis reads:
//   signIntervalDay        the weekdays to clock in on, "1,3,5" (1 Monday ... 7 Sunday)
//   signIntervalStartTime, signIntervalEndTime   the window, ms; only their time of day counts
//   signAuthWay            how the app checks the member is there: 1 Wi-Fi, 2 place, 4 both
//   signAuthName, signAuthValue   the Wi-Fi names and BSSIDs, comma lists (ways 1 and 4)
//   latitude, longitude, signAuthRange   the place and its radius in metres (ways 2 and 4)
//   auth                   0 anyone joins, 1 joining needs the owner's approval
//   signType               1 with red packets: a late clock-in is fined redPacketAmount (cents)
//   redPacketAmount, redPacketCount, foregift (cents)
// This module's own tables:
//   "signRecords"  a clock-in: {id, uid, homelandId, mid (the stamped selfie), day "yyyy-MM-dd",
//                  createTime, late 0/1, fine (cents)}
//   "signLeaves"   a leave: {id, uid, homelandId, leaveStartTime, leaveEndTime (as sent),
//                  startDay, endDay, createTime}; it covers the days startDay..endDay
//   "signMembers"  {uid, homelandId}: a follower of an auth 1 planet whom the owner approved
// Days and times of day are the server's local ones.
//
//   /m0/homeland/v/add-sign-homeland.json     create a sign-in planet (name, descrp, tagname, tagid and the settings)
//   /m0/homeland/v/update-sign-homeland.json  the owner changes settings (homelandId and any of the settings)
//   /m12/house/check-status.json              the viewer's state today (homelandId): {status, title, descrp}, status
//                                             -2 not joined, -1 waiting for approval, 0 to clock in, 1 clocked in,
//                                             2 late (the window is over), 4 on leave
//   /m12/house/v/add.json                     clock in now (homelandId, mid)
//   /m12/house/rank-list.json                 the members by streak of on-time days (homelandId): data[] of
//                                             {userModel, sginDays, rankingCount, status 1 up / 2 down / 0, upOrDownCount},
//                                             the move being against the ranking as it stood at the end of yesterday
//   /m12/house/v/leave.json                   ask for leave (homelandId, leaveStartTime, leaveEndTime "yyyy-MM-dd HH:mm:ss")
//   /m12/house/tohouse12list.html             the page of today's clock-ins (homelandId)
package appserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignRoutes {

    static final int PLANET_TYPE = 12;

    static final int NO_ATTENTION = -2;
    static final int APPLYING = -1;
    static final int UNCLOCK = 0;
    static final int CLOCKED = 1;
    static final int BE_LATE = 2;
    static final int HOLIDAY = 4;

    /** The settings a request may carry, as stored on the planet row. */
    private static final String[] SETTINGS = {"signIntervalDay", "signIntervalStartTime", "signIntervalEndTime",
            "signAuthWay", "signAuthName", "signAuthValue", "signAuthRange", "latitude", "longitude", "auth",
            "signType", "redPacketAmount", "redPacketCount", "foregift"};

    private final AppServer server;
    private final Data data;
    /** The planet rules and answers, as PlanetRoutes has them. */
    private final PlanetRoutes planets;

    private SignRoutes(AppServer server) {
        this.server = server;
        this.data = new Data(server);
        this.planets = new PlanetRoutes(server);
    }

    public static void register(final AppServer server) {
        final SignRoutes s = new SignRoutes(server);

        server.route("/m0/homeland/v/add-sign-homeland.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = s.data.signedIn(request);
                if (request.param("descrp") == null) {
                    return Response.error(400, "请填写星球简介");
                }
                JSONObject row = new JSONObject();
                row.put("planetType", PLANET_TYPE);
                row.put("icon", 0);
                row.put("descrp", request.param("descrp"));
                row.put("tagName", Data.text(request.param("tagname")));
                row.put("tagId", Data.text(request.param("tagid")));
                row.put("allow", 1);
                row.put("signType", 0);
                String problem = s.applySettings(row, request);
                if (problem != null) {
                    return Response.error(400, problem);
                }
                synchronized (s.data.homelands()) {
                    problem = s.planets.nameProblem(request.param("name"), null);
                    if (problem != null) {
                        return Response.error(400, problem);
                    }
                    row.put("name", request.param("name").trim());
                    s.data.addHomeland(row, user);
                }
                return Response.ok(new JSONObject().put("homeland", s.planets.view(row, user.optString("id"))));
            }
        });

        server.route("/m0/homeland/v/update-sign-homeland.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = s.data.signedIn(request);
                JSONObject row = s.planet(request);
                if (!user.optString("id").equals(row.optString("ownerUid"))) {
                    return Response.error(400, "只有星主可以修改打卡设置");
                }
                synchronized (row) {
                    JSONObject changed = Data.copy(row);
                    String problem = s.applySettings(changed, request);
                    if (problem != null) {
                        return Response.error(400, problem);
                    }
                    for (String key : SETTINGS) {
                        if (changed.has(key)) {
                            row.put(key, changed.get(key));
                        }
                    }
                    row.put("modifyTime", System.currentTimeMillis());
                }
                return Response.ok(new JSONObject().put("homeland", s.planets.view(row, user.optString("id"))));
            }
        });

        server.route("/m12/house/check-status.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject row = s.planet(request);
                return Response.ok(s.state(row, s.data.viewer(request), System.currentTimeMillis()));
            }
        });

        server.route("/m12/house/v/add.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = s.data.signedIn(request);
                JSONObject row = s.planet(request);
                String problem = s.memberProblem(row, user.optString("id"));
                if (problem != null) {
                    return Response.error(400, problem);
                }
                String mid = request.param("mid");
                if (mid == null || server.store.file(mid) == null) {
                    return Response.error(400, "请先拍照");
                }
                long now = System.currentTimeMillis();
                LocalDate today = day(now);
                if (!weekdays(row).contains(today.getDayOfWeek().getValue())) {
                    return Response.error(400, "今天不是打卡日");
                }
                LocalTime time = time(now);
                if (time.isBefore(time(row.optLong("signIntervalStartTime")))) {
                    return Response.error(400, "还没到打卡时间");
                }
                boolean late = time.isAfter(time(row.optLong("signIntervalEndTime")));
                int fine = late && row.optInt("signType") == 1 ? row.optInt("redPacketAmount") : 0;
                List<JSONObject> records = server.store.table("signRecords");
                JSONObject record = new JSONObject();
                synchronized (records) {
                    if (s.record(row, user.optString("id"), today) != null) {
                        return Response.error(400, "今天已经打过卡了");
                    }
                    synchronized (user) {
                        double balance = user.optDouble("balance", 0);
                        if (fine > 0 && balance < fine) {
                            return Response.error(400, "余额不足，请先充值");
                        }
                        if (fine > 0) {
                            user.put("balance", balance - fine);
                        }
                    }
                    record.put("id", server.store.newId());
                    record.put("uid", user.optString("id"));
                    record.put("homelandId", row.optString("id"));
                    record.put("mid", mid);
                    record.put("day", today.toString());
                    record.put("createTime", now);
                    record.put("late", late ? 1 : 0);
                    record.put("fine", fine);
                    records.add(record);
                }
                return Response.ok(new JSONObject().put("record", record));
            }
        });

        server.route("/m12/house/rank-list.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject row = s.planet(request);
                return Response.ok(new JSONObject().put("data", s.ranking(row, day(System.currentTimeMillis()))));
            }
        });

        server.route("/m12/house/v/leave.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = s.data.signedIn(request);
                JSONObject row = s.planet(request);
                String problem = s.memberProblem(row, user.optString("id"));
                if (problem != null) {
                    return Response.error(400, problem);
                }
                long start = moment(request.param("leaveStartTime"));
                long end = moment(request.param("leaveEndTime"));
                if (start < 0 || end < 0) {
                    return Response.error(400, "请选择请假时间");
                }
                if (end < start) {
                    return Response.error(400, "结束时间不能早于开始时间");
                }
                LocalDate startDay = day(start);
                LocalDate endDay = day(end);
                if (endDay.isBefore(day(System.currentTimeMillis()))) {
                    return Response.error(400, "请假时间已经过去了");
                }
                List<JSONObject> leaves = server.store.table("signLeaves");
                JSONObject leave = new JSONObject();
                synchronized (leaves) {
                    for (JSONObject other : s.leaves(row, user.optString("id"))) {
                        if (!endDay.isBefore(LocalDate.parse(other.optString("startDay")))
                                && !startDay.isAfter(LocalDate.parse(other.optString("endDay")))) {
                            return Response.error(400, "这段时间已经请过假了");
                        }
                    }
                    leave.put("id", server.store.newId());
                    leave.put("uid", user.optString("id"));
                    leave.put("homelandId", row.optString("id"));
                    leave.put("leaveStartTime", request.param("leaveStartTime"));
                    leave.put("leaveEndTime", request.param("leaveEndTime"));
                    leave.put("startDay", startDay.toString());
                    leave.put("endDay", endDay.toString());
                    leave.put("createTime", System.currentTimeMillis());
                    leaves.add(leave);
                }
                return Response.ok(new JSONObject().put("leave", leave));
            }
        });

        server.route("/m12/house/tohouse12list.html", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject row = s.planet(request);
                return Response.html(200, Response.escape(row.optString("name")), s.todayPage(row));
            }
        });
    }

    // ---- planets and members ----

    /** The sign-in planet the request names (homelandId); refuses with 400 "星球不存在" otherwise. */
    JSONObject planet(Request request) throws Response.Refused {
        JSONObject row = data.homeland(request.param("homelandId"));
        return Data.found(row != null && row.optInt("planetType") == PLANET_TYPE ? row : null, "星球不存在");
    }

    /** Why uid cannot clock in or ask for leave in the planet, or null when it can. */
    String memberProblem(JSONObject planet, String uid) {
        if (!data.follows(uid, planet.optString("id"))) {
            return "请先加入星球";
        }
        if (!approved(planet, uid)) {
            return "加入申请还在审核中";
        }
        return null;
    }

    private boolean approved(JSONObject planet, String uid) {
        return planet.optInt("auth") == 0 || uid.equals(planet.optString("ownerUid"))
                || Data.find(server.store.table("signMembers"), "homelandId", planet.optString("id"), "uid", uid) != null;
    }

    /** The planet's members in the order they joined. */
    List<String> members(JSONObject planet) {
        List<String> uids = new ArrayList<String>();
        for (JSONObject follow : Data.list(server.store.table("follows"), "homelandId", planet.optString("id"))) {
            String uid = follow.optString("uid");
            if (!uids.contains(uid) && approved(planet, uid) && server.store.user(uid) != null) {
                uids.add(uid);
            }
        }
        return uids;
    }

    JSONObject record(JSONObject planet, String uid, LocalDate day) {
        return Data.find(Data.list(server.store.table("signRecords"), "homelandId", planet.optString("id")),
                "uid", uid, "day", day.toString());
    }

    List<JSONObject> leaves(JSONObject planet, String uid) {
        return Data.list(Data.list(server.store.table("signLeaves"), "homelandId", planet.optString("id")), "uid", uid);
    }

    boolean onLeave(List<JSONObject> leaves, LocalDate day) {
        for (JSONObject leave : leaves) {
            if (!day.isBefore(LocalDate.parse(leave.optString("startDay")))
                    && !day.isAfter(LocalDate.parse(leave.optString("endDay")))) {
                return true;
            }
        }
        return false;
    }

    // ---- the viewer's state today ----

    JSONObject state(JSONObject planet, String uid, long now) throws JSONException {
        JSONObject state = new JSONObject();
        String window = hourMinute(planet.optLong("signIntervalStartTime")) + "-"
                + hourMinute(planet.optLong("signIntervalEndTime"));
        if (uid == null || !data.follows(uid, planet.optString("id"))) {
            return put(state, NO_ATTENTION, "加入", "加入后才能打卡");
        }
        if (!approved(planet, uid)) {
            return put(state, APPLYING, "审核中", "等待星主审核");
        }
        LocalDate today = day(now);
        JSONObject record = record(planet, uid, today);
        if (record != null) {
            return put(state, CLOCKED, "已打卡", hourMinute(record.optLong("createTime"))
                    + (record.optInt("late") == 1 ? " 迟到" : " 打卡"));
        }
        if (onLeave(leaves(planet, uid), today)) {
            return put(state, HOLIDAY, "请假中", "今天已请假");
        }
        if (!weekdays(planet).contains(today.getDayOfWeek().getValue())) {
            return put(state, UNCLOCK, "打卡", "今天不用打卡");
        }
        if (time(now).isAfter(time(planet.optLong("signIntervalEndTime")))) {
            return put(state, BE_LATE, "迟到打卡", "打卡时间 " + window + " 已过");
        }
        return put(state, UNCLOCK, "打卡", "打卡时间 " + window);
    }

    private static JSONObject put(JSONObject state, int status, String title, String descrp) throws JSONException {
        return state.put("status", status).put("title", title).put("descrp", descrp);
    }

    // ---- the streak ranking ----

    /**
     * The number of on-time clock-ins in a row ending at lastDay: days off and days on leave are
     * passed over, a day with no on-time clock-in ends the run, except lastDay itself (not over yet).
     */
    int streak(JSONObject planet, String uid, LocalDate lastDay) {
        Set<String> onTime = new HashSet<String>();
        LocalDate first = null;
        for (JSONObject row : Data.list(server.store.table("signRecords"), "homelandId", planet.optString("id"))) {
            if (uid.equals(row.optString("uid")) && row.optInt("late") == 0) {
                LocalDate day = LocalDate.parse(row.optString("day"));
                if (!day.isAfter(lastDay)) {
                    onTime.add(day.toString());
                    first = first == null || day.isBefore(first) ? day : first;
                }
            }
        }
        Set<Integer> weekdays = weekdays(planet);
        List<JSONObject> leaves = leaves(planet, uid);
        int count = 0;
        for (LocalDate day = lastDay; first != null && !day.isBefore(first); day = day.minusDays(1)) {
            if (!weekdays.contains(day.getDayOfWeek().getValue()) || onLeave(leaves, day)) {
                continue;
            }
            if (onTime.contains(day.toString())) {
                count++;
            } else if (!day.equals(lastDay)) {
                break;
            }
        }
        return count;
    }

    JSONArray ranking(JSONObject planet, LocalDate today) throws JSONException {
        List<String> uids = members(planet);
        List<String> now = ordered(planet, uids, today);
        List<String> before = ordered(planet, uids, today.minusDays(1));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < now.size(); i++) {
            String uid = now.get(i);
            int move = before.indexOf(uid) - i;
            JSONObject item = new JSONObject();
            item.put("userModel", Data.publicUser(server.store.user(uid)));
            item.put("sginDays", streak(planet, uid, today));
            item.put("rankingCount", i + 1);
            item.put("status", move > 0 ? 1 : move < 0 ? 2 : 0);
            item.put("upOrDownCount", Math.abs(move));
            answer.put(item);
        }
        return answer;
    }

    /** The members by streak ending at lastDay, longest first; equal ones in joining order. */
    private List<String> ordered(final JSONObject planet, List<String> uids, final LocalDate lastDay) {
        final java.util.Map<String, Integer> streaks = new java.util.HashMap<String, Integer>();
        for (String uid : uids) {
            streaks.put(uid, streak(planet, uid, lastDay));
        }
        List<String> ordered = new ArrayList<String>(uids);
        Collections.sort(ordered, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return streaks.get(b) - streaks.get(a);
            }
        });
        return ordered;
    }

    // ---- the settings ----

    /**
     * Puts the settings the request carries on row and checks the whole of them; answers the
     * problem, or null. Values that are not numbers (the app sends "NaN" for no place) are left out.
     */
    String applySettings(JSONObject row, Request request) throws JSONException {
        String days = request.param("signIntervalDay");
        if (days != null) {
            Set<Integer> set = new TreeSet<Integer>();
            for (String day : days.split(",")) {
                int d = Data.number(day, 0);
                if (d < 1 || d > 7) {
                    return "打卡日期有误";
                }
                set.add(d);
            }
            StringBuilder sb = new StringBuilder();
            for (Integer d : set) {
                sb.append(sb.length() > 0 ? "," : "").append(d);
            }
            row.put("signIntervalDay", sb.toString());
        }
        putLong(row, request, "signIntervalStartTime");
        putLong(row, request, "signIntervalEndTime");
        putLong(row, request, "signAuthWay");
        putLong(row, request, "signAuthRange");
        putLong(row, request, "auth");
        putLong(row, request, "signType");
        putLong(row, request, "redPacketAmount");
        putLong(row, request, "redPacketCount");
        putLong(row, request, "foregift");
        for (String key : new String[]{"latitude", "longitude"}) {
            try {
                double value = Double.parseDouble(Data.text(request.param(key)));
                if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                    row.put(key, value);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        for (String key : new String[]{"signAuthName", "signAuthValue"}) {
            if (request.param(key) != null) {
                row.put(key, request.param(key));
            }
        }

        if (weekdays(row).isEmpty()) {
            return "请完善打卡间隔";
        }
        if (row.optLong("signIntervalStartTime") <= 0 || row.optLong("signIntervalEndTime") <= 0) {
            return "请选择打卡时间段";
        }
        if (!time(row.optLong("signIntervalStartTime")).isBefore(time(row.optLong("signIntervalEndTime")))) {
            return "设置结束时间不能小于开始时间";
        }
        int way = row.optInt("signAuthWay");
        if (way != 1 && way != 2 && way != 4) {
            return "请选择认证方式";
        }
        if (way != 2 && Data.text(row.optString("signAuthValue")).trim().length() == 0) {
            return "请选择wifi";
        }
        if (way != 1 && (row.optDouble("latitude", 0) == 0 || row.optDouble("longitude", 0) == 0)) {
            return "请选择打卡坐标";
        }
        if (way != 1 && row.optInt("signAuthRange") <= 0) {
            return "请选择打卡距离";
        }
        if (!row.has("auth") || (row.optInt("auth") != 0 && row.optInt("auth") != 1)) {
            return "请选择加入权限";
        }
        if (row.optInt("signType") == 1) {
            if (row.optInt("redPacketAmount") <= 0 || row.optInt("redPacketCount") <= 0 || row.optInt("foregift") <= 0) {
                return "请完善红包设置";
            }
            if (row.optInt("foregift") < row.optInt("redPacketAmount")) {
                return "押金必须大于迟到金额";
            }
        } else if (row.optInt("signType") != 0) {
            return "红包设置有误";
        }
        return null;
    }

    private static void putLong(JSONObject row, Request request, String key) throws JSONException {
        String value = request.param(key);
        if (value != null) {
            try {
                row.put(key, Long.parseLong(value.trim()));
            } catch (NumberFormatException e) {
                row.put(key, -1);
            }
        }
    }

    static Set<Integer> weekdays(JSONObject planet) {
        Set<Integer> days = new TreeSet<Integer>();
        for (String day : planet.optString("signIntervalDay").split(",")) {
            int d = Data.number(day, 0);
            if (d >= 1 && d <= 7) {
                days.add(d);
            }
        }
        return days;
    }

    // ---- the page of today's clock-ins ----

    String todayPage(JSONObject planet) {
        String today = day(System.currentTimeMillis()).toString();
        StringBuilder html = new StringBuilder("<ul>");
        int count = 0;
        for (JSONObject record : Data.list(server.store.table("signRecords"), "homelandId", planet.optString("id"))) {
            if (!today.equals(record.optString("day"))) {
                continue;
            }
            JSONObject user = server.store.user(record.optString("uid"));
            html.append("<li><img src=\"/file/").append(Response.escape(record.optString("mid"))).append(".jpg\" width=\"120\">")
                    .append("<span>").append(Response.escape(user == null ? "" : user.optString("nick"))).append("</span> ")
                    .append("<span>").append(hourMinute(record.optLong("createTime")))
                    .append(record.optInt("late") == 1 ? " 迟到" : " 打卡").append("</span></li>");
            count++;
        }
        if (count == 0) {
            html.append("<li>今天还没有人打卡</li>");
        }
        return html.append("</ul>").toString();
    }

    // ---- days and times ----

    static LocalDate day(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The time of day to the minute (the window is set to the minute, and its last minute counts). */
    static LocalTime time(long ms) {
        return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalTime().truncatedTo(ChronoUnit.MINUTES);
    }

    static String hourMinute(long ms) {
        LocalTime time = time(ms);
        return String.format("%02d:%02d", time.getHour(), time.getMinute());
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in ms, or -1. */
    static long moment(String text) {
        if (text == null) {
            return -1;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setLenient(false);
            return format.parse(text.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }
}
