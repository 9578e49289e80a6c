// Stand-in for the app's backend services: planets' group chats (tribes) and the red packets sent
// into chats. A planet's tribe is the IM group whose id is the planet's "bevyId"; its members are
// the planet's owner and the users who joined it (join-tribe, or another module calling
// ChatRoutes.join). The server admits the members to the IM service: each member it knows of is
// joined to the tribe in the in-process IM (com.alibaba.mobileim.conversation.IMStore) as
// loginPre + uid (loginPre from server.config), so only they send and receive its messages.
// Tables, filled by the run or a data file:
//   "tribeMembers"   {tribeId, uid, createTime}: a user joined a planet's tribe
//   "redpackets"     {id, uid (the sender), amount (cents), count, createTime}
//   "redpacketGains" {redPacketId, uid, amount (cents), createTime}: a share taken
//
//   /m0/tribe/v/join-tribe.json            join the tribe (tribeId)
//   /m0/tribe/v/check-join-tribe.json      is the user in the tribe (tribeId): attachment {data: 1 or 0}
//   /m12/redpacket/v/isreceive.json        may the user take a share (redpacketid): attachment
//                                          {redPacketStatus: 10 yes, 20 taken already, 30 none left}
//   /m12/redpacket/v/gainredpacket.json    take a share (redPacketId): a random part of what is
//                                          left (at least 1 cent; the last share takes the rest)
//   /m12/redpacket/gain-redPacket-info.html   the red packet's page (redPacketId; type=1 right
//                                          after taking a share): sender, shares taken, own share
package appserver;

