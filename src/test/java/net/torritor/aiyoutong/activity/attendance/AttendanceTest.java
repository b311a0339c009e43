/*
 * Robolectric tests of the attendance screens, run against the local backend that ServerRule
 * serves from a seed store of users, classes, babies and check records. Each test logs a seed user
 * in with login, opens an activity with open, and then uses ServerRule.waitFor until an
 * asynchronous reply has filled an adapter. The helpers read adapter rows one view id at a time
 * and capture the intent that a row tap starts. With them the tests follow two paths: class list
 * to monthly report to day grid, and class list to baby list to personal calendar. Some tests
 * replace a backend handler with backend.on so that a request fails or is recorded.
 */
package net.torritor.aiyoutong.activity.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.adapter.AttendanceAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.fragment.BabyAttendanceFragment;
import net.torritor.aiyoutong.info.AttendanceManagementBean;
import net.torritor.aiyoutong.info.UserBean;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * login casts this application to LoveBabyApp, so the test configuration has to run with that
     * application class or the cast throws.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * YearMonth.toString gives "yyyy-MM", for example "2016-03". Tests append "-01" to it to build
     * expected row dates and compare it with the month parameter that is sent.
     */
    private final String thisMonth = YearMonth.now().toString();

    /** Logs in a seed user the way the login does (user bean, school id preferences). */
    private void login(String id) {
        // Gson maps the seed row's JSON fields onto UserBean by field name, so the seed columns
        // must match the bean's fields.
        JsonObject row = server.backend.store().find("users", "id", id);
        ((LoveBabyApp) app).setUserBean(new Gson().fromJson(row, UserBean.class));
        // commit writes synchronously, so the school id is stored before the next activity reads
        // it.
        app.getSharedPreferences("schoolId", Context.MODE_PRIVATE).edit().putString("schoolId", "200").commit();
    }

    /** The text of view id in each row the list's adapter shows. */
    private static List<String> column(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for every position, so rows can
            // be read even when the AdapterView has not laid them out.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Intent tapRow(Activity a, AdapterView<?> list, int position) {
        // A null view is fine here because only position and id reach the item click listener.
        // getNextStartedActivity then pops the intent Robolectric recorded, or gives null if the
        // click started nothing.
        list.performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup drives the activity through create, start, resume and visible, so its first
        // requests are already on their way when open returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void tabsListTheClassesByTheUsersType() {
        // a teacher gets the class of her own (by user id); her rows open the report and the baby list
        login("4");
        SelectClass home = open(SelectClass.class, new Intent(app, SelectClass.class));
        AdapterView<?> classes = home.findViewById(R.id.class_attendance_listview);
        AdapterView<?> babies = home.findViewById(R.id.baby_attendance_listview);
        // The two lists are filled by separate replies, so the test waits for both before reading
        // either one.
        ServerRule.waitFor(() -> classes.getAdapter().getCount() > 0 && babies.getAdapter().getCount() > 0);
        assertEquals(List.of("小一班"), column(classes, R.id.CA_LV_ClassName));
        assertEquals(List.of("小一班"), column(babies, R.id.BA_LV_ClassName));
        // Clicking the baby tab's header has to move the ViewPager to page 1.
        home.findViewById(R.id.baby_attendance_btn_name).performClick();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.Select_class_viewPager)).getCurrentItem());
        Intent report = tapRow(home, classes, 0);
        assertEquals(AttendanceMonthlyReport.class.getName(), report.getComponent().getClassName());
        // Row 0 passes the class id "300" as the "id" extra, both to the report and to SelectBaby.
        assertEquals("300", report.getStringExtra("id"));
        Intent select = tapRow(home, babies, 0);
        assertEquals(SelectBaby.class.getName(), select.getComponent().getClassName());
        assertEquals("300", select.getStringExtra("id"));

        // an institution user gets the classes of the school kept in the preferences
        login("1");
        SelectClass other = open(SelectClass.class, new Intent(app, SelectClass.class));
        AdapterView<?> all = other.findViewById(R.id.class_attendance_listview);
        // The count of 2 is the number of classes the seed store holds for school "200".
        ServerRule.waitFor(() -> all.getAdapter().getCount() == 2);
        assertEquals(List.of("小一班", "大二班"), column(all, R.id.CA_LV_ClassName));
    }

    @Test
    public void babyTabKeepsItsClassesWhenItsViewIsRebuilt() {
        login("4");
        SelectClass home = open(SelectClass.class, new Intent(app, SelectClass.class));
        ServerRule.waitFor(() -> ((AdapterView<?>) home.findViewById(R.id.baby_attendance_listview)).getAdapter().getCount() > 0);
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment baby = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BabyAttendanceFragment) baby = f;
        }
        // Detach followed by attach destroys the fragment's view and creates it again without
        // destroying the fragment. commitNow runs each step synchronously, so the assertion below
        // reads the rebuilt list with no further wait.
        fm.beginTransaction().detach(baby).commitNow();
        fm.beginTransaction().attach(baby).commitNow();
        assertEquals(List.of("小一班"), column(baby.getView().findViewById(R.id.baby_attendance_listview), R.id.BA_LV_ClassName));
    }

    @Test
    public void classFailureArrivingAfterTheTabsCloseIsDropped() throws Exception {
        login("4");
        List<String> asked = new CopyOnWriteArrayList<>();
        CountDownLatch closed = new CountDownLatch(1);
        // The handler keeps the server thread waiting for up to 10 s, until the activity has been
        // destroyed, and only then answers with a failure. The test waits for two requests to this
        // endpoint.
        server.backend.on("manergerMembers/getClasses.jhtml", r -> {
            closed.await(10, TimeUnit.SECONDS); // the reply comes after the screen is gone
            asked.add(r.param("id"));
            return Backend.fail("x");
        });
        ActivityController<SelectClass> c = Robolectric.buildActivity(SelectClass.class, new Intent(app, SelectClass.class)).setup();
        c.pause().stop().destroy();
        closed.countDown();
        ServerRule.waitFor(() -> asked.size() == 2);
        // The sleep gives the failed replies time to reach the client. idle then runs anything
        // they posted to the main looper, so a toast posted after destroy would be caught by the
        // assertion.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedReloadEmptiesTheReport() {
        login("5");
        AttendanceMonthlyReport report = open(AttendanceMonthlyReport.class,
                new Intent(app, AttendanceMonthlyReport.class).putExtra("id", "300"));
        AdapterView<?> rows = report.findViewById(R.id.monthly_report_listview);
        ServerRule.waitFor(() -> rows.getAdapter().getCount() == 2);
        Intent day = tapRow(report, rows, 0);
        // The failing handler is installed only after the first load has succeeded, so only the
        // reload triggered by receiveResult fails.
        server.backend.on("appCheckBaby/getClassMonCheckRecord.jhtml", r -> Backend.fail("x"));
        // Delivering result code 273 for the day intent is what makes the report load again.
        shadowOf(report).receiveResult(day, 273, null);
        ServerRule.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // getChildCount counts the rows that are laid out after idle. A count of 0 means the list
        // was emptied, not left holding the old rows.
        assertEquals(0, rows.getChildCount()); // no stale row left to tap
    }

    @Test
    public void reportRowShowsThatDaysAttendance() {
        login("5");
        AttendanceMonthlyReport report = open(AttendanceMonthlyReport.class,
                new Intent(app, AttendanceMonthlyReport.class).putExtra("id", "300"));
        // For user 5 the today button is hidden. In the teacher test, user 4 can click it.
        assertEquals(View.GONE, report.findViewById(R.id.today_attendance).getVisibility());
        assertEquals(String.valueOf(YearMonth.now().getMonthValue()), text(report, R.id.attendance_calendar_month));
        AdapterView<?> rows = report.findViewById(R.id.monthly_report_listview);
        ServerRule.waitFor(() -> rows.getAdapter().getCount() == 2);
        // The seed has records for days 1 and 2 of the current month. Absent plus present gives
        // the total: 1 + 4 = 5 and 2 + 3 = 5.
        assertEquals(List.of(thisMonth + "-01", thisMonth + "-02"), column(rows, R.id.monthly_report_listview_time));
        assertEquals(List.of("1", "2"), column(rows, R.id.monthly_report_listview_not));
        assertEquals(List.of("4", "3"), column(rows, R.id.monthly_report_listview_Actually));
        assertEquals(List.of("5", "5"), column(rows, R.id.monthly_report_listview_sum));

        Intent day = tapRow(report, rows, 1);
        // A report row opens the day with type "1", while the today button below opens it with
        // type "2". This view has no submit button.
        assertEquals("1", day.getStringExtra("type"));
        assertEquals("300", day.getStringExtra("id"));
        AttendanceManagement shown = open(AttendanceManagement.class, day);
        AdapterView<?> grid = shown.findViewById(R.id.attendance_management_gridview);
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.attendance_management_img).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.attendance_management_submit).getVisibility());
        grid.performItemClick(null, 0, 0); // type 1 only shows
        List<Integer> flowers = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // getCreatedFromResId returns the mipmap id the drawable was loaded from, so the
            // flowers are compared by resource rather than by pixels.
            flowers.add(shadowOf(((ImageView) cell.findViewById(R.id.attendance_gridview_flower)).getBackground()).getCreatedFromResId());
        }
        int red = R.mipmap.attendance_red_flower, grey = R.mipmap.attendance_grey_flower;
        // Three red and two grey flowers match day 2's row of 3 present and 2 absent. The click at
        // position 0 left the pattern unchanged.
        assertEquals(List.of(red, grey, red, grey, red), flowers);
    }

    @Test
    public void teacherTakesTodaysAttendanceAndTheReportReloads() {
        login("4");
        AttendanceMonthlyReport report = open(AttendanceMonthlyReport.class,
                new Intent(app, AttendanceMonthlyReport.class).putExtra("id", "300"));
        report.findViewById(R.id.today_attendance).performClick();
        // The report starts the day screen for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        Intent today = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals("2", today.getStringExtra("type"));
        AttendanceManagement take = open(AttendanceManagement.class, today);
        AdapterView<?> grid = take.findViewById(R.id.attendance_management_gridview);
        ServerRule.waitFor(() -> grid.getAdapter().getCount() == 5);
        // every baby signed in but the first
        for (int i = 0; i < 5; i++) {
            // in == (i == 0) clicks baby 0 when she is signed in and clicks every other baby when
            // it is not, so whatever the starting states, only baby 0 ends up absent. For example,
            // if all five start at "0", positions 1 to 4 are clicked.
            boolean in = "1".equals(((AttendanceManagementBean) grid.getAdapter().getItem(i)).getCheckstate());
            if (in == (i == 0)) {
                grid.performItemClick(null, i, i);
            }
        }
        take.findViewById(R.id.attendance_management_submit).performClick();
        ServerRule.waitFor(take::isFinishing);
        // 273 is the same code the report is given below to trigger its reload.
        assertEquals(273, shadowOf(take).getResultCode());
        String date = LocalDate.now().toString();
        JsonObject saved = server.backend.store().find("checks", "checkdate", date);
        // The stored states map each baby id to "0" or "1". Baby 400 is the first in the grid and
        // the only one marked "0".
        assertEquals("{\"400\":\"0\",\"401\":\"1\",\"402\":\"1\",\"403\":\"1\",\"404\":\"1\"}", saved.get("states").toString());

        AdapterView<?> rows = report.findViewById(R.id.monthly_report_listview);
        shadowOf(report).receiveResult(today, 273, null);
        // Today's row arrives only with the reload, and its position depends on the date, so the
        // test looks it up by indexOf. It must show 1 absent and 4 present.
        ServerRule.waitFor(() -> column(rows, R.id.monthly_report_listview_time).contains(date));
        int row = column(rows, R.id.monthly_report_listview_time).indexOf(date);
        assertEquals("1", column(rows, R.id.monthly_report_listview_not).get(row));
        assertEquals("4", column(rows, R.id.monthly_report_listview_Actually).get(row));
    }

    @Test
    public void selectBabyOpensHerCalendar() {
        login("5");
        SelectBaby select = open(SelectBaby.class, new Intent(app, SelectBaby.class).putExtra("id", "300"));
        AdapterView<?> list = select.findViewById(R.id.Sbaby_listview);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 5);
        assertEquals(List.of("张小宝", "李可欣", "王子轩", "陈雨涵", "刘浩然"), column(list, R.id.baby_listview_babyname));
        Intent calendar = tapRow(select, list, 0);
        assertEquals(PersonageAttendance.class.getName(), calendar.getComponent().getClassName());
        // The first baby row carries class 300 as "classId", baby 400 as "id" and the baby's name.
        assertEquals("300", calendar.getStringExtra("classId"));
        assertEquals("400", calendar.getStringExtra("id"));
        assertEquals("张小宝", calendar.getStringExtra("babyName"));
    }

    @Test
    public void selectBabyAsksForTheCurrentMonth() {
        login("5");
        List<String> asked = new CopyOnWriteArrayList<>();
        server.backend.on("appCheckBaby/getCheckBabies.jhtml", r -> {
            // Only the date parameter is recorded. The failing reply ends the load before the
            // screen does anything more with it.
            asked.add(r.param("date"));
            return Backend.fail("x");
        });
        open(SelectBaby.class, new Intent(app, SelectBaby.class).putExtra("id", "300"));
        ServerRule.waitFor(() -> !asked.isEmpty());
        assertEquals(List.of(thisMonth), asked);
    }

    /** The background colour of the calendar cell of a day. */
    private static int dayColour(AdapterView<?> grid, int day) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is cast to TextView, so the calendar adapter has to return TextViews. The
            // first cell whose text equals the day number is the match, and a cell with no
            // background counts as colour 0.
            TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
            if (cell.getText().toString().equals(String.valueOf(day))) {
                return cell.getBackground() == null ? 0 : ((ColorDrawable) cell.getBackground()).getColor();
            }
        }
        throw new AssertionError("no day " + day);
    }

    private void assertMonth(PersonageAttendance a, YearMonth m, String come, String absent, String days) {
        // The wait is on the total days text because it is written only after the month's reply
        // arrives.
        ServerRule.waitFor(() -> days.equals(text(a, R.id.Attendance_tv_TotalDays)));
        assertEquals(String.valueOf(m.getYear()), text(a, R.id.attendance_calendar_year));
        assertEquals(String.valueOf(m.getMonthValue()), text(a, R.id.attendance_calendar_month));
        assertEquals(come, text(a, R.id.Attendance_tv_Actual));
        assertEquals(absent, text(a, R.id.Attendance_tv_non_arrival));
    }

    @Test
    public void calendarShowsTheMonthAndFlingsToTheLast() {
        login("5");
        Intent start = new Intent(app, PersonageAttendance.class).putExtra("classId", "300").putExtra("id", "400")
                .putExtra("babyName", "张小宝").putExtra("ftpimage", "");
        PersonageAttendance a = open(PersonageAttendance.class, start);
        // The current month has 2 days present, 0 absent and 2 in total.
        assertMonth(a, YearMonth.now(), "2", "0", "2");
        assertEquals("400", text(a, R.id.Attendance_tv_num));
        AdapterView<?> grid = a.findViewById(R.id.Attendance_gridview);
        int come = app.getResources().getColor(R.color.attendance_come);
        int absent = app.getResources().getColor(R.color.attendance_absent);
        assertEquals(come, dayColour(grid, 1));

        // a left-to-right swipe shows the month before
        long t = SystemClock.uptimeMillis();
        // Down at x=100, move to 300 and up at 500 make a 400 px rightward swipe within 40 ms.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 200, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500, 200, 0));
        // The month before has 2 present, 1 absent and 3 days in total. Day 11 is absent, day 14
        // is present, and day 12 has no record, so it has no background.
        assertMonth(a, YearMonth.now().minusMonths(1), "2", "1", "3");
        assertEquals(absent, dayColour(grid, 11));
        assertEquals(come, dayColour(grid, 14));
        assertEquals(0, dayColour(grid, 12));

        // the screen opened again shows the current month, header and data alike
        assertMonth(open(PersonageAttendance.class, start), YearMonth.now(), "2", "0", "2");
    }

    @Test
    public void calendarMonthsCrossTheYearEnd() {
        List<java.util.Map<String, String>> none = new ArrayList<>();
        // One month forward from December 2015 gives January 2016, and the count of 5 + 31 is five
        // leading cells plus the 31 days. Thirteen months back from January 2016 gives December
        // 2014.
        AttendanceAdapter next = new AttendanceAdapter(app, none, app.getResources(), 1, 0, 2015, 12, 31);
        assertEquals("2016", next.getShowYear());
        assertEquals("1", next.getShowMonth());
        assertEquals(5 + 31, next.getCount()); // 1 January 2016 was a Friday
        AttendanceAdapter back = new AttendanceAdapter(app, none, app.getResources(), -13, 0, 2016, 1, 1);
        assertEquals("2014", back.getShowYear());
        assertEquals("12", back.getShowMonth());
    }
}
