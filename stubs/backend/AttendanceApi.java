package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Attendance (class day records, a baby's month) and the school history.
 * Tables: checks {id, classid, checkdate (yyyy-MM-dd), ftpimage, states {babyId: "1" present / "0" absent}};
 * histories {id, schoolId, date (yyyy-MM-dd), title, ftpimage, content (URL of its page), text}.
 * Seeded checkdates "this-DD" / "last-DD" mean day DD of the current / previous month.
 */
final class AttendanceApi {

    private AttendanceApi() {
    }

    static void register(Backend b) {
        Store s = b.store();
        for (JsonObject c : s.rows("checks")) {
            String d = Store.str(c, "checkdate");
            if (d.startsWith("this-")) c.addProperty("checkdate", YearMonth.now() + d.substring(4));
            if (d.startsWith("last-")) c.addProperty("checkdate", YearMonth.now().minusMonths(1) + d.substring(4));
        }

        // AttendanceMonthlyReport: id = class id, date = yyyy-MM; one row per recorded day with its counts.
        b.on("appCheckBaby/getClassMonCheckRecord.jhtml", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : month(s, r.param("id"), r.param("date"))) {
                JsonObject o = new JsonObject();
                for (String k : new String[] {"id", "classid", "checkdate", "ftpimage"}) o.add(k, c.get(k));
                int come = count(c, "1"), absent = count(c, "0");
                o.addProperty("comenum", String.valueOf(come));
                o.addProperty("absentnum", String.valueOf(absent));
                o.addProperty("sum", String.valueOf(come + absent));
                out.add(o);
            }
            return Backend.ok(out);
        });

        // AttendanceManagement: id = class id, date = the day; the class's babies with that day's checkstate ("0" unrecorded).
        b.on("appCheckBaby/getDayCheckBabies.jhtml", r -> {
            JsonObject c = day(s, r.param("id"), r.param("date"));
            JsonArray out = new JsonArray();
            for (JsonObject baby : s.filter("babies", "classId", r.param("id"))) {
                JsonObject o = baby.deepCopy();
                String st = c == null ? null : Store.str(c.getAsJsonObject("states"), Store.str(baby, "id"));
                o.addProperty("checkstate", st == null ? "0" : st);
                out.add(o);
            }
            return Backend.ok(out);
        });

        // AttendanceManagement submit: id = class id, date, come = ids of the babies present; the others are absent.
        b.on("appCheckBaby/saveDayCheck.jhtml", r -> {
            String classId = r.param("id");
            JsonObject c = day(s, classId, r.param("date"));
            if (c == null) {
                c = new JsonObject();
                c.addProperty("classid", classId);
                c.addProperty("checkdate", norm(r.param("date")));
                c.addProperty("ftpimage", "");
                s.insert("checks", c);
            }
            List<String> come = Arrays.asList(r.param("come", "").split(","));
            JsonObject states = new JsonObject();
            for (JsonObject baby : s.filter("babies", "classId", classId)) {
                states.addProperty(Store.str(baby, "id"), come.contains(Store.str(baby, "id")) ? "1" : "0");
            }
            c.add("states", states);
            return Backend.ok();
        });

        // SelectBaby: id = class id; state = "1" when the class has records in the month of date.
        b.on("appCheckBaby/getCheckBabies.jhtml", r -> {
            JsonObject o = Backend.okObject(Backend.array(s.filter("babies", "classId", r.param("id"))));
            o.addProperty("state", month(s, r.param("id"), r.param("date")).isEmpty() ? "0" : "1");
            return Backend.json(o);
        });

        // PersonageAttendance: id = class id, date = yyyy-MM, bid = baby id; the baby's days and counts.
        b.on("appCheckBaby/getBabyMonCheckRecord.jhtml", r -> {
            String bid = r.param("bid");
            List<JsonObject> days = month(s, r.param("id"), r.param("date"));
            JsonArray out = new JsonArray();
            int come = 0, absent = 0;
            for (JsonObject c : days) {
                String st = Store.str(c.getAsJsonObject("states"), bid);
                if (st == null) continue;
                JsonObject o = new JsonObject();
                o.add("checkdate", c.get("checkdate"));
                o.addProperty("state", st);
                out.add(o);
                if (st.equals("1")) come++; else absent++;
            }
            JsonObject o = Backend.okObject(out);
            JsonObject num = new JsonObject();
            num.addProperty("num", bid);
            o.add("baby", num);
            o.addProperty("daycount", String.valueOf(days.size()));
            o.addProperty("comenum", String.valueOf(come));
            o.addProperty("absentnum", String.valueOf(absent));
            return Backend.json(o);
        });

        // HistoryActivity: id = school id; the years that have entries, newest first.
        b.on("apphistories/gethistoriesYears.jhtml", r -> {
            JsonArray out = new JsonArray();
            s.filter("histories", "schoolId", r.param("id")).stream().map(h -> Store.str(h, "date").substring(0, 4))
                    .distinct().sorted(Comparator.reverseOrder()).forEach(y -> {
                        JsonObject o = new JsonObject();
                        o.addProperty("year", y);
                        out.add(o);
                    });
            return Backend.ok(out);
        });

        // HistoryActivity: id = school id, startDate = year; the year's entries by date, each with its month ("3月").
        b.on("apphistories/gethistories.jhtml", r -> {
            String year = r.param("startDate", "") + "-";
            List<JsonObject> rows = s.filter("histories", h -> Store.str(h, "schoolId").equals(r.param("id"))
                    && Store.str(h, "date").startsWith(year)).stream().map(h -> {
                        JsonObject o = h.deepCopy();
                        o.addProperty("month", Integer.parseInt(Store.str(h, "date").substring(5, 7)) + "月");
                        return o;
                    }).sorted(Comparator.comparing(h -> Store.str(h, "date"))).toList();
            return Backend.page(rows, r);
        });

        // HistoryDetailActivity: the page an entry's content URL points at.
        b.on("apphistories/page.jhtml", r -> {
            JsonObject h = s.find("histories", "id", r.param("id"));
            if (h == null) return "<html><body><p>条目不存在</p></body></html>";
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Store.str(h, "title") + "</title></head><body>"
                    + "<h1>" + Store.str(h, "title") + "</h1><img src=\"" + Store.str(h, "ftpimage") + "\" width=\"64\" height=\"64\">"
                    + "<p>" + Store.str(h, "text") + "</p><p><small>" + Store.str(h, "date") + "</small></p></body></html>";
        });
    }

    /** The class's records in a month (yyyy-MM), by date. */
    private static List<JsonObject> month(Store s, String classId, String month) {
        return s.filter("checks", c -> Store.str(c, "classid").equals(classId)
                && Store.str(c, "checkdate").startsWith(month + "-")).stream()
                .sorted(Comparator.comparing(c -> Store.str(c, "checkdate"))).toList();
    }

    /** The class's record of a day (yyyy-M-d, padded or not); null when none. */
    private static JsonObject day(Store s, String classId, String date) {
        String d = norm(date);
        return s.filter("checks", c -> Store.str(c, "classid").equals(classId) && Store.str(c, "checkdate").equals(d))
                .stream().findFirst().orElse(null);
    }

    /** A day as yyyy-MM-dd. */
    private static String norm(String date) {
        String[] p = date.split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
    }

    private static int count(JsonObject check, String state) {
        return (int) check.getAsJsonObject("states").entrySet().stream()
                .filter(e -> e.getValue().getAsString().equals(state)).count();
    }
}
