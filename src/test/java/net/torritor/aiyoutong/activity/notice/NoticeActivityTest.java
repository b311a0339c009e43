/*
 * Robolectric tests drive the notice list, detail, reader-list and manager screens against the
 * stub backend that ServerRule provides, whose store the tests seed, change and inspect directly.
 * Each test logs in a seed user first and then builds a screen. Loading is asynchronous, so
 * assertions poll with ServerRule.waitFor until the lists fill. The helpers read titles only from
 * the rows a RecyclerView has laid out as children, so every count or order a test asserts is over
 * attached rows, not adapter items.
 */
package net.torritor.aiyoutong.activity.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.NoticeBean;
import net.torritor.aiyoutong.info.UserBean;

/**
 * The h2000dp qualifier gives a tall screen, so the full first page of rows is laid out at once;
 * shown() and row() rely on this because they only see attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NoticeActivityTest {

    /**
     * JUnit makes a new test object for each test, so each test gets its own rule instance; tests
     * call its backend store to seed and check notices.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Logs in a seed user the way the login does, with the saved school. */
    static void login(ServerRule server, String id, String schoolId) {
        // The app object is shared by every screen built afterwards, so logging in again replaces
        // the user for any screen started later.
        LoveBabyApp app = (LoveBabyApp) RuntimeEnvironment.getApplication();
        // Reads the seed user's JSON row from the "users" table by id and maps it to a UserBean
        // with Gson, standing in for what a real login would keep.
        app.setUserBean(new Gson().fromJson(server.backend.store().find("users", "id", id), UserBean.class));
        // commit() writes synchronously, so the school id is saved before the next screen is built
        // and reads it.
        app.getSharedPreferences("schoolId", Context.MODE_PRIVATE).edit().putString("schoolId", schoolId).commit();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs the lifecycle through resume and makes the activity visible, so its views
        // are laid out and its first requests are sent when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The notice titles a list shows, in order. */
    static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are visited: a notice scrolled out of view is missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_notice_title);
            // Children without a title view are skipped, so they never count towards the sizes the
            // tests assert.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Returns the first attached row whose title matches exactly, or null while the row is not yet
     * loaded or not laid out; tests poll on it before clicking.
     */
    static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_notice_title);
            if (t != null && t.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void parentGetsOneListOfSchoolNoticesPinnedFirstLoadsMoreAndRefreshes() {
        // Seed user 5 at school 200 gets the single-list layout: both tabs and the manager button
        // stay hidden.
        login(server, "5", "200");
        NoticeActivity activity = start(NoticeActivity.class, new Intent());
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notice_manager).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView_notice_p_t);
        // The first page holds 10 notices.
        ServerRule.waitFor(() -> shown(list).size() == 10);
        // pinned ones first (the latest pin first), then the newest; no notice for teachers only
        assertEquals(List.of("体检通知", "开学通知", "接送卡办理"), shown(list).subList(0, 3));
        // The teachers-only notice is left out of this user's list.
        assertFalse(shown(list).contains("教师例会"));

        // Scrolling to the last adapter item triggers load-more; the second page adds one notice,
        // giving 11.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ServerRule.waitFor(() -> shown(list).contains("春游活动通知"));
        assertEquals(11, shown(list).size());

        // a pull at the top reloads the first page, now with a notice pinned meanwhile
        server.backend.store().insert("notices", JsonParser.parseString("{\"title\":\"停水通知\",\"to_type\":\"0\","
                + "\"searchType\":\"s\",\"schoolId\":\"200\",\"toTopDate\":\"2016-03-14 08:00:00\"}").getAsJsonObject());
        // The refresh gesture only counts at the top, so the test scrolls back and waits until the
        // first row is attached again.
        list.scrollToPosition(0);
        ServerRule.waitFor(() -> shown(list).contains("体检通知"));
        // A down, a drag of 600 px downward and an up, 10 ms apart, make a pull-to-refresh on the
        // list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 700, 0));
        // The refresh replaces the list instead of appending to it: the size returns to 10 and the
        // notice pinned meanwhile comes first.
        ServerRule.waitFor(() -> shown(list).size() == 10 && shown(list).get(0).equals("停水通知"));
    }

    @Test
    public void headsGetOrganisationAndSchoolTabsAndTheInstitutionSeesItsChosenSchool() {
        // Seed user 2 is a head: the manager button shows and two tabs appear, organisation first
        // and school second.
        login(server, "2", "200");
        NoticeActivity head = start(NoticeActivity.class, new Intent());
        assertEquals(View.VISIBLE, head.findViewById(R.id.notice_manager).getVisibility());
        ViewGroup tabs = head.findViewById(R.id.tabs);
        assertEquals("机构公告", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("园所公告", ((TextView) tabs.getChildAt(1)).getText().toString());
        RecyclerView org = head.findViewById(R.id.recyclerView_notice_certification);
        // The organisation tab lists exactly three notices, in this order.
        ServerRule.waitFor(() -> shown(org).equals(List.of("集团春季教研会通知", "教师培训报名", "集团安全检查安排")));
        // Clicking the second tab switches the ViewPager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) head.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView school = head.findViewById(R.id.recyclerView_notice_school);
        // The head's school list includes the teachers-only notice, third on the page.
        ServerRule.waitFor(() -> shown(school).size() == 10 && shown(school).get(2).equals("教师例会"));

        // User 1 with saved school 201 sees only that school's notice in the school tab, while the
        // organisation tab still shows its three.
        login(server, "1", "201");
        NoticeActivity institution = start(NoticeActivity.class, new Intent());
        RecyclerView other = institution.findViewById(R.id.recyclerView_notice_school);
        ServerRule.waitFor(() -> shown(other).equals(List.of("第二幼儿园开学通知")));
        RecyclerView otherOrg = institution.findViewById(R.id.recyclerView_notice_certification);
        ServerRule.waitFor(() -> shown(otherOrg).size() == 3);
    }

    @Test
    public void rebuiltTabsShowTheirFirstPageOnce() {
        login(server, "2", "200");
        NoticeActivity head = start(NoticeActivity.class, new Intent());
        RecyclerView org = head.findViewById(R.id.recyclerView_notice_certification);
        // Both tabs must finish their first load before the store changes, so the rebuild below is
        // what has to fetch the new notices.
        ServerRule.waitFor(() -> shown(org).size() == 3 && shown(head.findViewById(R.id.recyclerView_notice_school)).size() == 10);
        // Inserts one pinned notice for organisation 100 and one for school 200, one per tab.
        for (String kind : new String[] {"\"searchType\":\"o\",\"orgId\":\"100\"", "\"searchType\":\"s\",\"schoolId\":\"200\""}) {
            server.backend.store().insert("notices", JsonParser.parseString("{\"title\":\"停电通知\",\"toTopDate\":\"2016-03-14 08:00:00\","
                    + kind + "}").getAsJsonObject());
        }
        FragmentManager fm = head.getSupportFragmentManager();
        // The fragment list is copied before looping; commitNow runs each detach and attach at
        // once, which destroys and recreates every tab's view.
        for (Fragment tab : new ArrayList<>(fm.getFragments())) {
            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
        }
        // The old view references went away with the rebuild, so the lists are looked up again.
        RecyclerView rebuiltOrg = head.findViewById(R.id.recyclerView_notice_certification);
        RecyclerView school = head.findViewById(R.id.recyclerView_notice_school);
        // The new pinned notice must appear exactly once at the top, so a first page loaded twice
        // would fail this equality.
        ServerRule.waitFor(() -> shown(rebuiltOrg).equals(List.of("停电通知", "集团春季教研会通知", "教师培训报名", "集团安全检查安排"))
                && shown(school).size() == 10 && shown(school).get(0).equals("停电通知"));
    }

    @Test
    public void loadingMoreBeforeAListArrivedDoesNothing() {
        // Both list endpoints answer with a failure, so neither screen ever receives a list.
        server.backend.on("appnotice/getNoticeToTopList.jhtml", r -> Backend.fail("拒绝"));
        server.backend.on("appnotice/getNoticeList.jhtml", r -> Backend.fail("拒绝"));
        login(server, "5", "200");
        RecyclerView parent = start(NoticeActivity.class, new Intent()).findViewById(R.id.recyclerView_notice_p_t);
        login(server, "2", "200");
        RecyclerView managed = start(NoticeManagerActivity.class, new Intent()).findViewById(R.id.recyclerView_manager_notice);
        // Each of the two screens shows one toast for its failed load.
        ServerRule.waitFor(() -> ShadowToast.shownToastCount() == 2);
        List<RecyclerView> lists = List.of(parent, managed);
        for (RecyclerView list : lists) {
            // Scrolling is the load-more trigger; with no list yet it must not add any rows.
            list.scrollToPosition(0);
        }
        // Advances the main looper by two seconds of simulated time so any posted work has run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (RecyclerView list : lists) {
            assertEquals(0, shown(list).size());
        }
    }

    @Test
    public void openingANoticeShowsItAndAddsTheReaderToWhoReadIt() {
        login(server, "4", "200");
        NoticeActivity activity = start(NoticeActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerView_notice_p_t);
        ServerRule.waitFor(() -> row(list, "体检通知") != null);
        row(list, "体检通知").performClick();
        // Robolectric records started activities without launching them, so the detail screen is
        // built from the captured intent.
        NoticeDetailActivity detail = start(NoticeDetailActivity.class, shadowOf(activity).getNextStartedActivity());
        ServerRule.waitFor(() -> text(detail, R.id.notice_detail_title).equals("体检通知"));
        assertEquals("王芳", text(detail, R.id.notice_detail_publisher));
        assertEquals("(园务)", text(detail, R.id.notice_detail_identify));
        assertEquals("3月8日进行全园体检，当天请勿让孩子吃早餐。", text(detail, R.id.notice_detail_text));
        // After opening, the detail shows a read count of 2.
        assertEquals("2", text(detail, R.id.notice_detail_read_people));
        assertEquals(1, ((GridView) detail.findViewById(R.id.notice_detail_img)).getAdapter().getCount());

        // Clicking the read count opens the reader list, passing the notice id "1513" as the "id"
        // extra.
        detail.findViewById(R.id.notice_detail_read_people).performClick();
        Intent readers = shadowOf(detail).getNextStartedActivity();
        assertEquals("1513", readers.getStringExtra("id"));
        NoticeReadListActivity read = start(NoticeReadListActivity.class, readers);
        ListView people = read.findViewById(R.id.notice_read_people_list);
        // Waits for the adapter to be set and both reader rows to be laid out.
        ServerRule.waitFor(() -> people.getAdapter() != null && people.getChildCount() == 2);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < people.getChildCount(); i++) {
            View p = people.getChildAt(i);
            // Each row gives the reader's name and role label, joined by a space.
            seen.add(((TextView) p.findViewById(R.id.notice_read_people_name)).getText() + " "
                    + ((TextView) p.findViewById(R.id.notice_read_people_identify)).getText());
        }
        assertEquals(List.of("张伟 家长", "陈静 老师"), seen);
    }

    @Test
    public void managerPinsUnpinsDeletesAndOpensTheUsersNotices() {
        login(server, "2", "200");
        NoticeActivity notices = start(NoticeActivity.class, new Intent());
        // The manager button, visible only to heads, starts NoticeManagerActivity.
        notices.findViewById(R.id.notice_manager).performClick();
        NoticeManagerActivity manager = start(NoticeManagerActivity.class, shadowOf(notices).getNextStartedActivity());
        RecyclerView list = manager.findViewById(R.id.recyclerView_manager_notice);
        // The manager lists the seven notices of school 200, with the pinned one first.
        ServerRule.waitFor(() -> shown(list).size() == 7);
        assertEquals("开学通知", shown(list).get(0));

        // An unpinned row's button reads 置顶; clicking it pins the notice and its label flips to
        // 取消置顶.
        TextView pin = row(list, "教师例会").findViewById(R.id.item_notice_manager_top);
        assertEquals("置顶", pin.getText().toString());
        pin.performClick();
        ServerRule.waitFor(() -> "取消置顶".equals(((TextView) row(list, "教师例会").findViewById(R.id.item_notice_manager_top)).getText().toString()));
        // Pinning writes a non-empty toTopDate to the stored notice 1522.
        assertFalse(notice("1522").get("toTopDate").getAsString().isEmpty());

        // Clicking the button on the pinned row unpins it, leaving an empty toTopDate in the
        // store.
        row(list, "开学通知").findViewById(R.id.item_notice_manager_top).performClick();
        ServerRule.waitFor(() -> "置顶".equals(((TextView) row(list, "开学通知").findViewById(R.id.item_notice_manager_top)).getText().toString()));
        assertEquals("", notice("1511").get("toTopDate").getAsString());

        // Delete removes both the row and the stored record, so the lookup returns null.
        row(list, "春游活动通知").findViewById(R.id.item_notice_manager_delete).performClick();
        ServerRule.waitFor(() -> shown(list).size() == 6 && !shown(list).contains("春游活动通知"));
        assertNull(notice("1512"));

        // Clicking a row opens the detail, passing the whole NoticeBean as the serializable
        // "noticeBean" extra.
        row(list, "运动会报名").performClick();
        Intent opened = shadowOf(manager).getNextStartedActivity();
        assertEquals(NoticeDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("运动会报名", ((NoticeBean) opened.getSerializableExtra("noticeBean")).getTitle());
    }

    /**
     * Looks a notice up by id in the stub store; returns null once it is deleted.
     */
    private JsonObject notice(String id) {
        return server.backend.store().find("notices", "id", id);
    }
}
