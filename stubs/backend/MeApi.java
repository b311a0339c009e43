package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Sign-up (codes, register, password reset), certification (organisation/school lists, search, the application)
 * and the Me screens (profile, password, video account, classes, babies, feedback).
 * Tables: users, organisations, schools, classes, babies (seed); checkCodes {telephone, code}: the last code sent to
 * a phone (printed to the log in place of the SMS); authentications (ChatApi's): the applications;
 * advices {userId, content, createDate}.
 */
final class MeApi {

    private static final Random RANDOM = new Random();

    private MeApi() {
    }

    static void register(Backend b) {
        Store s = b.store();

        // Register: a code for a phone not yet registered. Password reset: a code for a registered phone.
        b.on("applogin/getCheckCode.jhtml", r -> sendCode(s, r.param("telephone", ""), false));
        b.on("applogin/getChangePswCod.jhtml", r -> sendCode(s, r.param("telephone", ""), true));

        // telephone, password, incode, registerType: a new account, not certified; result = the user.
        b.on("applogin/register.jhtml", r -> {
            String phone = r.param("telephone", "");
            String err = checkCode(s, phone, r.param("incode", ""));
            if (err != null) return Backend.fail(err);
            if (s.find("users", "telephone", phone) != null) return Backend.fail("该手机号已注册");
            JsonObject u = new JsonObject();
            u.addProperty("id", s.nextId("users"));
            for (String k : new String[] {"realName", "type", "ftpimage", "videoUser", "videoPwd", "orgId", "schoolId", "classId", "babyId"}) {
                u.addProperty(k, "");
            }
            u.addProperty("telephone", phone);
            u.addProperty("password", r.param("password", ""));
            u.addProperty("chartToken", "stub-rong-token-" + Store.str(u, "id"));
            u.addProperty("recordStatus", "0");
            return Backend.ok(s.insert("users", u));
        });

        // telephone, password (new), incode.
        b.on("applogin/changepsw.jhtml", r -> {
            String phone = r.param("telephone", "");
            String err = checkCode(s, phone, r.param("incode", ""));
            if (err != null) return Backend.fail(err);
            JsonObject u = s.find("users", "telephone", phone);
            if (u == null) return Backend.fail("该手机号尚未注册");
            u.addProperty("password", r.param("password", ""));
            return Backend.ok();
        });

        // id, realName, sex, birthday; result = the user.
        b.on("applogin/updateInfo.jhtml", r -> {
            JsonObject u = s.find("users", "id", r.param("id"));
            if (u == null) return Backend.fail("用户不存在");
            for (String k : new String[] {"realName", "sex", "birthday"}) {
                u.addProperty(k, r.param(k, ""));
            }
            return Backend.ok(u);
        });

        // id, oldpsw, password.
        b.on("applogin/updatepsw.jhtml", r -> {
            JsonObject u = s.find("users", "id", r.param("id"));
            if (u == null) return Backend.fail("用户不存在");
            if (!r.param("oldpsw", "").equals(Store.str(u, "password"))) return Backend.fail("旧密码不正确");
            u.addProperty("password", r.param("password", ""));
            return Backend.ok();
        });

        // id, videoUser, videoPwd.
        b.on("applogin/bingVideoAccount.jhtml", r -> {
            JsonObject u = s.find("users", "id", r.param("id"));
            if (u == null) return Backend.fail("用户不存在");
            u.addProperty("videoUser", r.param("videoUser", ""));
            u.addProperty("videoPwd", r.param("videoPwd", ""));
            return Backend.ok();
        });

        // searchType "o" organisations / "s" schools; page_num = item offset, page_size.
        b.on("appApplyRole/getTypeList.jhtml", r -> Backend.page(s.rows(unitTable(r.param("searchType"))), r));

        // The same lists, only the names containing val.
        b.on("appApplyRole/search.jhtml", r -> {
            String table = unitTable(r.param("searchType"));
            String key = "schools".equals(table) ? "schoolName" : "name";
            String val = r.param("val", "");
            return Backend.page(s.filter(table, o -> String.valueOf(Store.str(o, key)).contains(val)), r);
        });

        // className, schoolId: a new class of the school.
        b.on("appApplyRole/addClasses.jhtml", r -> {
            String name = r.param("className", "");
            String schoolId = r.param("schoolId", "");
            if (s.find("schools", "id", schoolId) == null) return Backend.fail("园所不存在");
            if (name.isEmpty()) return Backend.fail("班级名称不能为空");
            if (s.filter("classes", o -> schoolId.equals(Store.str(o, "schoolId")) && name.equals(Store.str(o, "className"))).size() > 0) {
                return Backend.fail("班级已存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("className", name);
            c.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            c.addProperty("schoolId", schoolId);
            return Backend.ok(s.insert("classes", c));
        });

        // id = class id.
        b.on("manergerMembers/deleteClass.jhtml", r -> s.delete("classes", r.param("id")) ? Backend.ok() : Backend.fail("班级不存在"));

        // cid = class id; page_num = item offset, page_size.
        b.on("manergerMembers/getBabies.jhtml", r -> Backend.page(s.filter("babies", "classId", r.param("cid", "")), r));

        // id = baby id.
        b.on("manergerMembers/deleteBabies.jhtml", r -> s.delete("babies", r.param("id")) ? Backend.ok() : Backend.fail("宝宝不存在"));

        // cid = class id, babyName: a new baby of the class.
        b.on("manergerMembers/addBaby.jhtml", r -> {
            JsonObject c = s.find("classes", "id", r.param("cid", ""));
            if (c == null) return Backend.fail("班级不存在");
            String name = r.param("babyName", "");
            if (name.isEmpty()) return Backend.fail("宝宝姓名不能为空");
            JsonObject baby = new JsonObject();
            baby.addProperty("id", s.nextId("babies"));
            baby.addProperty("babyName", name);
            for (String k : new String[] {"ftpimage", "sex", "birthday"}) {
                baby.addProperty(k, "");
            }
            baby.addProperty("classId", Store.str(c, "id"));
            baby.addProperty("schoolId", Store.str(c, "schoolId"));
            return Backend.ok(s.insert("babies", baby));
        });

        // id = user id, content.
        b.on("manergerMembers/addAdvice.jhtml", r -> {
            if (s.find("users", "id", r.param("id")) == null) return Backend.fail("用户不存在");
            if (r.param("content", "").isBlank()) return Backend.fail("内容不能为空");
            JsonObject a = new JsonObject();
            a.addProperty("userId", r.param("id"));
            a.addProperty("content", r.param("content"));
            a.addProperty("createDate", now());
            s.insert("advices", a);
            return Backend.ok();
        });

        // The certification application (EntollCertificationActivity): uId, type 1-5, certificationId (2: the organisation,
        // "0" none), schoolId (3), classId (4, 5), realName, schoolName (2: the kindergarten to create), babyName,
        // babyRelate (5). It goes to authentications (ChatApi's table, which System messages lists and decides) with
        // status "0"; the account takes the type and name and is under review (recordStatus "1").
        b.on("appApplyRole/apply.jhtml", r -> {
            JsonObject u = s.find("users", "id", r.param("uId"));
            if (u == null) return Backend.fail("用户不存在");
            String type = r.param("type", "");
            if (r.param("realName", "").isEmpty()) return Backend.fail("请填写姓名");
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("authentications"));
            a.addProperty("uid", Store.str(u, "id"));
            a.addProperty("type", type);
            a.addProperty("status", "0");
            a.addProperty("date", now());
            switch (type) {
                case "1":
                    break;
                case "2":
                    if (r.param("schoolName", "").isEmpty()) return Backend.fail("请填写园所名称");
                    a.addProperty("orgId", r.param("certificationId", "0"));
                    a.addProperty("name", r.param("schoolName"));
                    break;
                case "3":
                    if (s.find("schools", "id", r.param("schoolId", "")) == null) return Backend.fail("园所不存在");
                    a.addProperty("schoolId", r.param("schoolId"));
                    break;
                case "4":
                case "5":
                    JsonObject c = s.find("classes", "id", r.param("classId", ""));
                    if (c == null) return Backend.fail("班级不存在");
                    a.addProperty("schoolId", Store.str(c, "schoolId"));
                    a.addProperty("classId", Store.str(c, "id"));
                    if ("5".equals(type)) {
                        if (r.param("babyName", "").isEmpty() || r.param("babyRelate", "").isEmpty()) return Backend.fail("请填写宝宝姓名和关系");
                        a.addProperty("babyname", r.param("babyName"));
                        a.addProperty("babyrelate", r.param("babyRelate"));
                    }
                    break;
                default:
                    return Backend.fail("身份不正确");
            }
            s.insert("authentications", a);
            u.addProperty("realName", r.param("realName"));
            u.addProperty("type", type);
            u.addProperty("recordStatus", "1");
            return Backend.ok();
        });
    }

    /** Keeps a new 6-digit code for the phone and prints it (the SMS gateway's part). */
    private static String sendCode(Store s, String phone, boolean mustExist) {
        if (phone.length() != 11) return Backend.fail("请输入正确的手机号");
        boolean exists = s.find("users", "telephone", phone) != null;
        if (exists != mustExist) return Backend.fail(exists ? "该手机号已注册" : "该手机号尚未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        s.delete("checkCodes", o -> phone.equals(Store.str(o, "telephone")));
        JsonObject c = new JsonObject();
        c.addProperty("telephone", phone);
        c.addProperty("code", code);
        s.insert("checkCodes", c);
        System.out.println("backend: SMS to " + phone + ": 您的验证码是" + code);
        return Backend.ok();
    }

    /** null when incode is the code last sent to the phone (the code is then used up), else the message. */
    private static String checkCode(Store s, String phone, String incode) {
        JsonObject c = s.find("checkCodes", "telephone", phone);
        if (c == null || !incode.equals(Store.str(c, "code"))) return "验证码不正确";
        s.delete("checkCodes", o -> o == c);
        return null;
    }

    private static String unitTable(String searchType) {
        return "s".equals(searchType) ? "schools" : "organisations";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
