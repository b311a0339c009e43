/*
 * Tests the chat area: contacts grouped by role for a parent and by school for an institution, the
 * search screen, opening a conversation, reviews of pending applications, and the video device
 * list. login sets the app's user bean, tid list and saved school from a store row, so each screen
 * starts as if after a login; one test instead goes through LoginActivity with the open, type and
 * next helpers from EntollActivityTest. contacts and applications render every row through the
 * adapters' getView, so they do not depend on which rows are laid out.
 */
package net.torritor.aiyoutong.rongyun;

import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.next;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.open;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import net.torritor.aiyoutong.activity.video.DeviceActivity;
import net.torritor.aiyoutong.activity.video.VideoActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** Logs in a seed user the way the login does: user bean, tid list, saved school. */
    private JsonObject login(String id) {
        JsonObject row = server.backend.store().find("users", "id", id);
        LoveBabyApp app = (LoveBabyApp) RuntimeEnvironment.getApplication();
        app.setUserBean(new Gson().fromJson(row, UserBean.class));
        String school = Store.str(row, "schoolId");
        // The tid list has one entry: the row's orgId when its type is "1", otherwise its
        // schoolId. It is copied into an ArrayList because singletonList cannot be modified.
        app.setTid(new ArrayList<>(Collections.singletonList("1".equals(Store.str(row, "type")) ? Store.str(row, "orgId") : school)));
        // Mode 0 is private mode; commit writes synchronously, before any screen reads the school.
        app.getSharedPreferences("schoolId", 0).edit().putString("schoolId", school).putString("schoolName", "阳光幼儿园").commit();
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Group titles with counts, then each child as name/role, as the contacts list draws them. */
    private static List<String> contacts(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // A null convert view yields a fresh view for each group, and collapsed state is
            // passed, so the text does not depend on what the list has expanded.
            View group = a.getGroupView(g, false, null, list);
            shown.add(text(group, R.id.txt) + "(" + text(group, R.id.contact_number) + ")");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                View child = a.getChildView(g, c, false, null, list);
                shown.add(text(child, R.id.friend_name) + "/" + text(child, R.id.friend_identify));
            }
        }
        return shown;
    }

    private static ExpandableListView openContacts() {
        Activity ipa = Robolectric.buildActivity(InteractivePlatformActivity.class).setup().get();
        ExpandableListView list = ipa.findViewById(R.id.Expand_listView);
        // The adapter fills in after the friends request returns, so the first group is awaited.
        ServerRule.waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    @Test
    public void parentSeesClassTeacherAndATapOpensTheChat() {
        login("5");
        ExpandableListView list = openContacts();
        assertEquals(List.of("小一班(1)", "陈静/老师", "园长、园务(2)", "李秀兰/园长", "王芳/园务",
                "老师(1)", "陈静/老师", "机构(1)", "周建国/机构"), contacts(list));

        list.expandGroup(0);
        // With group 0 expanded, flat position 1 is its first child, 陈静.
        list.performItemClick(null, 1, 0);
        Intent chat = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chat, 0).activityInfo.name);
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, chat).setup().get();
        assertEquals("与陈静聊天中", text(conversation.getWindow().getDecorView(), R.id.TV_name));
        // A click with no view finishes the conversation.
        conversation.onClick(null);
        assertTrue(conversation.isFinishing());
    }

    @Test
    public void anInstitutionSeesOneGroupPerSchool() {
        login("1");
        // Each school is a group with its member count; the second school has none.
        assertEquals(List.of("阳光幼儿园(4)", "李秀兰/园长", "王芳/园务", "陈静/老师", "张伟/家长", "阳光第二幼儿园(0)"),
                contacts(openContacts()));
    }

    @Test
    public void anInstitutionUnderReviewOpensItsContactsFromHome() {
        server.backend.store().find("users", "id", "1").addProperty("recordStatus", "1"); // its login carries no danwei
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        server.backend.on("chart/getFriendsList.jhtml", r -> {
            // Records uid/type/tid of each friends-list request and answers with an empty list.
            asked.add(r.param("uid") + "/" + r.param("type") + "/" + r.param("tid"));
            return Backend.ok(new JsonArray());
        });
        // The login screen needs this permission, so it is granted before LoginActivity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.editphone, "13800000001");
        type(login, R.id.editpass, "123456");
        login.findViewById(R.id.button_Enter).performClick();
        MainActivity main = open(MainActivity.class, next(login));
        main.findViewById(R.id.main_chat_fg).performClick();
        Activity contacts = open(InteractivePlatformActivity.class, shadowOf(main).getNextStartedActivity());
        ServerRule.waitFor(() -> !asked.isEmpty());
        // Exactly one request was made, for user 1 as type 1, and its tid came through empty.
        assertEquals(List.of("1/1/"), asked);
        assertEquals(0, ((ExpandableListView) contacts.findViewById(R.id.Expand_listView)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void searchListsMatchesAndATapOpensTheChat() {
        login("5");
        ExpandableListView contacts = openContacts();
        Activity ipa = (Activity) contacts.getContext();
        ipa.findViewById(R.id.et_search_name).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(ipa).getNextStartedActivity()).setup().get();
        ListView list = search.findViewById(R.id.search_listView);
        View noData = search.findViewById(R.id.all_no_data_layout);

        ((EditText) search.findViewById(R.id.search_edit_activity)).setText("没有这个人");
        ServerRule.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        // With no match, the no-data layout shows and the list is gone.
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) search.findViewById(R.id.search_edit_activity)).setText("王");
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals("王芳/园务", text(list.getAdapter().getView(0, null, list), R.id.friend_name) + "/"
                + text(list.getAdapter().getView(0, null, list), R.id.friend_identify));
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(search).getNextStartedActivity();
        // The chat is opened through a data URI whose "title" query parameter carries the header
        // text.
        assertEquals("与王芳聊天中", chat.getData().getQueryParameter("title"));
    }

    /** The pending applications the screen lists, as "applicant|label school|label position". */
    private static List<String> applications(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each label view is joined directly to its value view, e.g. "孙丽|申请加入 :阳光幼儿园的大二班| 职
            // 位 :老师".
            rows.add(text(row, R.id.SML_TV_name) + "|" + text(row, R.id.ShenQingJR) + text(row, R.id.SML_TV_School_Class)
                    + "|" + text(row, R.id.ShenQingZW) + text(row, R.id.SML_TV_Position));
        }
        return rows;
    }

    @Test
    public void aHeadAgreesOrRefusesAndTheListReloads() {
        login("2");
        ListView list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get().findViewById(R.id.System_message_listview);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(List.of("孙丽|申请加入 :阳光幼儿园的大二班| 职   位 :老师",
                "刘强|申请加入 :阳光幼儿园的小一班| 身   份 :刘小明的爸爸",
                "赵敏|申请加入 :阳光幼儿园| 职   位 :园务"), applications(list));

        // Agreeing to the first application removes it after the server answers; the list reloads
        // with two.
        list.getAdapter().getView(0, null, list).findViewById(R.id.SML_btn_tongyi).performClick();
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
        // Of the two left, row 1 is refused, so only 刘强 remains.
        list.getAdapter().getView(1, null, list).findViewById(R.id.SML_btn_jujue).performClick();
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("刘强", text(list.getAdapter().getView(0, null, list), R.id.SML_TV_name));
        // what the applicants' next login reads
        Store store = server.backend.store();
        assertEquals("2", Store.str(store.find("users", "id", "61"), "recordStatus"));
        assertEquals("301", Store.str(store.find("users", "id", "61"), "classId"));
        // The agreed applicant 61 is stored with recordStatus "2" and class 301; the refused
        // applicant 63 with "3".
        assertEquals("3", Store.str(store.find("users", "id", "63"), "recordStatus"));

        login("5"); // a parent reviews nothing
        View none = Robolectric.buildActivity(SystemMessageActivity.class).setup().get().findViewById(R.id.all_no_data_layout);
        // A parent has nothing to review, so the screen shows its no-data layout.
        ServerRule.waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anInstitutionAgreesToANewKindergarten() {
        login("1");
        ListView list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get().findViewById(R.id.System_message_listview);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("钱进|申请创建 :阳光第三幼儿园| 职   位 :园长"), applications(list));

        list.getAdapter().getView(0, null, list).findViewById(R.id.SML_btn_tongyi).performClick();
        View noData = ((Activity) list.getContext()).findViewById(R.id.all_no_data_layout);
        ServerRule.waitFor(() -> noData.getVisibility() == View.VISIBLE);
        JsonObject head = server.backend.store().find("users", "id", "64");
        assertEquals("2", Store.str(head, "recordStatus"));
        // Agreeing sets the applicant's recordStatus to "2" and gives it a schoolId whose school
        // row is named 阳光第三幼儿园.
        assertEquals("阳光第三幼儿园", Store.str(server.backend.store().find("schools", "id", Store.str(head, "schoolId")), "schoolName"));
    }

    @Test
    public void videoListsTheAccountsDevicesOrRefusesAnEmptyAccount() {
        login("5");
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class).setup().get();
        video.findViewById(R.id.button_video).performClick();
        // The account lookup is asynchronous, so the test waits for a started activity before
        // taking it.
        ServerRule.waitFor(() -> shadowOf(video).peekNextStartedActivity() != null);
        Intent devices = shadowOf(video).getNextStartedActivity();
        assertEquals(DeviceActivity.class.getName(), devices.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(DeviceActivity.class, devices).setup().get().findViewById(R.id.device_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("教室摄像头1", list.getAdapter().getItem(0));

        login("2"); // no bound video account
        VideoActivity refused = Robolectric.buildActivity(VideoActivity.class).setup().get();
        refused.findViewById(R.id.button_video).performClick();
        ServerRule.waitFor(() -> "绑定账号错误".equals(ShadowToast.getTextOfLatestToast()));
        // With no bound account, only the toast appears and nothing is started.
        assertEquals(null, shadowOf(refused).peekNextStartedActivity());
    }
}
