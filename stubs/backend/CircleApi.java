package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class circle (班级圈): posts with praise, comments, replies to comments and pictures.
 * Tables: circle_posts {id, mid, content, publishDate}, circle_pics {tid, ftpimage}, circle_praise {tid, mid},
 * circle_comments {id, tid, mid, content, publishDate}, circle_replies {tid = comment id, fromid, toid, content, date}.
 * Names, roles and avatars come from users; "state" is 1 when the asking user has praised the post.
 */
final class CircleApi {

    private CircleApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // The feed: id = user id; the posts of the user's school (of the user's class and of members without a
        // class; an institution sees its schools' posts), newest first, page_num = item offset.
        b.on("friendsCircle/getFriendsCircle.jhtml", r -> {
            JsonObject viewer = s.find("users", "id", r.param("id"));
            if (viewer == null) return Backend.fail("用户不存在");
            List<JsonObject> rows = s.filter("circle_posts", p -> sees(viewer, s.find("users", "id", Store.str(p, "mid"))))
                    .stream().sorted(Comparator.comparingLong((JsonObject p) -> Long.parseLong(Store.str(p, "id"))).reversed())
                    .map(p -> post(s, p, r.param("id"))).collect(Collectors.toList());
            return Backend.page(rows, r);
        });

        // One post: id = post id, uid = the asking user.
        b.on("friendsCircle/getSpeechContent.jhtml", r -> reply(s, s.find("circle_posts", "id", r.param("id")), r.param("uid")));

        // Praise: mid = user id, tid = post id.
        b.on("friendsCircle/addPraise.jhtml", r -> {
            if (s.find("circle_posts", "id", r.param("tid")) == null) return Backend.fail("说说不存在");
            if (praised(s, r.param("tid"), r.param("mid"))) return Backend.fail("已经赞过了");
            JsonObject row = new JsonObject();
            row.addProperty("tid", r.param("tid"));
            row.addProperty("mid", r.param("mid"));
            s.insert("circle_praise", row);
            return Backend.ok();
        });

        b.on("friendsCircle/deletePraise.jhtml", r -> s.delete("circle_praise",
                p -> r.param("tid", "").equals(Store.str(p, "tid")) && r.param("mid", "").equals(Store.str(p, "mid"))) > 0
                ? Backend.ok() : Backend.fail("还没有赞过"));

        // Comment: mid = user id, tid = post id, content; the reply is the post.
        b.on("friendsCircle/addComment.jhtml", r -> {
            JsonObject p = s.find("circle_posts", "id", r.param("tid"));
            if (p == null || r.param("content", null) == null) return Backend.fail("评论失败");
            JsonObject row = new JsonObject();
            row.addProperty("tid", r.param("tid"));
            row.addProperty("mid", r.param("mid"));
            row.addProperty("content", r.param("content"));
            row.addProperty("publishDate", now());
            s.insert("circle_comments", row);
            return reply(s, p, r.param("mid"));
        });

        // Reply to a comment: tid = comment id, fromid, toid, content; the reply is the post.
        b.on("friendsCircle/addReply.jhtml", r -> {
            JsonObject c = s.find("circle_comments", "id", r.param("tid"));
            if (c == null || r.param("content", null) == null) return Backend.fail("回复失败");
            JsonObject row = new JsonObject();
            for (String k : new String[] {"tid", "fromid", "toid", "content"}) row.addProperty(k, r.param(k));
            row.addProperty("date", now());
            s.insert("circle_replies", row);
            return reply(s, s.find("circle_posts", "id", Store.str(c, "tid")), r.param("fromid"));
        });

