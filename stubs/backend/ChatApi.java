package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Contacts and contact search (chart/*), and the join / certification applications a head or an organisation
 * reviews (authentication/*). Contacts are the certified users (recordStatus "2"), the asking user left out.
 * Table authentications {id, uid = applicant users.id, type (2 create a kindergarten, 3 manager, 4 teacher, 5 parent),
 * status (0 pending, 1 agreed, 2 refused), date, orgId (type 2) or schoolId [+ classId], name (type 2: the new
 * kindergarten), babyname, babyrelate (type 5)}.
 */
final class ChatApi {

    private ChatApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // InteractivePlatformActivity: tid = the organisation's id (type "1") or the school's id, uid, type.
        // Type "1": result = one group per school of the organisation; others: classes, heads/managers, teachers, org.
        b.on("chart/getFriendsList.jhtml", r -> {
            String uid = r.param("uid");
            String tid = r.param("tid");
            if ("1".equals(r.param("type"))) {
                JsonArray result = new JsonArray();
                for (JsonObject school : s.filter("schools", "orgId", tid)) {
                    JsonObject g = new JsonObject();
                    g.addProperty("schoolName", Store.str(school, "schoolName"));
                    g.add("members", members(users(s, uid, u -> Objects.equals(Store.str(school, "id"), Store.str(u, "schoolId")))));
                    result.add(g);
                }
                return Backend.ok(result);
            }
            JsonObject o = new JsonObject();
            o.addProperty("flag", "1");
            JsonArray classes = new JsonArray();
            for (JsonObject c : classes(s, uid, tid)) {
                JsonObject g = new JsonObject();
                g.addProperty("className", Store.str(c, "className"));
                g.add("members", members(users(s, uid, inClass(c))));
                classes.add(g);
            }
            o.add("classes", classes);
            o.add("schoolmembers", members(users(s, uid, staff(tid, "2", "3"))));
            o.add("teachermembers", members(users(s, uid, staff(tid, "4"))));
            JsonObject org = new JsonObject();
            org.add("orgmembers", members(users(s, uid, org(s, tid))));
            o.add("org", org);
            return Backend.json(o);
        });

        // SearchActivity: tid, uid, type as above, name = part of a name; match = the contacts whose name holds it.
        b.on("chart/searchFriends.jhtml", r -> {
            String uid = r.param("uid");
            String tid = r.param("tid");
            Predicate<JsonObject> seen;
            if ("1".equals(r.param("type"))) {
                seen = u -> tid != null && tid.equals(Store.str(s.find("schools", "id", Store.str(u, "schoolId")), "orgId"));
            } else {
                List<JsonObject> cs = classes(s, uid, tid);
                seen = staff(tid, "2", "3", "4").or(org(s, tid)).or(u -> cs.stream().anyMatch(c -> inClass(c).test(u)));
            }
            String name = r.param("name", "");
            JsonObject o = new JsonObject();
            o.addProperty("flag", "1");
            o.add("match", members(users(s, uid, seen.and(u -> String.valueOf(Store.str(u, "realName")).contains(name)))));
            return Backend.json(o);
        });

        // SystemMessageActivity: id = the reviewer, status = "0" (pending). An organisation user reviews the
        // applications to create a kindergarten in it; a head or manager those to join their school.
        b.on("authentication/getAuthenticationList.jhtml", r -> {
            JsonObject user = s.find("users", "id", r.param("id"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject a : s.filter("authentications", "status", r.param("status", "0"))) {
                if (reviews(user, a)) {
                    rows.add(application(s, a));
                }
            }
            return Backend.page(rows, r);
        });

        // aid = application id, status "1" agree / "2" refuse. Agreeing makes the applicant a certified member
        // (recordStatus "2") of that school or class, creating the kindergarten of a type-2 application; refusing sets "3".
        b.on("authentication/authenticationCheck.jhtml", r -> {
            JsonObject a = s.find("authentications", "id", r.param("aid"));
            String status = r.param("status");
            if (a == null || !"0".equals(Store.str(a, "status")) || !("1".equals(status) || "2".equals(status))) {
                return Backend.fail("申请不存在或已处理");
            }
            JsonObject user = s.find("users", "id", Store.str(a, "uid"));
            a.addProperty("status", status);
            if ("2".equals(status)) {
                user.addProperty("recordStatus", "3");
                return Backend.ok();
            }
            if ("2".equals(Store.str(a, "type"))) {
                JsonObject school = new JsonObject();
                school.addProperty("schoolName", Store.str(a, "name"));
                school.addProperty("area", "");
                school.addProperty("orgId", Store.str(a, "orgId"));
                a.addProperty("schoolId", Store.str(s.insert("schools", school), "id"));
            }
            user.addProperty("recordStatus", "2");
            user.addProperty("schoolId", Store.str(a, "schoolId"));
            user.addProperty("classId", a.has("classId") ? Store.str(a, "classId") : "");
            return Backend.ok();
        });
    }

    /** An organisation user reviews the applications in its organisation, a head or manager those to its school. */
    private static boolean reviews(JsonObject user, JsonObject a) {
        String t = Store.str(user, "type");
        String key = "1".equals(t) ? "orgId" : "2".equals(t) || "3".equals(t) ? "schoolId" : null;
        return key != null && Store.str(user, key) != null && Store.str(user, key).equals(Store.str(a, key));
    }

    /** The certified users passing the test, the asking user left out. */
    private static List<JsonObject> users(Store s, String uid, Predicate<JsonObject> test) {
        return s.filter("users", u -> "2".equals(Store.str(u, "recordStatus")) && !Objects.equals(uid, Store.str(u, "id")) && test.test(u));
    }

    /** A teacher's or parent's class, else the school's classes. */
    private static List<JsonObject> classes(Store s, String uid, String tid) {
        String classId = Store.str(s.find("users", "id", uid), "classId");
        return classId != null && !classId.isEmpty() ? s.filter("classes", "id", classId) : s.filter("classes", "schoolId", tid);
    }

    private static Predicate<JsonObject> inClass(JsonObject c) {
        return u -> Objects.equals(Store.str(c, "id"), Store.str(u, "classId"));
    }

    /** Members of the school with one of the types. */
    private static Predicate<JsonObject> staff(String tid, String... types) {
        return u -> Objects.equals(tid, Store.str(u, "schoolId")) && Arrays.asList(types).contains(Store.str(u, "type"));
    }

    /** The institution users of the school's organisation. */
    private static Predicate<JsonObject> org(Store s, String tid) {
        String orgId = Store.str(s.find("schools", "id", tid), "orgId");
        return u -> "1".equals(Store.str(u, "type")) && orgId != null && orgId.equals(Store.str(u, "orgId"));
    }

    /** Members: id, realName, ftpimage, type. */
    private static JsonArray members(List<JsonObject> users) {
        JsonArray a = new JsonArray();
        for (JsonObject u : users) {
            JsonObject m = new JsonObject();
            for (String k : new String[]{"id", "realName", "ftpimage", "type"}) {
                m.addProperty(k, Store.str(u, k));
            }
            a.add(m);
        }
        return a;
    }

    /** An application as SystemMessageListBean: name = the class, else the school, else the kindergarten to create. */
    private static JsonObject application(Store s, JsonObject a) {
        JsonObject user = s.find("users", "id", Store.str(a, "uid"));
        JsonObject c = s.find("classes", "id", Store.str(a, "classId"));
        JsonObject school = s.find("schools", "id", Store.str(a, "schoolId"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "type", "date", "babyname", "babyrelate"}) {
            o.addProperty(k, Store.str(a, k));
        }
        o.addProperty("name", c != null ? Store.str(c, "className") : school != null ? Store.str(school, "schoolName") : Store.str(a, "name"));
        o.addProperty("username", Store.str(user, "realName"));
        o.addProperty("ftpimage", Store.str(user, "ftpimage"));
        o.addProperty("phone", Store.str(user, "telephone"));
        return o;
    }
}
