package backend;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The class lists several areas share (attendance, certification, class management).
 * Tables: classes {id, className, createDate, schoolId}; users link to a class by classId, to a school by schoolId.
 */
final class ClassApi {

    private ClassApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // A school's classes: sid = school id, page_num = item offset, page_size.
        b.on("appnotice/getClasses.jhtml", r -> Backend.page(s.filter("classes", "schoolId", r.param("sid", "")), r));

        // A member's classes: id = user id; a teacher or parent has one class, a head or manager the school's.
        b.on("manergerMembers/getClasses.jhtml", r -> {
            JsonObject user = s.find("users", "id", r.param("id"));
            if (user == null) {
                return Backend.fail("用户不存在");
            }
            String classId = Store.str(user, "classId");
            List<JsonObject> rows = classId != null && !classId.isEmpty()
                    ? s.filter("classes", "id", classId)
                    : s.filter("classes", "schoolId", Store.str(user, "schoolId"));
            return Backend.ok(Backend.array(rows), rows.size());
        });
    }
}
