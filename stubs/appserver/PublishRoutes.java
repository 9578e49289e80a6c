// Stand-in for the app's backend services: publishing cards of every kind, the GIF gallery that
// dubs are made over and the voice types. Every new card goes into Data's "houses" table
// (Data.addCard) in the shape the card parsers read, in the planet named by the request; the
// files a card names (picture, video and audio mids) must have been uploaded first. This
// module's own tables, filled by a data file:
//   "gallery"      a picture offered for dubbing, in the shape GifInfo.fillThis reads:
//                  {id, pid (the stored picture's mid), ext, width, height, text, encodeStatus}
//                  and "homelandId" when it belongs to one planet only
//   "distortions"  a voice type, in the shape ATView.fillThis reads: {id, icon, type (1 male,
//                  2 female), name, pitchSemiTonesNum, rateChangeNum, tempoChangeNum}
//
//   /m1/house/v/<planet type>/add.json                text card (homelandid, content)
//   /m2/house/v/<planet type>/add-text-picture.json   text/picture card (homelandid, content,
//                                                     pictureid: comma list of picture mids)
//   /m11/house/v/add.json          event post (homelandId, title, mids: comma list)
//   /m101/house/v/add.json         status (homelandId, content, type 0 with pictureId or type 1
//                                  with videoId and duration, location: the city)
//   /m6/house/v/add.json           vote (homelandId, title, icon, type 0 text / 1 picture,
//                                  contents and, for type 1, pictureIds: "::::" lists)
//   /m8/argue/v/pub.json           debate topic (homelandId, title, pid, audioTitle,
//                                  titleDuration, width, height, positiveSide, negativeSide)
//   /m9/house/v/add-house.json     video quiz (homelandId, content, answer, videoId, duration,
//                                  width, height)
//   /m4/audio/v/pub.json           voice card (homelandId, title, aid, duration, distortionId)
//   /m5/video/v/pub.json           video card (homelandId, title, videoId, duration, width, height)
//   /m7/dub/v/pub.json             GIF dub (homelandId, galleryId, pid, aid, duration, width,
//                                  height, ext)
//   /m7/dub/gallery.json           the gallery of a planet (homelandId), paged by offset and
//                                  pagesize, as the array "data"; with "id" the one picture as
//                                  the object "data" (null when it is gone)
//   /m4/audio/distortion.json      the voice types of a gender (type) as "distortionModel":
//                                  {"distortions": [...]}
// Every card path needs the signed-in user (uid, token) and answers the new card as its author
// sees it.
package appserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishRoutes {

    static final int VOTE_MIN_OPTIONS = 2;
    static final int VOTE_MAX_TEXT_OPTIONS = 6;
    static final int VOTE_MAX_PICTURE_OPTIONS = 9;
    static final int MAX_PICTURES = 9;
    static final String VOTE_SEPARATOR = "::::";

    private final AppServer server;
    private final Data data;

    private PublishRoutes(AppServer server) {
        this.server = server;
        this.data = new Data(server);
    }

    /** A card route: the author and the planet are checked before it runs. */
    private abstract class CardRoute implements Route {
        private final String homelandParam;

        CardRoute(String homelandParam) {
            this.homelandParam = homelandParam;
        }

        @Override
        public Response handle(Request request) throws Exception {
            JSONObject user = data.signedIn(request);
            JSONObject homeland = Data.found(data.homeland(request.param(homelandParam)), "星球不存在");
            JSONObject card = new JSONObject();
            String problem = fill(card, request, homeland);
            if (problem != null) {
                return Response.error(400, problem);
            }
            data.addCard(card, user, homeland);
            return Response.envelope(200, "发布成功", data.cardFor(card, user.optString("id")));
        }

        /** Fills the card from the request; answers what is wrong with the request, or null. */
        abstract String fill(JSONObject card, Request request, JSONObject homeland) throws Exception;
    }

    public static void register(final AppServer server) {
        final PublishRoutes p = new PublishRoutes(server);

        server.route("/m1/house/v/*/add.json", p.new CardRoute("homelandid") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("content") == null) {
                    return "内容不能为空";
                }
                card.put("content", request.param("content"));
                return p.putPictures(card, null);
            }
        });

        server.route("/m2/house/v/*/add-text-picture.json", p.new CardRoute("homelandid") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("content") == null && request.param("pictureid") == null) {
                    return "图片和文字不能都为空";
                }
                card.put("content", Data.text(request.param("content")));
                return p.putPictures(card, request.param("pictureid"));
            }
        });

        server.route("/m11/house/v/add.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("title") == null && request.param("mids") == null) {
                    return "图片和文字不能都为空";
                }
                card.put("title", Data.text(request.param("title")));
                card.put("content", Data.text(request.param("title")));
                // 1: text with pictures, 0: text only (the event feed lays them out apart)
                card.put("type", request.param("mids") == null ? 0 : 1);
                return p.putPictures(card, request.param("mids"));
            }
        });

        server.route("/m101/house/v/add.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                int type = Data.number(request.param("type"), -1);
                card.put("content", Data.text(request.param("content")));
                card.put("type", type);
                if (request.param("location") != null) {
                    card.put("location", request.param("location"));
                }
                if (type == 0) {
                    if (request.param("pictureId") == null) {
                        return "请选择照片";
                    }
                    return p.putPictures(card, request.param("pictureId"));
                } else if (type == 1) {
                    String videoId = request.param("videoId");
                    if (videoId == null || p.server.store.file(videoId) == null) {
                        return "请选择视频";
                    }
                    card.put("picture", "");
                    card.put("pictures", new JSONArray());
                    card.put("videoId", videoId);
                    card.put("ids", videoId);
                    card.put("duration", Data.number(request.param("duration"), 0));
                    return null;
                }
                return "动态类型不对";
            }
        });

        server.route("/m6/house/v/add.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                String title = request.param("title");
                if (title == null) {
                    return "请输入问题";
                }
                int type = Data.number(request.param("type"), -1);
                if (type != 0 && type != 1) {
                    return "投票类型不对";
                }
                String[] contents = request.param("contents") == null ? new String[0]
                        : request.param("contents").split(VOTE_SEPARATOR, -1);
                int max = type == 0 ? VOTE_MAX_TEXT_OPTIONS : VOTE_MAX_PICTURE_OPTIONS;
                if (contents.length < VOTE_MIN_OPTIONS) {
                    return "至少需要两个选项";
                }
                if (contents.length > max) {
                    return "最多只能有" + max + "个选项";
                }
                String[] pictureIds = null;
                if (type == 1) {
                    pictureIds = request.param("pictureIds") == null ? new String[0]
                            : request.param("pictureIds").split(VOTE_SEPARATOR, -1);
                    if (pictureIds.length != contents.length) {
                        return "每个选项都要有图片";
                    }
                }
                card.put("title", title);
                card.put("content", title);
                card.put("type", type);
                if (request.param("icon") != null) {
                    JSONObject icon = p.picture(request.param("icon"));
                    if (icon == null) {
                        return "图片不存在";
                    }
                    card.put("picture", icon);
                }
                JSONArray options = new JSONArray();
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i].trim().length() == 0) {
                        return "选项内容不能为空";
                    }
                    JSONObject option = new JSONObject();
                    option.put("id", p.server.store.newId());
                    option.put("content", contents[i]);
                    option.put("voteCount", 0);
                    option.put("percent", 0);
                    option.put("createTime", System.currentTimeMillis());
                    if (pictureIds != null) {
                        JSONObject picture = p.picture(pictureIds[i]);
                        if (picture == null) {
                            return "图片不存在";
                        }
                        option.put("picture", picture);
                    }
                    options.put(option);
                }
                card.put("voteOptionModels", options);
                card.put("voteTotalCount", 0);
                return null;
            }
        });

        server.route("/m8/argue/v/pub.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("title") == null) {
                    return "请输入辩题";
                }
                card.put("title", request.param("title"));
                card.put("content", request.param("title"));
                String pid = request.param("pid");
                if (pid != null) {
                    if (p.server.store.file(pid) == null) {
                        return "图片不存在";
                    }
                    card.put("pid", Long.parseLong(pid));
                }
                String audio = request.param("audioTitle");
                if (audio != null) {
                    if (p.server.store.file(audio) == null) {
                        return "语音不存在";
                    }
                    card.put("audioTitle", Long.parseLong(audio));
                    card.put("titleDuration", Data.number(request.param("titleDuration"), 0));
                }
                card.put("width", Data.number(request.param("width"), 0));
                card.put("height", Data.number(request.param("height"), 0));
                card.put("positiveSide", request.param("positiveSide") == null ? "正方" : request.param("positiveSide"));
                card.put("negativeSide", request.param("negativeSide") == null ? "反方" : request.param("negativeSide"));
                card.put("positiveSideVotes", 0);
                card.put("negativeSideVotes", 0);
                card.put("positiveSideLaud", 0);
                card.put("negativeSideLaud", 0);
                card.put("votes", 0);
                return null;
            }
        });

        server.route("/m9/house/v/add-house.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("content") == null) {
                    return "请输入问题";
                }
                if (request.param("answer") == null) {
                    return "请输入答案";
                }
                String videoId = request.param("videoId");
                if (videoId == null || p.server.store.file(videoId) == null) {
                    return "视频还没有上传";
                }
                card.put("content", request.param("content"));
                card.put("answer", request.param("answer"));
                card.put("answerLength", request.param("answer").length());
                card.put("videoId", videoId);
                p.putVideoSize(card, request);
                return null;
            }
        });

        server.route("/m4/audio/v/pub.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("title") == null) {
                    return "请输入标题";
                }
                String aid = request.param("aid");
                if (aid == null || p.server.store.file(aid) == null) {
                    return "语音还没有上传";
                }
                card.put("title", request.param("title"));
                card.put("content", request.param("title"));
                card.put("audioids", aid);
                card.put("duration", Data.number(request.param("duration"), 0));
                if (request.param("distortionId") != null) {
                    card.put("distortionId", Data.number(request.param("distortionId"), 0));
                }
                return null;
            }
        });

        server.route("/m5/video/v/pub.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                if (request.param("title") == null) {
                    return "请输入标题";
                }
                String videoId = request.param("videoId");
                if (videoId == null || p.server.store.file(videoId) == null) {
                    return "视频还没有上传";
                }
                card.put("title", request.param("title"));
                card.put("content", request.param("title"));
                card.put("ids", videoId);
                p.putVideoSize(card, request);
                return null;
            }
        });

        server.route("/m7/dub/v/pub.json", p.new CardRoute("homelandId") {
            @Override
            String fill(JSONObject card, Request request, JSONObject homeland) throws Exception {
                JSONObject picture = request.param("galleryId") == null ? null
                        : Data.find(p.gallery(), "id", request.param("galleryId"));
                if (picture == null || !p.inPlanet(picture, homeland)) {
                    return "该配图已下架";
                }
                String aid = request.param("aid");
                if (aid == null || p.server.store.file(aid) == null) {
                    return "配音还没有上传";
                }
                card.put("galleryId", picture.optInt("id"));
                card.put("pid", picture.optLong("pid"));
                card.put("ext", picture.optString("ext"));
                card.put("title", picture.optString("text"));
                card.put("aid", aid);
                card.put("duration", Data.number(request.param("duration"), 0));
                card.put("width", Data.number(request.param("width"), picture.optInt("width")));
                card.put("height", Data.number(request.param("height"), picture.optInt("height")));
                card.put("encodeStatus", picture.optInt("encodeStatus"));
                card.put("report", 0);
                return null;
            }
        });

        server.route("/m7/dub/gallery.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                JSONObject homeland = Data.found(p.data.homeland(request.param("homelandId")), "星球不存在");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                synchronized (p.gallery()) {
                    for (JSONObject row : p.gallery()) {
                        if (p.inPlanet(row, homeland)) {
                            rows.add(p.galleryFor(row, homeland));
                        }
                    }
                }
                JSONObject json = new JSONObject();
                json.put("status", 200);
                json.put("message", "success");
                if (request.param("id") != null) {
                    JSONObject one = Data.find(rows, "id", request.param("id"));
                    json.put("data", one == null ? JSONObject.NULL : one);
                    json.put("attachment", one == null ? JSONObject.NULL : one);
                } else {
                    int offset = Math.max(Data.number(request.param("offset"), 0), 0);
                    int size = Data.number(request.param("pagesize"), 20);
                    JSONArray page = new JSONArray();
                    for (int i = offset; i < rows.size() && i < offset + size; i++) {
                        page.put(rows.get(i));
                    }
                    json.put("data", page);
                    json.put("attachment", page);
                }
                return Response.json(200, json);
            }
        });

        server.route("/m4/audio/distortion.json", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                String gender = request.param("type");
                if (gender == null) {
                    return Response.error(400, "请选择性别");
                }
                JSONObject model = new JSONObject();
                model.put("distortions", new JSONArray(Data.list(server.store.table("distortions"), "type", gender)));
                JSONObject json = new JSONObject();
                json.put("status", 200);
                json.put("message", "success");
                json.put("distortionModel", model);
                json.put("attachment", model);
                return Response.json(200, json);
            }
        });
    }

    private List<JSONObject> gallery() {
        return server.store.table("gallery");
    }

    /** A gallery picture serves every planet unless it names one. */
    private boolean inPlanet(JSONObject picture, JSONObject homeland) {
        return !picture.has("homelandId") || homeland.optString("id").equals(picture.optString("homelandId"));
    }

    private JSONObject galleryFor(JSONObject row, JSONObject homeland) throws JSONException {
        JSONObject copy = Data.copy(row);
        copy.put("homelandId", homeland.optInt("id"));
        copy.put("homelandName", homeland.optString("name"));
        return copy;
    }

    /**
     * Puts "picture" (the comma list of mids) and "pictures" (each one's mid, ext, width and
     * height) on a card; answers what is wrong with the list, or null.
     */
    private String putPictures(JSONObject card, String mids) throws JSONException {
        JSONArray pictures = new JSONArray();
        StringBuilder list = new StringBuilder();
        if (mids != null) {
            for (String mid : mids.split(",")) {
                mid = mid.trim();
                if (mid.length() == 0) {
                    continue;
                }
                JSONObject picture = picture(mid);
                if (picture == null) {
                    return "图片不存在";
                }
                pictures.put(picture);
                list.append(list.length() == 0 ? "" : ",").append(mid);
            }
        }
        if (pictures.length() > MAX_PICTURES) {
            return "最多只能发" + MAX_PICTURES + "张图片";
        }
        card.put("picture", list.toString());
        card.put("pictures", pictures);
        return null;
    }

    /** An uploaded picture as PictureInfo reads it: {mid, ext, width, height}; null when not stored. */
    private JSONObject picture(String mid) throws JSONException {
        Store.StoredFile file = mid == null ? null : server.store.file(mid.trim());
        if (file == null) {
            return null;
        }
        JSONObject picture = new JSONObject();
        picture.put("mid", Long.parseLong(file.mid));
        String name = file.name == null ? "" : file.name;
        int dot = name.lastIndexOf('.');
        picture.put("ext", dot < 0 ? "" : name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT));
        int width = 0;
        int height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } catch (Exception e) {
            // not a picture the server can read: its size stays unknown
        }
        picture.put("width", width);
        picture.put("height", height);
        return picture;
    }

    private void putVideoSize(JSONObject card, Request request) throws JSONException {
        card.put("duration", Data.number(request.param("duration"), 0));
        card.put("width", Data.number(request.param("width"), 0));
        card.put("height", Data.number(request.param("height"), 0));
    }
}
