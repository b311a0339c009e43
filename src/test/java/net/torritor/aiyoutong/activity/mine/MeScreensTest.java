/*
 * Covers the Me tab's screens for seeded users: profile editing, password change, class and baby
 * management, school switching, video account binding and feedback. It reuses login, rowOf, open,
 * type, text and next from the entoll tests. main logs a user in and opens MainActivity, and me
 * opens the Me tab and follows one entry. Screens started for a result are waited on until they
 * finish, and result hands what they set back to their caller. Outcomes are checked on screen and
 * in the rows the backend store holds afterwards.
 */
package net.torritor.aiyoutong.activity.mine;

import static net.torritor.aiyoutong.activity.entoll.CertificationTest.login;
import static net.torritor.aiyoutong.activity.entoll.CertificationTest.rowOf;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.next;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.open;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.text;
import static net.torritor.aiyoutong.activity.entoll.EntollActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.activity.MainActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SchoolBean;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * The Robolectric application is the app's LoveBabyApp, so the cast reaches the shared user
     * and school beans.
     */
    private final LoveBabyApp app = (LoveBabyApp) RuntimeEnvironment.getApplication();

    private MainActivity main(String user, String schoolId) {
        login(server, user, schoolId);
        return open(MainActivity.class, new Intent());
    }

    /** Opens the Me tab and taps its entry. */
    private static <T extends Activity> T me(MainActivity main, int entry, Class<T> screen) {
        // The tab builds its views after the click, so the entry is waited for before it is
        // tapped.
        main.findViewById(R.id.main_me).performClick();
        ServerRule.waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        return open(screen, shadowOf(main).getNextStartedActivity());
    }

    /** Hands the finished screen's result back to the screen that started it for one. */
    private static void result(Activity caller, Intent request, Activity screen) {
        // Waits until the screen has called finish, then delivers its result code and data to the
        // caller through the shadow. request must be the intent the caller started, so that the
        // result matches that request.
        ServerRule.waitFor(screen::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Long-presses the row and picks "删除" in its context menu. */
    private static void delete(Activity a, ListView list, int row, int menuId) {
        // The listener is called directly with a null view so that the row is picked for the menu.
        // The menu id that means delete differs by screen: 2 for classes, Menu.FIRST + 1 for
        // babies.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        a.onContextItemSelected(new RoboMenuItem(menuId));
    }

    private View popup(String tag) {
        // Popups are found through the latest popup window and their parts by view tag, so the
        // picker and confirm views must carry those tags.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewWithTag(tag);
    }

    @Test
    public void editsNameSexAndBirthday() {
        MineEditActivity edit = me(main("5", "200"), R.id.mine_setting_head, MineEditActivity.class);
        // A commit with nothing filled in is refused.
        edit.findViewById(R.id.edit_commit).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_name, "张大伟");
        edit.findViewById(R.id.edit_sex).performClick();
        ((NumberPicker) popup("picker")).setValue(1);
        popup("confirm").performClick();
        edit.findViewById(R.id.edit_birthday).performClick();
        ((DatePicker) popup("picker")).updateDate(1985, 5, 1);
        popup("confirm").performClick();
        assertEquals("女", text(edit, R.id.edit_sex));
        edit.findViewById(R.id.edit_commit).performClick();
        // The app's user bean takes the new name only once the save reply comes, so it is waited
        // for.
        ServerRule.waitFor(() -> "张大伟".equals(app.getUserBean().getRealName()));
        JsonObject u = server.backend.store().find("users", "id", "5");
        assertEquals("2/1985-06-01", Store.str(u, "sex") + "/" + Store.str(u, "birthday"));
    }

    @Test
    public void changesThePasswordInSettingsThenLogsInWithIt() {
        // The old-password check compares against the password saved in userInfo, so that password
        // is seeded before the screens open.
        app.getSharedPreferences("userInfo", 0).edit().putString("userPass", "123456").commit();
        MainActivity main = main("5", "200");
        MeSettingActivity settings = me(main, R.id.mine_setting_manager, MeSettingActivity.class);
        settings.findViewById(R.id.me_setting_change_password).performClick();
        MeChangePass change = open(MeChangePass.class, shadowOf(settings).getNextStartedActivity());
        // Each row is old password, new password, repeated new password and the expected toast,
        // and each row fails exactly one check.
        String[][] tries = {{"111111", "abc123", "abc123", "请输入的旧密码不正确"}, {"123456", "", "", "输入内容不能为空"},
                {"123456", "abc123", "abc124", "请输入一致的密码"}};
        for (String[] t : tries) {
            type(change, R.id.old_pass, t[0]);
            type(change, R.id.new_pass, t[1]);
            type(change, R.id.new2_pass, t[2]);
            change.findViewById(R.id.me_button_conmmit).performClick();
            assertEquals(t[3], ShadowToast.getTextOfLatestToast());
        }
        // The fields still hold the last try's correct old password and abc123, so fixing the
        // repeat makes the input valid.
        type(change, R.id.new2_pass, "abc123");
        change.findViewById(R.id.me_button_conmmit).performClick();
        // Success starts login and finishes MainActivity, so the user has to log in again.
        Intent login = next(change);
        assertTrue(main.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity l = open(LoginActivity.class, login);
        type(l, R.id.editphone, "13800000005");
        type(l, R.id.editpass, "abc123");
        l.findViewById(R.id.button_Enter).performClick();
        assertEquals(MainActivity.class.getName(), next(l).getComponent().getClassName());
    }

    @Test
    public void aManagerAddsAndDeletesAClass() {
        // User 3, in school 200, manages its classes.
        ClassListActivity classes = me(main("3", "200"), R.id.mine_class_manager, ClassListActivity.class);
        ListView list = classes.findViewById(R.id.listView_classList);
        // School 200 starts with two classes.
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
        classes.findViewById(R.id.mine_add_class).performClick();
        // The add screen is started for a result, so its request intent is kept to hand the result
        // back.
        Intent request = shadowOf(classes).getNextStartedActivityForResult().intent;
        ClassAddActivity add = open(ClassAddActivity.class, request);
        add.findViewById(R.id.button_classAdd_submit).performClick();
        assertEquals("班级名称不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.editText_classAdd, "中三班");
        add.findViewById(R.id.button_classAdd_submit).performClick();
        result(classes, request, add);
        ServerRule.waitFor(() -> rowOf(list, R.id.class_add_name, "中三班") >= 0);

        // The count back at two, both on screen and in the store, shows that the new class is
        // gone.
        delete(classes, list, rowOf(list, R.id.class_add_name, "中三班"), 2);
        ServerRule.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, server.backend.store().filter("classes", "schoolId", "200").size());
    }

    @Test
    public void aManagerAddsAndDeletesABabyOfAClass() {
        ClassListActivity classes = me(main("3", "200"), R.id.mine_baby_manager, ClassListActivity.class);
        ListView list = classes.findViewById(R.id.listView_classList);
        ServerRule.waitFor(() -> rowOf(list, R.id.class_add_name, "小一班") >= 0);
        // Tapping the class row opens that class's babies.
        list.performItemClick(null, rowOf(list, R.id.class_add_name, "小一班"), 0);
        BabyManagerActivity babies = open(BabyManagerActivity.class, shadowOf(classes).getNextStartedActivity());
        ListView babyList = babies.findViewById(R.id.baby_manager_listView);
        ServerRule.waitFor(() -> rowOf(babyList, R.id.item_baby_name, "张小宝") >= 0);
        babies.findViewById(R.id.mine_add_baby).performClick();
        Intent request = shadowOf(babies).getNextStartedActivityForResult().intent;
        BabyAddActivity add = open(BabyAddActivity.class, request);
        type(add, R.id.baby_add_name, "孙小美");
        add.findViewById(R.id.baby_add_submit).performClick();
        result(babies, request, add);
        ServerRule.waitFor(() -> rowOf(babyList, R.id.item_baby_name, "孙小美") >= 0);
        // The class holds five babies before the add and six after it.
        assertEquals(6, babyList.getAdapter().getCount());

        delete(babies, babyList, rowOf(babyList, R.id.item_baby_name, "孙小美"), android.view.Menu.FIRST + 1);
        ServerRule.waitFor(() -> babyList.getAdapter().getCount() == 5);
        assertEquals(5, server.backend.store().filter("babies", "classId", "300").size());
    }

    /** Back from adding none, the list reloads (slowly here); a row shown meanwhile can be deleted. */
    @Test
    public void aBabyIsDeletedWhileTheListReloads() {
        login(server, "3", "200");
        // Opened directly for class 300, the class whose babies are counted in the store below.
        BabyManagerActivity babies = open(BabyManagerActivity.class, new Intent().putExtra("classId", "300"));
        ListView list = babies.findViewById(R.id.baby_manager_listView);
        ServerRule.waitFor(() -> rowOf(list, R.id.item_baby_name, "张小宝") >= 0);
        int row = rowOf(list, R.id.item_baby_name, "张小宝");
        // From here on the baby list reply takes a second, so the reload is still pending when the
        // delete runs.
        server.backend.on("manergerMembers/getBabies.jhtml", r -> {
            Thread.sleep(1000);
            return Backend.page(server.backend.store().filter("babies", "classId", "300"), r);
        });
        babies.findViewById(R.id.mine_add_baby).performClick();
        // A cancelled result with no data stands for leaving the add screen without adding anyone.
        shadowOf(babies).receiveResult(shadowOf(babies).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // row was read before the reload began, so it still points at the same baby in the list
        // shown.
        delete(babies, list, row, android.view.Menu.FIRST + 1);
        // Success shows as class 300 dropping from five babies to four in the store.
        ServerRule.waitFor(() -> server.backend.store().filter("babies", "classId", "300").size() == 4);
    }

    @Test
    public void anInstitutionSwitchesTheCurrentSchoolAndTheHomeTitleFollows() {
        // The schools of organisation 100 are put into the app before login. The store rows are
        // turned into SchoolBeans by way of a JSON array.
        app.setSchoolBean(new Gson().fromJson(Backend.array(server.backend.store().filter("schools", "orgId", "100")),
                new TypeToken<List<SchoolBean>>() {}.getType()));
        MainActivity main = main("1", "200");
        ServerRule.waitFor(() -> "阳光幼儿园".equals(text(main, R.id.home_title_school)));
        SchoolManagerActivity manager = me(main, R.id.mine_school_manager, SchoolManagerActivity.class);
        ListView list = manager.findViewById(R.id.mine_school_manager_listView);
        // Position 1 is the organisation's second school, 201.
        list.performItemClick(null, 1, 1);
        assertEquals("201", app.getSharedPreferences("schoolId", 0).getString("schoolId", null));
        main.findViewById(R.id.main_home).performClick();
        // The home tab is rebuilt after the click, so the title view is checked for null before
        // its text is read.
        ServerRule.waitFor(() -> main.findViewById(R.id.home_title_school) != null
                && "阳光第二幼儿园".equals(text(main, R.id.home_title_school)));
    }

    @Test
    public void bindsAVideoAccountThatTheHomeVideoTileThenUses() {
        MainActivity main = main("4", "200");
        BindingAccountActivity bind = me(main, R.id.mine_bind_video_manager, BindingAccountActivity.class);
        type(bind, R.id.editText_name_binding, "cam4");
        type(bind, R.id.editText_password_binding, "pw4");
        bind.findViewById(R.id.button_confirm_binding).performClick();
        // The bind goes through a server reply, so the success toast is waited for.
        ServerRule.waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cam4", Store.str(server.backend.store().find("users", "id", "4"), "videoUser"));

        main.findViewById(R.id.main_home).performClick();
        ServerRule.waitFor(() -> main.findViewById(R.id.main_shipin_fg) != null);
        main.findViewById(R.id.main_shipin_fg).performClick();
        // With an account bound, the video tile starts the video screen, which is compared by
        // class name as a string.
        assertEquals("net.torritor.aiyoutong.activity.video.VideoActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendsFeedbackButNotAnEmptyOne() {
        FeedbackActivity feedback = me(main("5", "200"), R.id.mine_feedback_manager, FeedbackActivity.class);
        feedback.findViewById(R.id.feedback_send).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_edit, "希望多一些户外活动");
        feedback.findViewById(R.id.feedback_send).performClick();
        // The screen finishes once the send succeeds, and only then is the store read.
        ServerRule.waitFor(feedback::isFinishing);
        // This expects the new feedback to be the first row of the advices table.
        assertEquals("希望多一些户外活动", Store.str(server.backend.store().rows("advices").get(0), "content"));
    }
}
