/*
 * Robolectric tests of the login screen against the server replacement. Each test types
 * credentials into a freshly built screen, taps the login button and idles the main looper until a
 * next screen starts or a toast appears. The checks cover where each account and record status
 * leads, what the app object and shared preferences hold afterwards, and the chat hooks the login
 * screen exposes.
 */
package net.torritor.aiyoutong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.activity.entoll.SelectIdentityActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.rongyun.SOSOLocationActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void install() {
        // Granted before any activity is built, since every login screen here is created inside
        // the test methods.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Types the phone and password into a fresh login screen, taps login and returns the screen. */
    private LoginActivity login(String phone, String password) {
        // A new screen per call, so each loop pass starts from empty fields and an empty
        // started-activity queue.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editphone)).setText(phone);
        ((TextView) login.findViewById(R.id.editpass)).setText(password);
        login.findViewById(R.id.button_Enter).performClick();
        return login;
    }

    @Test
    public void aHeadLogsInToTheSchoolAndTheChatAccount() {
        LoginActivity login = login("13800000002", "123456");
        // waitFor keeps idling the main looper until the login reply has led to a started
        // activity.
        ServerRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        LoveBabyApp a = (LoveBabyApp) app;
        assertEquals("李秀兰", a.getUserBean().getRealName());
        assertEquals("阳光幼儿园", a.getSchoolBean().get(0).getSchoolName());
        // The class id list prints as [200], and the same school id is saved under schoolId for
        // later screens.
        assertEquals("[200]", a.getTid().toString());
        assertEquals("200", app.getSharedPreferences("schoolId", 0).getString("schoolId", ""));
        // userState 2 is the saved state that the automatic login in AppStartTest starts from.
        assertEquals("2", app.getSharedPreferences("userInfo", 0).getString("userState", ""));
        // the chat service asks the login screen for the user's card, and for a chat's location picker
        assertNotNull(login.getUserInfo("2"));
        assertNull(login.getUserInfo("3"));
        // A null callback still starts the location screen; the intent is read from the
        // application shadow because the application is the context passed in.
        login.onStartLocation(app, null);
        Intent location = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSOLocationActivity.class.getName(), location.getComponent().getClassName());
    }

    @Test
    public void theRecordStatusRoutesTheUser() {
        // Each row gives the recordStatus set on seeded user 5, the expected next screen and the
        // expected toast: statuses 0 and 3 go to identity selection, 1 goes to the main screen.
        String[][] cases = {
                {"0", SelectIdentityActivity.class.getName(), "您尚未完成入园认证"},
                {"1", MainActivity.class.getName(), "您的身份在认证中"},
                {"3", SelectIdentityActivity.class.getName(), "您的认证被拒，请从新提交"}};
        for (String[] c : cases) {
            // Changes the stored user inside the running server before logging in, so the reply
            // carries that status.
            server.backend.store().find("users", "id", "5").addProperty("recordStatus", c[0]);
            LoginActivity login = login("13800000005", "123456");
            ServerRule.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The status is saved as userState unchanged, and none of these statuses loads a
            // school list.
            assertEquals(c[0], app.getSharedPreferences("userInfo", 0).getString("userState", ""));
            assertTrue(((LoveBabyApp) app).getSchoolBean().isEmpty());
        }
    }

    @Test
    public void theButtonNeedsBothFieldsAndAWrongPasswordShowsTheServersMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.editphone);
        TextView pass = login.findViewById(R.id.editpass);
        phone.setText("13800000005");
        // With only the phone filled in, the button stays disabled; it enables once both fields
        // hold text.
        assertFalse(login.findViewById(R.id.button_Enter).isEnabled());
        pass.setText("654321");
        assertTrue(login.findViewById(R.id.button_Enter).isEnabled());
        login.findViewById(R.id.button_Enter).performClick();
        // Waits for the server's own wrong-password message, after which no next screen may have
        // been started.
        ServerRule.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
