/*
 * Robolectric tests that start the app from its manifest launcher intent against the server
 * replacement from ServerRule and follow the chain of started activities. With nothing saved the
 * path is splash to login to main; with a saved certified login it is splash straight to main,
 * unless the server refuses or sends an unusable reply. Each following screen is found by polling
 * the previous activity for an intent it started and is then built from that intent, and the
 * checks compare screen classes and values seeded on the server.
 */
package net.torritor.aiyoutong;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;

/**
 * The start command (README): the manifest's launcher activity as the host starts it, with the server
 * replacement running and the manifest's permissions granted; prints each screen that comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public ServerRule server = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void install() throws Exception {
        // Grants every permission the manifest requests, so permission checks at start-up behave
        // as on a device where the user allowed them all.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts the launcher activity the way the host does and returns it. */
    private Activity launch() throws Exception {
        // Resolves the launcher component from the manifest instead of naming the splash class, so
        // a changed launcher entry shows up here.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return show(launcher);
    }

    /** Builds the activity the intent names (as the system would) and prints which screen came up. */
    private static Activity show(Intent intent) throws Exception {
        // The intent must name an explicit component, since an implicit one has no component to
        // read the class from.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + screen.getSimpleName());
        // setup runs create, start, post-create, resume and visible, so start-up work is already
        // under way when this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the activity to start its next screen and shows that one. */
    private static Activity next(Activity from) throws Exception {
        // peek leaves the intent queued, so the get that follows returns that same intent.
        ServerRule.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return show(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void withNoSavedLoginTheSplashOpensLoginWhereASeededLoginReachesHome() throws Exception {
        // No saved login exists in preferences yet, so the splash is expected to open the login
        // screen.
        Activity splash = launch();
        assertEquals("SplashActivity", splash.getClass().getSimpleName());
        Activity login = next(splash);
        assertEquals("LoginActivity", login.getClass().getSimpleName());

        ((TextView) login.findViewById(R.id.editphone)).setText("13800000005");
        ((TextView) login.findViewById(R.id.editpass)).setText("123456");
        System.out.println("login: 13800000005 / 123456");
        // The phone and password match a user seeded on the server; the click sends the login
        // request whose result next waits for.
        login.findViewById(R.id.button_Enter).performClick();
        Activity main = next(login);
        assertEquals("MainActivity", main.getClass().getSimpleName());
        String title = ((TextView) main.findViewById(R.id.home_title_school)).getText().toString();
        System.out.println("home tab, school: " + title);
        // The school title on the home tab comes from the school data the server returns for that
        // user.
        assertEquals("阳光幼儿园", title);
    }

    @Test
    public void aSavedCertifiedLoginLogsInByItself() throws Exception {
        // userState 2 with a stored phone and password is the saved state the splash logs in with
        // by itself, skipping the login screen.
        app.getSharedPreferences("userInfo", 0).edit().putString("userState", "2")
                .putString("userPhone", "13800000001").putString("userPass", "123456").commit();
        Activity main = next(launch());
        assertEquals("MainActivity", main.getClass().getSimpleName());
        UserBean user = ((LoveBabyApp) app).getUserBean();
        System.out.println("logged in by itself as " + user.getRealName());
        // Id 1 is the seeded user for that phone, read from the user object the app holds after
        // the automatic login.
        assertEquals("1", user.getId());
    }

    @Test
    public void anAutoLoginRefusedWithNoMessageOrAReplyShortOfAFieldOpensLogin() throws Exception {
        app.getSharedPreferences("userInfo", 0).edit().putString("userState", "2")
                .putString("userPhone", "13800000001").putString("userPass", "123456").commit();
        // Two replies are tried: a refusal flag without any msg, and a success flag whose result
        // object and lists are empty; both must end on the login screen.
        for (String reply : new String[] {"{\"flag\":\"0\"}", "{\"flag\":\"1\",\"result\":{},\"schools\":[],\"danwei\":[]}"}) {
            // The handler is replaced before each launch, so each pass's splash receives that
            // pass's reply.
            server.backend.on("applogin/check.jhtml", r -> reply);
            assertEquals("LoginActivity", next(launch()).getClass().getSimpleName());
        }
    }
}
