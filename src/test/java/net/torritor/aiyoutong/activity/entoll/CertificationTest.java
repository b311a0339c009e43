/*
 * Drives the enrolment and certification screens from end to end under Robolectric, against the
 * backend that ServerRule exposes. Each test seeds a logged-in user with login, opens screens with
 * EntollActivityTest.open and clicks through them. It then checks what the screens start or show,
 * and the rows the backend store ends up holding. Lists fill from replies that arrive in the
 * background, so row and the tests poll with ServerRule.waitFor before they read them. A screen
 * started by a click is taken from the starting activity's shadow with getNextStartedActivity, and
 * each such read consumes that intent.
 */
package net.torritor.aiyoutong.activity.entoll;

import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.next;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.open;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.activity.MainActivity;
import net.torritor.aiyoutong.activity.SearchActivity;
import net.torritor.aiyoutong.activity.UnitActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.rongyun.SystemMessageActivity;

@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own
     * ServerRule.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /** Puts a seeded user into the app as the login does, with the school it works in. */
    public static void login(ServerRule server, String id, String schoolId) {
        // The user row is read straight from the store and turned by Gson into the UserBean the
        // app holds, so the row's JSON keys must match the bean's field names.
        JsonObject row = server.backend.store().find("users", "id", id);
        ((LoveBabyApp) RuntimeEnvironment.getApplication()).setUserBean(new Gson().fromJson(row, UserBean.class));
        // The first tests pass an empty schoolId for a user who is in no school yet. commit writes
        // synchronously, so a screen opened next reads the value.
        RuntimeEnvironment.getApplication().getSharedPreferences("schoolId", 0).edit().putString("schoolId", schoolId).commit();
    }

    /** The row of the list whose view textId shows text, once the reply has filled the list. */
    static View row(RecyclerView list, int textId, String text) {
        // A one-slot array lets the lambda, which may only capture effectively final locals,
        // record the match.
        View[] found = new View[1];
        ServerRule.waitFor(() -> {
            // Only laid-out children are scanned, so the row must be on screen. When several rows
            // match, the last one wins.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(textId);
                if (t != null && t.getText().toString().equals(text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            // waitFor keeps polling until this turns true, which happens once a reply has put a
            // matching row into the list.
            return found[0] != null;
        });
        return found[0];
    }

    /** Taps the list row and opens the screen it starts. */
    private static <T extends Activity> T tap(Activity from, View row, Class<T> next) {
        // The row's click listener starts the next screen. getNextStartedActivity then takes that
        // intent off the shadow's queue, and open builds the activity from it.
        row.performClick();
        return open(next, shadowOf(from).getNextStartedActivity());
    }

    /** The list's row that shows text in its view textId, or -1. */
    public static int rowOf(ListView list, int textId, String text) {
        // Unlike row, this asks the adapter for every position and builds a fresh view for each,
        // so it also finds rows that are not laid out. It expects a TextView under textId in every
        // row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * All application rows the backend holds for the user, read from its authentications table.
     */
    private List<JsonObject> applications(String uid) {
        return server.backend.store().filter("authentications", "uid", uid);
    }

    @Test
    public void aParentAppliesForAClassAndOnceTheHeadAgreesLogsInCertified() {
        // User 6 starts in no school, as a new account would.
        login(server, "6", "");
        SelectIdentityActivity who = open(SelectIdentityActivity.class, new Intent().putExtra("from", "Login"));
        who.findViewById(R.id.activity_entoll_parent_button).performClick();
        SelectSchoolActivity schools = open(SelectSchoolActivity.class, shadowOf(who).getNextStartedActivity());
        // Picks the school and then the class by tapping the rows whose name matches. Each tap
        // opens the next screen.
        SelectClassActivity classes = tap(schools, row(schools.findViewById(R.id.recyclerView_school), R.id.name, "阳光幼儿园"), SelectClassActivity.class);
        EntollCertificationActivity form = tap(classes, row(classes.findViewById(R.id.recyclerView_class), R.id.name, "小一班"),
                EntollCertificationActivity.class);

        type(form, R.id.entoll_certification_name, "周红");
        // A form with only a name is refused on the phone: the toast shows and no application row
        // reaches the store.
        form.findViewById(R.id.entoll_certification_submit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast()); // a parent names the baby too
        assertEquals(0, applications("6").size());
        type(form, R.id.entoll_certification_baby, "周小萌");
        type(form, R.id.entoll_certification_relate, "妈妈");
        form.findViewById(R.id.entoll_certification_submit).performClick();
        // The complete form sends the application and returns to login, and the user's
        // recordStatus in the store becomes 1.
        assertEquals(LoginActivity.class.getName(), next(form).getComponent().getClassName());
        assertEquals("1", Store.str(server.backend.store().find("users", "id", "6"), "recordStatus"));

        // the head agrees in System messages
        login(server, "2", "200");
        SystemMessageActivity messages = open(SystemMessageActivity.class, new Intent());
        ListView list = messages.findViewById(R.id.System_message_listview);
        // Waits for the applicant's row, taps its agree button, then waits until the row leaves
        // the list, which shows the server took the approval.
        ServerRule.waitFor(() -> rowOf(list, R.id.SML_TV_name, "周红") >= 0);
        list.getAdapter().getView(rowOf(list, R.id.SML_TV_name, "周红"), null, list).findViewById(R.id.SML_btn_tongyi).performClick();
        ServerRule.waitFor(() -> rowOf(list, R.id.SML_TV_name, "周红") < 0);

        // the parent logs in certified, in that school
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.editphone, "13800000006");
        type(login, R.id.editpass, "123456");
        login.findViewById(R.id.button_Enter).performClick();
        // The login lands on MainActivity and saves the head's school 200 on the phone. The user
        // row now carries class 300, the class picked on the form.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals("200", login.getSharedPreferences("schoolId", 0).getString("schoolId", null));
        assertEquals("300", Store.str(server.backend.store().find("users", "id", "6"), "classId"));
    }

    @Test
    public void aHeadPicksTheFirstOrganisationOrNoneAndNamesTheNewKindergarten() {
        login(server, "6", "");
        SelectIdentityActivity who = open(SelectIdentityActivity.class, new Intent().putExtra("from", "Login"));
        who.findViewById(R.id.activity_entoll_leader_button).performClick();
        SelectCertificationActivity orgs = open(SelectCertificationActivity.class, shadowOf(who).getNextStartedActivity());
        RecyclerView list = orgs.findViewById(R.id.recyclerView_certification);
        // Picking the "none" row passes certificationId 0. Its intent is taken off the queue here,
        // so the next tap's intent is the one read next.
        row(list, R.id.name, "无").performClick();
        assertEquals("0", shadowOf(orgs).getNextStartedActivity().getStringExtra("certificationId"));
        EntollCertificationActivity form = tap(orgs, row(list, R.id.name, "阳光教育集团"), EntollCertificationActivity.class);

        type(form, R.id.entoll_certification_name, "吴园长");
        form.findViewById(R.id.entoll_certification_submit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast()); // and the kindergarten's name
        type(form, R.id.entoll_certification_school, "星星幼儿园");
        form.findViewById(R.id.entoll_certification_submit).performClick();
        next(form);
        // The saved application should read type 2, organisation 100 and the new kindergarten's
        // name. They are joined with slashes so that one assertion compares all three.
        JsonObject a = applications("6").get(0);
        assertEquals("2/100/星星幼儿园", Store.str(a, "type") + "/" + Store.str(a, "orgId") + "/" + Store.str(a, "name"));
    }

    @Test
    public void theSearchFindsSchoolsOrOrganisationsForAUserWithoutOne() {
        login(server, "6", "");
        // With from 2 and choiceType 0 the screen searches schools; with from 1 below it searches
        // organisations.
        UnitActivity search = open(UnitActivity.class, new Intent().putExtra("from", "2").putExtra("choiceType", "0"));
        type(search, R.id.search_unit_edit_activity, "第二");
        ListView list = search.findViewById(R.id.search_unit_listView);
        // Waits until exactly one match has come back before clicking it.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
        // With a null view, performItemClick goes straight to the item click listener for position
        // 0.
        list.performItemClick(null, 0, 0);
        Intent apply = shadowOf(search).getNextStartedActivity();
        // The click starts an application of type 3 for school 201, with that school's name.
        assertEquals("3/201/阳光第二幼儿园", apply.getStringExtra("type") + "/" + apply.getStringExtra("schoolId") + "/"
                + apply.getStringExtra("schoolName"));

        // SelectCertificationActivity's search: organisations, a tap applies to create a kindergarten in one
        UnitActivity orgs = open(UnitActivity.class, new Intent().putExtra("from", "1"));
        type(orgs, R.id.search_unit_edit_activity, "教育");
        ListView found = orgs.findViewById(R.id.search_unit_listView);
        ServerRule.waitFor(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        Intent head = shadowOf(orgs).getNextStartedActivity();
        assertEquals(EntollCertificationActivity.class.getName() + "/2/100", head.getComponent().getClassName() + "/"
                + head.getStringExtra("type") + "/" + head.getStringExtra("certificationId"));
    }

    /** A search the server refuses empties the list, and the rows shown go with it. */
    @Test
    public void aRefusedSearchEmptiesTheShownList() {
        // User 5 is already in school 200.
        login(server, "5", "200");
        // The same refusal check runs on the unit search and on the friend search, each with its
        // own server path.
        refused(open(UnitActivity.class, new Intent().putExtra("from", "2").putExtra("choiceType", "0")),
                R.id.search_unit_edit_activity, R.id.search_unit_listView, "阳光", "appApplyRole/search.jhtml");
        refused(open(SearchActivity.class, new Intent()), R.id.search_edit_activity, R.id.search_listView, "李",
                "chart/searchFriends.jhtml");
    }

    private void refused(Activity a, int edit, int listId, String text, String path) {
        ListView list = a.findViewById(listId);
        type(a, edit, text);
        // First waits for a normal reply to lay out rows, so the emptying below can be seen.
        ServerRule.waitFor(() -> list.getChildCount() > 0);
        // Only searches made after this point meet the failing handler. The delay lets the screen
        // draw the new text before the failure comes back.
        server.backend.on(path, r -> {
            Thread.sleep(500); // the reply comes after the screen has drawn the typing
            return Backend.fail("忙");
        });
        // Changing the text starts a new search, and that search now fails.
        type(a, edit, text + "1");
        // Both the adapter count and the laid-out children must reach zero, so stale views left on
        // screen would keep this waiting.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 0 && list.getChildCount() == 0);
    }

    /**
     * Fakes a downward drag within 20 ms: down at y 100, a move to y 700, and up there, 600 pixels
     * in all. This is the gesture that is meant to start the list's refresh.
     */
    private static void pull(RecyclerView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    /** A scroll to the end before any page has come loads no more; a refresh that fails empties the rows shown. */
    @Test
    public void theSchoolAndClassListsBearFailedReplies() {
        login(server, "6", "");
        // Every school list request fails, so the list never gets a first page.
        server.backend.on("appApplyRole/getTypeList.jhtml", r -> Backend.fail("忙"));
        SelectSchoolActivity schools = open(SelectSchoolActivity.class, new Intent().putExtra("choiceType", "2"));
        ((RecyclerView) schools.findViewById(R.id.recyclerView_school)).scrollToPosition(0);
        ServerRule.waitFor(() -> true); // the load-more check runs
        int[] calls = {0}; // only the second reply brings the classes
        // calls counts the requests, and the pre-increment makes the first one 1. So request 1
        // fails, request 2 returns school 200's classes as a page, and request 3 fails again.
        server.backend.on("appnotice/getClasses.jhtml", r -> ++calls[0] != 2 ? Backend.fail("忙")
                : Backend.page(server.backend.store().filter("classes", "schoolId", "200"), r));
        SelectClassActivity classes = open(SelectClassActivity.class, new Intent().putExtra("schoolId", "200").putExtra("choiceType", "5"));
        RecyclerView list = classes.findViewById(R.id.recyclerView_class);
        list.scrollToPosition(0);
        ServerRule.waitFor(() -> true);
        // The first pull sends request 2, whose reply shows the class row.
        pull(list);
        View shown = row(list, R.id.name, "小一班");
        // The second pull sends the failing request 3. The test waits until that failure has
        // detached the row shown before.
        pull(list);
        ServerRule.waitFor(() -> calls[0] == 3 && shown.getParent() == null);
    }

    /** Taps each control and opens the screen it starts, if any. */
    private static void visit(Activity from, int... ids) throws Exception {
        // A click that starts nothing is skipped. Otherwise the started screen is built from its
        // class name by reflection and given one second of polling for its replies to arrive and
        // be handled.
        for (int id : ids) {
            from.findViewById(id).performClick();
            Intent screen = shadowOf(from).getNextStartedActivity();
            if (screen != null) {
                open(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class), screen);
                long end = System.currentTimeMillis() + 1000; // the screen's replies arrive and are handled
                ServerRule.waitFor(() -> System.currentTimeMillis() > end);
            }
        }
    }

    @Test
    public void aVisitorEntersWithoutAnAccountAndReachesEveryScreen() throws Exception {
        // Opened with no from extra and with no one logged in.
        SelectIdentityActivity who = open(SelectIdentityActivity.class, new Intent());
        who.findViewById(R.id.activity_entoll_visitor).performClick();
        MainActivity main = open(MainActivity.class, shadowOf(who).getNextStartedActivity());
        // Entering as a visitor leaves the user bean without an id.
        assertNull(((LoveBabyApp) main.getApplication()).getUserBean().getId());
        // The home tab's controls come from a fragment, so they are waited for before they are
        // clicked.
        ServerRule.waitFor(() -> main.findViewById(R.id.main_gonggao_fg) != null);
        visit(main, R.id.main_gonggao_fg, R.id.main_shipu_fg, R.id.main_shipin_fg, R.id.main_chat_fg, R.id.main_attence_fg,
                R.id.main_class_fg, R.id.main_school_history_fg, R.id.main_where_baby_fg);
        // Each group of controls lives in its own tab, so the tab is switched and its views waited
        // for before the visit.
        main.findViewById(R.id.main_message).performClick();
        ServerRule.waitFor(() -> main.findViewById(R.id.message_system) != null);
        visit(main, R.id.message_system);
        main.findViewById(R.id.main_me).performClick();
        ServerRule.waitFor(() -> main.findViewById(R.id.mine_setting_head) != null);
        visit(main, R.id.mine_setting_head, R.id.mine_bind_video_manager, R.id.mine_setting_manager, R.id.mine_feedback_manager);
    }
}
