package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

/**
 * Notices: organisation notices (searchType "o", from the institution, seen by its organisation's schools) and school
 * notices ("s", seen by one school); pinned ones (toTopDate not empty) first, then the newest.
 * Tables: notices {id, title, content, publishDate, from_type, from_id, uid, realName, to_type (0 everyone, 1 teachers
 * and heads only), searchType, orgId, schoolId, toTopDate, pics [{ftpimage}]}, notice_reads {nid, uid}.
 */
final class NoticeApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private NoticeApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // NoticeActivity, Fragment1 ("o"), Fragment2 ("s"): id = user id, for the institution (type 1) a school id.
        b.on("appnotice/getNoticeToTopList.jhtml", r -> {
            String type = r.param("type", "");
            boolean org = "o".equals(r.param("searchType"));
            JsonObject who = s.find("1".equals(type) ? "schools" : "users", "id", r.param("id"));
            if (who == null) {
                return Backend.fail("用户不存在");
            }
            String place = str(who, org ? "orgId" : "1".equals(type) ? "id" : "schoolId");
            return Backend.page(sorted(s.filter("notices", n -> str(n, "searchType").equals(org ? "o" : "s")
                    && !place.isEmpty() && place.equals(str(n, org ? "orgId" : "schoolId"))
                    && !("5".equals(type) && "1".equals(str(n, "to_type"))))), r);
        });

        // NoticeManagerActivity: the notices the user (id) published.
        b.on("appnotice/getNoticeList.jhtml", r -> Backend.page(sorted(s.filter("notices", "uid", r.param("id", ""))), r));

        // type "1" pins (toTopDate = now), "0" unpins.
        b.on("appnotice/noticeToTop.jhtml", r -> {
            JsonObject n = s.find("notices", "id", r.param("id"));
            if (n == null) {
                return Backend.fail("公告不存在");
            }
            n.addProperty("toTopDate", "1".equals(r.param("type")) ? now() : "");
            return Backend.ok();
        });

        b.on("appnotice/deleteNotice.jhtml", r -> {
            String id = r.param("id");
            if (!s.delete("notices", id)) {
                return Backend.fail("公告不存在");
            }
            s.delete("notice_reads", o -> id.equals(Store.str(o, "nid")));
            return Backend.ok();
        });

        // NoticeDetailActivity: nid = notice, id = the reader; marks it read and returns it with times = readers.
        b.on("appnotice/read.jhtml", r -> {
            String nid = r.param("nid");
            JsonObject n = s.find("notices", "id", nid);
            if (n == null) {
                return Backend.fail("公告不存在");
            }
            String uid = r.param("id", "");
            List<JsonObject> reads = s.filter("notice_reads", "nid", nid);
            if (reads.stream().noneMatch(o -> uid.equals(Store.str(o, "uid")))) {
                JsonObject read = new JsonObject();
                read.addProperty("nid", nid);
                read.addProperty("uid", uid);
                reads.add(s.insert("notice_reads", read));
            }
            JsonObject result = n.deepCopy();
            result.addProperty("times", String.valueOf(reads.size()));
            return Backend.ok(result);
        });

        // NoticeReadListActivity: id = notice; the readers (UserBean id, realName, type, ftpimage).
        b.on("appnotice/getNoticeReadInfo.jhtml", r -> {
            JsonArray users = new JsonArray();
            for (JsonObject read : s.filter("notice_reads", "nid", r.param("id", ""))) {
                JsonObject u = s.find("users", "id", Store.str(read, "uid"));
                if (u != null) {
                    JsonObject o = new JsonObject();
                    for (String k : new String[] {"id", "realName", "type", "ftpimage"}) {
                        o.addProperty(k, Store.str(u, k));
                    }
                    users.add(o);
                }
            }
            return Backend.ok(users, users.size());
        });

        // NoticeEditActivity: title, content, to_type, toTop ("1" pinned), uid, from_type, from_id; pictures as "file" parts.
        b.on("appnotice/addnotice.jhtml", r -> {
            JsonObject user = s.find("users", "id", r.param("uid"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            JsonObject n = new JsonObject();
            String fromType = r.param("from_type", "");
            n.addProperty("title", r.param("title", ""));
            n.addProperty("content", r.param("content", ""));
            n.addProperty("publishDate", now());
            n.addProperty("from_type", fromType);
            n.addProperty("from_id", r.param("from_id", ""));
            n.addProperty("uid", Store.str(user, "id"));
            n.addProperty("realName", Store.str(user, "realName"));
            n.addProperty("to_type", r.param("to_type", "0"));
            n.addProperty("searchType", "1".equals(fromType) ? "o" : "s");
            n.addProperty("orgId", str(user, "orgId"));
            n.addProperty("schoolId", str(user, "schoolId"));
            n.addProperty("toTopDate", "1".equals(r.param("toTop")) ? now() : "");
            JsonArray pics = new JsonArray();
            for (Upload u : r.files("file")) {
                JsonObject pic = new JsonObject();
                pic.addProperty("ftpimage", b.saveUpload(u));
                pics.add(pic);
            }
            n.add("pics", pics);
            s.insert("notices", n);
            return Backend.ok();
        });
    }

    /** Pinned first (latest pin first), then the newest. */
    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject n) -> str(n, "toTopDate").isEmpty())
                .thenComparing(n -> str(n, "toTopDate"), Comparator.reverseOrder())
                .thenComparing(n -> str(n, "publishDate"), Comparator.reverseOrder()));
        return rows;
    }

    private static String str(JsonObject o, String key) {
        String v = Store.str(o, key);
        return v == null ? "" : v;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
