/*
 * Tests registration and password reset on EntollActivity against ServerRule's backend. It also
 * holds the static helpers that other screen tests share: open builds an activity, type and text
 * write and read a TextView, and next waits for and takes the next started intent. Verification
 * codes are read from the backend's checkCodes table. One test instead delivers the code by
 * broadcasting a built SMS, to check that the screen fills it in itself.
 */
package net.torritor.aiyoutong.activity.entoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class EntollActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * setClass points the given intent at c, so callers can pass a bare intent or one that another
     * screen started. setup takes the activity through create, start and resume until it is
     * visible.
     */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * The view under id must be a TextView or the cast throws. setText fires any text watchers, so
     * this acts like typing.
     */
    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The activity a started next, once the reply that starts it has come. */
    public static Intent next(Activity a) {
        // peekNextStartedActivity looks without consuming, so the intent is still there for
        // getNextStartedActivity, which removes it.
        ServerRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The code the server sent to the phone (its log stands for the SMS gateway). */
    private String code(String phone) {
        // Polls until the code row for this phone exists, since the backend writes it only once it
        // has handled the send request.
        ServerRule.waitFor(() -> server.backend.store().find("checkCodes", "telephone", phone) != null);
        return Store.str(server.backend.store().find("checkCodes", "telephone", phone), "code");
    }

    /** An incoming SMS as the phone broadcasts it: one GSM SMS-DELIVER PDU, UCS-2 text. */
    private static Intent sms(String text) {
        // UTF-16BE gives two bytes for each char.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header bytes are fixed and the last of them is the body's byte count. The text must
        // therefore stay within 127 chars for the count to fit in one byte.
        pdu.writeBytes(new byte[] {0, 4, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 8, 0x61, 0x21, 0x01, 0x21, 0x43, 0x65, 0, (byte) body.length});
        pdu.writeBytes(body);
        // pdus and format are the extras the platform's SMS_RECEIVED broadcast carries, and
        // receivers read them back through the Telephony API.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void registersWithTheCodeTheSmsBrings() {
        EntollActivity a = open(EntollActivity.class, new Intent().putExtra("type", "register"));
        type(a, R.id.entoll_editphone, "13900000009");
        // Tapping obtain starts the countdown label and makes the backend store a code for this
        // phone.
        a.findViewById(R.id.entoll_obtain).performClick();
        String code = code("13900000009");
        assertTrue(text(a, R.id.entoll_obtain).endsWith("秒后重发"));

        // The broadcast is delivered when the main looper is idled. The screen's receiver then
        // copies the code from the message into the code field.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("【爱幼通】您的验证码是" + code + "，请勿告诉他人。"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, text(a, R.id.entoll_confirmpass));

        type(a, R.id.entoll_editpass, "abcdef");
        a.findViewById(R.id.button_register).performClick();
        // Registration leads to identity selection and saves the new user's id as uId in the
        // entoll preferences.
        assertEquals(SelectIdentityActivity.class.getName(), next(a).getComponent().getClassName());
        String id = Store.str(server.backend.store().find("users", "telephone", "13900000009"), "id");
        assertEquals(id, a.getSharedPreferences("entoll", 0).getString("uId", null));
    }

    @Test
    public void theRegisterFormChecksPhonePasswordAndCode() {
        EntollActivity a = open(EntollActivity.class, new Intent().putExtra("type", "register"));
        Button register = a.findViewById(R.id.button_register);
        type(a, R.id.entoll_editphone, "1390000000");
        type(a, R.id.entoll_editpass, "abcdef");
        // The button stays disabled until the code field has any text, even a single space.
        assertFalse(register.isEnabled()); // no code yet
        type(a, R.id.entoll_confirmpass, " ");
        assertTrue(register.isEnabled());
        register.performClick();
        // A ten-digit phone number is rejected before anything is sent.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(a, R.id.entoll_editphone, "13900000009");
        register.performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.entoll_confirmpass, "000000");
        // Five and nineteen characters both fall outside the 6 to 18 range that the toast states.
        for (String bad : new String[] {"abc12", "abcdefghij123456789"}) {
            type(a, R.id.entoll_editpass, bad);
            register.performClick();
            assertEquals("密码大于等于6位小于等于18位", ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.entoll_editpass, "abcdef");
        // With valid input the request reaches the server, which refuses it because no code was
        // issued. The toast is therefore waited for, and no user is stored.
        register.performClick(); // no code was sent to this phone
        ServerRule.waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.backend.store().find("users", "telephone", "13900000009"));
    }

    @Test
    public void resetsAForgottenPasswordThatThenLogsIn() {
        EntollActivity a = open(EntollActivity.class, new Intent().putExtra("type", "forget"));
        // The forget type relabels the register button.
        assertEquals("提交", text(a, R.id.button_register));
        type(a, R.id.entoll_editphone, "13800000005");
        a.findViewById(R.id.entoll_obtain).performClick();
        type(a, R.id.entoll_confirmpass, code("13800000005"));
        type(a, R.id.entoll_editpass, "newpass1");
        a.findViewById(R.id.button_register).performClick();
        // A finished reset starts login, and that same intent is used below to open LoginActivity.
        Intent login = next(a);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity l = open(LoginActivity.class, login);
        type(l, R.id.editphone, "13800000005");
        type(l, R.id.editpass, "newpass1");
        l.findViewById(R.id.button_Enter).performClick();
        assertEquals(MainActivity.class.getName(), next(l).getComponent().getClassName());
    }
}