        // Publish: mid, content and the pictures as multipart "files" parts (kept and served under upload/).
        b.on("friendsCircle/addSpeech.jhtml", r -> {
            if (s.find("users", "id", r.param("mid")) == null) return Backend.fail("用户不存在");
            if (r.param("content", null) == null) return Backend.fail("内容不能为空");
            JsonObject row = new JsonObject();
            row.addProperty("mid", r.param("mid"));
            row.addProperty("content", r.param("content"));
            row.addProperty("publishDate", now());
            String id = Store.str(s.insert("circle_posts", row), "id");
            for (Upload u : r.files("files")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("tid", id);
                pic.addProperty("ftpimage", b.saveUpload(u));
                s.insert("circle_pics", pic);
            }
            return Backend.ok();
        });
    }

    private static String reply(Store s, JsonObject p, String uid) {
        return p == null ? Backend.fail("说说不存在") : Backend.ok(post(s, p, uid));
    }

    /** A school member sees posts of members of the same school whose class is theirs or who have none. */
    private static boolean sees(JsonObject v, JsonObject a) {
        if (a == null) return false;
        String school = Store.str(v, "schoolId");
        if (school == null || school.isEmpty()) return eq(v, a, "orgId");
        String vc = Store.str(v, "classId"), ac = Store.str(a, "classId");
        return eq(v, a, "schoolId") && (vc == null || vc.isEmpty() || ac == null || ac.isEmpty() || vc.equals(ac));
    }

    private static boolean eq(JsonObject x, JsonObject y, String key) {
        String v = Store.str(x, key);
        return v != null && !v.isEmpty() && v.equals(Store.str(y, key));
    }

    private static boolean praised(Store s, String tid, String mid) {
        return !s.filter("circle_praise", p -> tid.equals(Store.str(p, "tid")) && mid != null && mid.equals(Store.str(p, "mid"))).isEmpty();
    }

    /** The post as ClassCircleInfo reads it. */
    private static JsonObject post(Store s, JsonObject p, String uid) {
        String id = Store.str(p, "id");
        JsonObject author = user(s, Store.str(p, "mid"));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("state", praised(s, id, uid) ? "1" : "0");
        o.addProperty("type", Store.str(author, "type"));
        o.addProperty("realName", Store.str(author, "realName"));
        o.addProperty("ftpimage", Store.str(author, "ftpimage"));
        o.addProperty("publishDate", Store.str(p, "publishDate"));
        o.addProperty("content", Store.str(p, "content"));
        JsonArray praise = new JsonArray();
        for (JsonObject row : s.filter("circle_praise", "tid", id)) {
            JsonObject u = user(s, Store.str(row, "mid")), x = new JsonObject();
            x.addProperty("realName", Store.str(u, "realName"));
            x.addProperty("type", Store.str(u, "type"));
            praise.add(x);
        }
        JsonArray comments = new JsonArray();
        for (JsonObject c : s.filter("circle_comments", "tid", id)) {
            JsonObject u = user(s, Store.str(c, "mid")), x = new JsonObject();
            for (String k : new String[] {"id", "mid", "content", "publishDate"}) x.addProperty(k, Store.str(c, k));
            x.addProperty("username", Store.str(u, "realName"));
            x.addProperty("ftpimage", Store.str(u, "ftpimage"));
            JsonArray replies = new JsonArray();
            for (JsonObject rp : s.filter("circle_replies", "tid", Store.str(c, "id"))) {
                JsonObject from = user(s, Store.str(rp, "fromid")), y = new JsonObject();
                for (String k : new String[] {"tid", "fromid", "toid", "content", "date"}) y.addProperty(k, Store.str(rp, k));
                y.addProperty("fromname", Store.str(from, "realName"));
                y.addProperty("toname", Store.str(user(s, Store.str(rp, "toid")), "realName"));
                y.addProperty("ftpimage", Store.str(from, "ftpimage"));
                replies.add(y);
            }
            x.add("reply", replies);
            comments.add(x);
        }
        JsonArray pics = new JsonArray();
        for (JsonObject pic : s.filter("circle_pics", "tid", id)) {
            JsonObject x = new JsonObject();
            x.addProperty("ftpimage", Store.str(pic, "ftpimage"));
            pics.add(x);
        }
        o.add("praise", praise);
        o.add("comment", comments);
        o.add("pics", pics);
        return o;
    }

    private static JsonObject user(Store s, String id) {
        JsonObject u = s.find("users", "id", id);
        return u == null ? new JsonObject() : u;
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
