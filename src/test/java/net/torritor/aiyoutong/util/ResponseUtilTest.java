/*
 * Checks ResponseUtil.responeMethod: flag "1" returns true; any other flag returns false and
 * toasts the server's msg, or request_fail when msg is absent.
 */
package net.torritor.aiyoutong.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.torritor.aiyoutong.R;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilTest {

    @Test
    public void flagOneIsSuccessAndAFailureShowsTheServersMessageOrRequestFail() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ResponseUtil.responeMethod(app, "{\"flag\":\"1\",\"result\":[]}"));

        assertFalse(ResponseUtil.responeMethod(app, "{\"flag\":\"0\",\"msg\":\"密码错误\"}"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        // Without msg, the toast falls back to the app's request_fail string.
        assertFalse(ResponseUtil.responeMethod(app, "{\"flag\":\"0\"}"));
        assertEquals(app.getString(R.string.request_fail), ShadowToast.getTextOfLatestToast());
    }
}