import com.alibaba.mobileim.conversation.IMStore;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRoutes {

    static final int STATUS_OPEN = 10;
    static final int STATUS_TAKEN = 20;
    static final int STATUS_EMPTY = 30;

    private final AppServer server;
    private final Data data;
    private final Random random = new Random();

    private ChatRoutes(AppServer server) {
        this.server = server;
        this.data = new Data(server);
    }

    public static void register(final AppServer server) {
        final ChatRoutes c = new ChatRoutes(server);

        server.route("/m0/tribe/v/join-tribe.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = c.data.signedIn(request);
                JSONObject homeland = c.tribeHomeland(request);
                join(server, homeland, user.optString("id"));
                return Response.ok(new JSONObject().put("data", 1));
            }
        });

        server.route("/m0/tribe/v/check-join-tribe.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = c.data.signedIn(request);
                JSONObject homeland = c.tribeHomeland(request);
                boolean in = isMember(server, homeland, user.optString("id"));
                if (in) {
                    admitToIm(server, homeland);
                }
                return Response.ok(new JSONObject().put("data", in ? 1 : 0));
            }
        });

        server.route("/m12/redpacket/v/isreceive.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = c.data.signedIn(request);
                JSONObject packet = c.redPacket(request, "redpacketid");
                synchronized (server.store.table("redpacketGains")) {
                    JSONObject own = c.gainOf(packet, user.optString("id"));
                    JSONObject attachment = new JSONObject().put("redPacketStatus", c.statusFor(packet, own));
                    if (own != null) {
                        attachment.put("amount", own.optInt("amount"));
                    }
                    return Response.ok(attachment);
                }
            }
        });

        server.route("/m12/redpacket/v/gainredpacket.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = c.data.signedIn(request);
                JSONObject packet = c.redPacket(request, "redPacketId");
                String uid = user.optString("id");
                List<JSONObject> gains = server.store.table("redpacketGains");
                synchronized (gains) {
                    int status = c.statusFor(packet, c.gainOf(packet, uid));
                    if (status == STATUS_TAKEN) {
                        return Response.error(400, "已经领过这个红包了");
                    }
                    if (status == STATUS_EMPTY) {
                        return Response.error(400, "红包已被领完");
                    }
                    List<JSONObject> taken = c.gains(packet);
                    int left = packet.optInt("amount") - sum(taken);
                    int sharesLeft = packet.optInt("count") - taken.size();
                    int amount = sharesLeft == 1 ? left
                            : 1 + c.random.nextInt(Math.max(1, 2 * left / sharesLeft - 1));
                    amount = Math.min(amount, left - (sharesLeft - 1));
                    gains.add(new JSONObject().put("redPacketId", packet.optString("id")).put("uid", uid)
                            .put("amount", amount).put("createTime", System.currentTimeMillis()));
                    return Response.ok(new JSONObject().put("amount", amount).put("redPacketStatus", STATUS_TAKEN));
                }
            }
        });

        server.route("/m12/redpacket/gain-redPacket-info.html", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject user = c.data.user(request);
                if (user == null) {
                    return Response.html(400, "红包", "请先登录");
                }
                JSONObject packet = c.redPacket(request.param("redPacketId"));
                if (packet == null) {
                    return Response.html(400, "红包", "红包不存在");
                }
                return Response.html(200, "红包", c.page(packet, user.optString("id"), "1".equals(request.param("type"))));
            }
        });
    }

    // ---- tribes ----

    /** The planet whose tribe (bevyId) is the request's tribeId; refuses when there is none. */
    private JSONObject tribeHomeland(Request request) throws Response.Refused {
        String tribeId = request.param("tribeId");
        return Data.found(Data.find(data.homelands(), "bevyId", tribeId), tribeId == null ? "缺少群号" : "群聊不存在");
    }

    /**
     * Makes uid a member of the planet's tribe (its owner is one already) and admits the tribe's
     * members to the IM. For the modules that let a user into a planet's chat.
     */
    public static void join(AppServer server, JSONObject homeland, String uid) throws JSONException {
        List<JSONObject> members = server.store.table("tribeMembers");
        synchronized (members) {
            if (!isMember(server, homeland, uid)) {
                members.add(new JSONObject().put("tribeId", homeland.optString("bevyId")).put("uid", uid)
                        .put("createTime", System.currentTimeMillis()));
            }
        }
        admitToIm(server, homeland);
    }

    private static boolean isMember(AppServer server, JSONObject homeland, String uid) {
        return uid.equals(homeland.optString("ownerUid"))
                || Data.find(server.store.table("tribeMembers"), "tribeId", homeland.optString("bevyId"), "uid", uid) != null;
    }

    /** Joins the tribe's owner and members to the IM tribe (named after the planet). */
    private static void admitToIm(AppServer server, JSONObject homeland) {
        long tribeId = homeland.optLong("bevyId");
        String loginPre = server.config.optString("loginPre");
        String name = homeland.optString("name");
        IMStore.joinTribe(loginPre + homeland.optString("ownerUid"), tribeId, name);
        for (JSONObject row : Data.list(server.store.table("tribeMembers"), "tribeId", homeland.optString("bevyId"))) {
            IMStore.joinTribe(loginPre + row.optString("uid"), tribeId, name);
        }
    }

    // ---- red packets ----

    private JSONObject redPacket(String id) {
        return Data.find(server.store.table("redpackets"), "id", id);
    }

    /** The red packet named by the parameter; refuses when there is none. */
    private JSONObject redPacket(Request request, String param) throws Response.Refused {
        String id = request.param(param);
        return Data.found(redPacket(id), id == null ? "缺少红包" : "红包不存在");
    }

    private List<JSONObject> gains(JSONObject packet) {
        return Data.list(server.store.table("redpacketGains"), "redPacketId", packet.optString("id"));
    }

    private JSONObject gainOf(JSONObject packet, String uid) {
        return Data.find(gains(packet), "uid", uid);
    }

    private int statusFor(JSONObject packet, JSONObject ownGain) {
        if (ownGain != null) {
            return STATUS_TAKEN;
        }
        return gains(packet).size() >= packet.optInt("count") ? STATUS_EMPTY : STATUS_OPEN;
    }

    private static int sum(List<JSONObject> gains) {
        int sum = 0;
        for (JSONObject gain : gains) {
            sum += gain.optInt("amount");
        }
        return sum;
    }

    private String page(JSONObject packet, String viewer, boolean justTaken) throws JSONException {
        JSONObject sender = server.store.user(packet.optString("uid"));
        List<JSONObject> taken = gains(packet);
        JSONObject own = gainOf(packet, viewer);
        StringBuilder body = new StringBuilder();
        body.append("<h2>").append(escape(sender == null ? "" : sender.optString("nick"))).append("的红包</h2>");
        if (own != null) {
            body.append("<p class=\"own\">").append(justTaken ? "恭喜，你领到了 " : "你领到了 ")
                    .append(yuan(own.optInt("amount"))).append(" 元</p>");
        }
        body.append("<p>已领取 ").append(taken.size()).append("/").append(packet.optInt("count")).append(" 个，共 ")
                .append(yuan(sum(taken))).append("/").append(yuan(packet.optInt("amount"))).append(" 元</p><ul>");
        for (JSONObject gain : taken) {
            JSONObject receiver = server.store.user(gain.optString("uid"));
            body.append("<li>").append(escape(receiver == null ? gain.optString("uid") : receiver.optString("nick")))
                    .append(" ").append(yuan(gain.optInt("amount"))).append(" 元</li>");
        }
        return body.append("</ul>").toString();
    }

    private static String yuan(int cents) {
        return String.format(java.util.Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
