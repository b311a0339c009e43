package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The start: the login that SplashActivity (saved login) and LoginActivity send.
 * Reads users, schools (orgId), organisations.
 */
final class StartApi {

    private StartApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // telephone + password; result = the user, schools = the schools it works in, danwei = [{tid}], recordStatus.
        b.on("applogin/check.jhtml", r -> {
            JsonObject user = s.find("users", "telephone", r.param("telephone", ""));
            if (user == null) {
                return Backend.fail("该手机号尚未注册");
            }
            if (!r.param("password", "").equals(Store.str(user, "password"))) {
                return Backend.fail("密码错误");
            }
            String status = Store.str(user, "recordStatus");
            boolean institution = "1".equals(Store.str(user, "type"));
            // an institution works in its organisation's schools, everyone else in one school; none before certification
            List<JsonObject> schools = !"2".equals(status) ? List.of()
                    : institution ? s.filter("schools", "orgId", Store.str(user, "orgId"))
                    : s.filter("schools", "id", Store.str(user, "schoolId"));
            JsonArray danwei = new JsonArray();
            String tid = Store.str(user, institution ? "orgId" : "schoolId");
            if ("2".equals(status) && tid != null && !tid.isEmpty()) {
                JsonObject d = new JsonObject();
                d.addProperty("tid", tid);
                danwei.add(d);
            }
            JsonObject o = Backend.okObject(user);
            o.add("schools", Backend.array(schools));
            o.add("danwei", danwei);
            o.addProperty("recordStatus", status == null ? "0" : status);
            return Backend.json(o);
        });
    }
}
