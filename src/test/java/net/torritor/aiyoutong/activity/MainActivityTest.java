/*
 * Robolectric tests of the main screen. A helper puts a seeded user and the seeded school into the
 * app object and preferences the way login would, then builds MainActivity directly. Tests switch
 * the radio-button tabs and check which fragment sits in the container, tap home entries and read
 * the class of the started intent, wait for the banner to advance, and check which management
 * entries each user type sees on the Me tab. Back-key handling and the exit dialog are covered
 * too.
 */
package net.torritor.aiyoutong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.fragment.Main_Fragment_Home;
import net.torritor.aiyoutong.fragment.Main_Fragment_Me;
import net.torritor.aiyoutong.fragment.Main_Fragment_Message;
import net.torritor.aiyoutong.info.AdInfo;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final LoveBabyApp app = (LoveBabyApp) RuntimeEnvironment.getApplication();

    /** Logs the seeded user in the way the login does (no id: the visitor's blank user) and opens the main screen. */
    private MainActivity main(String userId) {
        Gson gson = new Gson();
        // A null id gives a blank UserBean, the visitor case; otherwise the server's stored JSON
        // for that user is mapped with Gson, so its field names must match the bean.
        app.setUserBean(userId == null ? new UserBean()
                : gson.fromJson(server.backend.store().find("users", "id", userId).toString(), UserBean.class));
        // School 200 is always the one loaded, matching the schoolId saved on the next line.
        app.setSchoolBean(new ArrayList<>(Arrays.asList(
                gson.fromJson(server.backend.store().find("schools", "id", "200").toString(), SchoolBean.class))));
        app.getSharedPreferences("schoolId", 0).edit().putString("schoolId", "200").commit();
        // Built only after the app state is in place, because the home tab shows the school during
        // setup.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Object tab(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // Idling lets the fragment transaction commit before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.linearLayout_main);
    }

    /** Taps the view and returns the class name of the screen it started (null when none). */
    private static String opens(MainActivity main, int view) {
        main.findViewById(view).performClick();
        // Getting the intent takes it off the queue, so each call sees only the screen its own tap
        // started.
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theTabsSwitchAndBackQuitsEveryScreen() {
        // A login screen is built first so the test can check that confirming exit finishes it as
        // well.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MainActivity main = main("5");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.linearLayout_main) instanceof Main_Fragment_Home);
        assertTrue(tab(main, R.id.main_message) instanceof Main_Fragment_Message);
        // The tabs act as a radio group: checking one clears the others.
        assertFalse(((RadioButton) main.findViewById(R.id.main_home)).isChecked());
        assertTrue(tab(main, R.id.main_me) instanceof Main_Fragment_Me);
        assertFalse(((RadioButton) main.findViewById(R.id.main_message)).isChecked());
        assertTrue(tab(main, R.id.main_home) instanceof Main_Fragment_Home);

        // Back goes through onKeyDown and opens a confirmation dialog instead of closing at once.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要退出吗?", shadowOf(ask).getMessage().toString());
        // Confirming should finish both screens; idling runs any work the click posted.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeShowsTheSchoolTurnsTheBannerAndOpensEachArea() {
        MainActivity main = main("5");
        assertEquals("阳光幼儿园", ((TextView) main.findViewById(R.id.home_title_school)).getText().toString());
        AdapterView<?> banner = main.findViewById(R.id.viewflow);
        // Banner ads come from the server: the first wait ends when the first ad is selected, the
        // second when the auto-flow timer has moved to the next one.
        ServerRule.waitFor(() -> banner.getSelectedItem() != null && ((AdInfo) banner.getSelectedItem()).getFtpimage().endsWith("orange_square.png"));
        ServerRule.waitFor(() -> ((AdInfo) banner.getSelectedItem()).getFtpimage().endsWith("teal_square.png")); // the next ad

        ListView categories = main.findViewById(R.id.home_listview);
        // Position 1 corresponds to category id 2, which reaches the list screen as the id extra.
        categories.performItemClick(null, 1, 1);
        Intent res = shadowOf(main).getNextStartedActivity();
        assertEquals("net.torritor.aiyoutong.activity.res.ResListActivity", res.getComponent().getClassName());
        assertEquals("2", res.getStringExtra("id"));

        String pkg = "net.torritor.aiyoutong.";
        assertEquals(pkg + "activity.notice.NoticeActivity", opens(main, R.id.main_gonggao_fg));
        assertEquals(pkg + "activity.recipe.HomeRecipeActivity", opens(main, R.id.main_shipu_fg));
        assertEquals(pkg + "activity.video.VideoActivity", opens(main, R.id.main_shipin_fg));
        assertEquals(pkg + "rongyun.InteractivePlatformActivity", opens(main, R.id.main_chat_fg));
        assertEquals(pkg + "activity.attendance.SelectClass", opens(main, R.id.main_attence_fg));
        assertEquals(pkg + "activity.circle.HomeCircleActivity", opens(main, R.id.main_class_fg));
        assertEquals(pkg + "activity.history.HistoryActivity", opens(main, R.id.main_school_history_fg));
        // With the video account emptied, the video entry shows a toast and starts nothing.
        app.getUserBean().setVideoUser("");
        assertNull(opens(main, R.id.main_shipin_fg));
        assertEquals("对不起，您尚未绑定视频账号", ShadowToast.getTextOfLatestToast());

        // "where is my baby" and its back control
        main.findViewById(R.id.main_where_baby_fg).performClick();
        Intent where = shadowOf(main).getNextStartedActivity();
        // The intent started by the home screen is used to build the baby-location screen
        // directly.
        BabyWhereActivity baby = Robolectric.buildActivity(BabyWhereActivity.class, where).setup().get();
        baby.findViewById(R.id.baby_where_back).performClick();
        assertTrue(baby.isFinishing());
    }

    @Test
    public void theMessageTabOpensSystemMessages() {
        MainActivity main = main("2");
        tab(main, R.id.main_message);
        assertEquals("net.torritor.aiyoutong.rongyun.SystemMessageActivity", opens(main, R.id.message_system));
    }

    @Test
    public void meShowsTheUsersName() {
        MainActivity main = main("2");
        tab(main, R.id.main_me);
        assertEquals("李秀兰", ((TextView) main.findViewById(R.id.mine_setting_name)).getText().toString());
    }

    @Test
    public void eachUserTypeSeesItsManagementEntries() {
        // Each row pairs a user id with the management entries shown: user 1 sees school, users 2
        // to 4 baby and class, user 5 none, and for the blank visitor the whole block is hidden,
        // written as none.
        String[][] cases = {{"1", "[school]"}, {"2", "[baby, class]"}, {"3", "[baby, class]"}, {"4", "[baby, class]"},
                {"5", "[]"}, {null, "none"}};
        for (String[] c : cases) {
            MainActivity main = main(c[0]);
            tab(main, R.id.main_me);
            List<String> shown = new ArrayList<>();
            int[] ids = {R.id.mine_baby_manager, R.id.mine_class_manager, R.id.mine_school_manager};
            String[] names = {"baby", "class", "school"};
            for (int i = 0; i < ids.length; i++) {
                if (main.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
                    shown.add(names[i]);
                }
            }
            // Entry visibility counts only while the enclosing block is visible; otherwise the
            // result is none.
            boolean block = main.findViewById(R.id.mine_main_linear).getVisibility() == View.VISIBLE;
            assertEquals(c[1], block ? shown.toString() : "none");
        }
    }
}
