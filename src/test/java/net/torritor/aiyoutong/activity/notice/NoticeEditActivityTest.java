/*
 * Robolectric tests cover publishing a notice through NoticeEditActivity and check what the stub
 * backend stores and what each kind of user then sees. Before each test, head user 2 at school 200
 * is logged in and the static list of picked picture paths is cleared. Pickers (audience chooser,
 * album, camera) are driven by capturing the intent the editor starts and feeding a result back
 * with receiveResult. The manager-opened editor's intent is kept, so the editor's result can be
 * returned to the manager to check that it reloads.
 */
package net.torritor.aiyoutong.activity.notice;

import static net.torritor.aiyoutong.activity.notice.NoticeActivityTest.login;
import static net.torritor.aiyoutong.activity.notice.NoticeActivityTest.shown;
import static net.torritor.aiyoutong.activity.notice.NoticeActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.util.Bimp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NoticeEditActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    @Before
    public void head() {
        // Bimp.selectString is static and outlives a test, so paths picked in one test would
        // otherwise show up in the next one's grid and upload.
        Bimp.selectString.clear();
        login(server, "2", "200");
        ((LoveBabyApp) RuntimeEnvironment.getApplication()).setTid(new ArrayList<>(List.of("200")));
    }

    /**
     * The intent the manager started the editor with; receiveResult on the manager needs the same
     * intent to route the result.
     */
    private Intent publishing;

    /** The publisher as the manager opens it. */
    private NoticeEditActivity open(NoticeManagerActivity manager) {
        // Publishing is started for a result with request code 0x123, checked below.
        manager.findViewById(R.id.notice_manager_publish).performClick();
        ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(0x123, started.requestCode);
        publishing = started.intent;
        return start(NoticeEditActivity.class, started.intent);
    }

    private static void type(Activity a, String title, String content) {
        ((EditText) a.findViewById(R.id.notice_publish_title)).setText(title);
        ((EditText) a.findViewById(R.id.notice_publish_content)).setText(content);
    }

    /** Taps the "add" cell of the photo grid, then a button of the popup. */
    private static void popup(NoticeEditActivity edit, int button) {
        GridView grid = edit.findViewById(R.id.noScrollgridview);
        // The add cell comes after the picked pictures, so its position equals the number of
        // selected paths.
        grid.performItemClick(null, Bimp.selectString.size(), 0);
        // The add cell opens a popup window, whose chosen button is then clicked.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void aNoticeForTeachersShowsInTheManagerAndForItsSchoolsTeachersOnly() throws Exception {
        NoticeManagerActivity manager = start(NoticeManagerActivity.class, new Intent());
        RecyclerView managed = manager.findViewById(R.id.recyclerView_manager_notice);
        // The manager starts with seven notices, so a count of eight after publishing shows
        // exactly one was added.
        ServerRule.waitFor(() -> shown(managed).size() == 7);
        NoticeEditActivity edit = open(manager);
        type(edit, "六一儿童节演出", "6月1日上午举行儿童节文艺演出。");

        edit.findViewById(R.id.notice_edit_identify).performClick();
        // The audience chooser is started for a result; its result is handed back to the editor by
        // hand.
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        ChoiceIdentifyActivity choice = start(ChoiceIdentifyActivity.class, chooser.intent);
        // Choosing all teachers makes the editor show 全体老师 and store to_type "1".
        choice.findViewById(R.id.notice_all_teacher).performClick();
        shadowOf(edit).receiveResult(chooser.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        assertEquals("全体老师", ((TextView) edit.findViewById(R.id.text_send)).getText().toString());

        // a picture from the album: the picker leaves its path in Bimp.selectString
        popup(edit, R.id.item_popupwindows_Photo);
        Intent album = shadowOf(edit).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), album.getComponent().getClassName());
        // A real PNG is copied to a temp file, because the picker only leaves a path and
        // publishing uploads the file behind it.
        File photo = File.createTempFile("photo", ".png");
        Files.copy(Path.of("stubs/backend/images/red_circle.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Bimp.selectString.add(photo.getPath());
        // The result carries no data; the editor takes the picture from Bimp.selectString.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, null);
        // After this click the saved notice has an empty toTopDate, so it is published unpinned.
        edit.findViewById(R.id.notice_publish_top_or_not).performClick();

        edit.findViewById(R.id.notice_edit_publish).performClick();
        ServerRule.waitFor(edit::isFinishing);
        // A successful publish finishes the editor with result code 1638.
        assertEquals(1638, shadowOf(edit).getResultCode());
        JsonObject saved = server.backend.store().find("notices", "title", "六一儿童节演出");
        // The school id comes from the logged-in head's tid list set up before the test.
        assertEquals("200", saved.get("schoolId").getAsString());
        assertEquals("1", saved.get("to_type").getAsString());
        assertEquals("", saved.get("toTopDate").getAsString());
        assertEquals(1, saved.getAsJsonArray("pics").size());

        // Returning the 1638 result to the manager makes it reload, now listing eight notices.
        shadowOf(manager).receiveResult(publishing, 1638, shadowOf(edit).getResultIntent());
        ServerRule.waitFor(() -> shown(managed).contains("六一儿童节演出"));
        assertEquals(8, shown(managed).size());

        login(server, "5", "200");
        NoticeActivity parent = start(NoticeActivity.class, new Intent());
        RecyclerView list = parent.findViewById(R.id.recyclerView_notice_p_t);
        ServerRule.waitFor(() -> shown(list).size() == 10);
        // The parent at school 200 does not get the teachers-only notice.
        assertFalse(shown(list).contains("六一儿童节演出"));
        login(server, "4", "200");
        NoticeActivity teacher = start(NoticeActivity.class, new Intent());
        RecyclerView teachers = teacher.findViewById(R.id.recyclerView_notice_p_t);
        ServerRule.waitFor(() -> shown(teachers).size() == 10);
        // User 4 at the same school gets it, third on the page.
        assertEquals("六一儿童节演出", shown(teachers).get(2));
        login(server, "1", "201");
        NoticeActivity other = start(NoticeActivity.class, new Intent());
        RecyclerView otherList = other.findViewById(R.id.recyclerView_notice_school);
        // User 1 with saved school 201 still sees only that school's notice.
        ServerRule.waitFor(() -> shown(otherList).equals(List.of("第二幼儿园开学通知")));
    }

    @Test
    public void aPublishThatCannotReachTheServerSaysSoAndOneWithoutPicturesCloses() throws Exception {
        // The editor is built directly, without going through the manager.
        NoticeEditActivity edit = start(NoticeEditActivity.class, new Intent());
        type(edit, "停水通知", "明天上午停水。");
        // Requests reach the stub backend through the HTTP proxy system property, so this port
        // makes every request fail until it is set back below.
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        edit.findViewById(R.id.notice_edit_publish).performClick();
        // A failed publish without pictures shows one toast.
        ServerRule.waitFor(() -> ShadowToast.shownToastCount() == 1);
        // With a picture added, the failed request shows a second toast with the same failure
        // message and the form stays open.
        Bimp.selectString.add(File.createTempFile("photo", ".png").getPath());
        edit.findViewById(R.id.notice_edit_publish).performClick();
        ServerRule.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("请求失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        Bimp.selectString.clear();
        // With the picture cleared and the proxy port back on the backend, the same form
        // publishes, stores an empty pics array and closes.
        System.setProperty("http.proxyPort", String.valueOf(server.backend.port()));
        edit.findViewById(R.id.notice_edit_publish).performClick();
        ServerRule.waitFor(edit::isFinishing);
        assertEquals(1638, shadowOf(edit).getResultCode());
        assertEquals(0, server.backend.store().find("notices", "title", "停水通知").getAsJsonArray("pics").size());
    }

    @Test
    public void publisherKeepsItsFormOnRefusalsAndItsPopupAndAudienceOnCancel() {
        NoticeEditActivity edit = start(NoticeEditActivity.class, new Intent());
        // Empty fields are refused before any request is sent, with a fill-in message.
        edit.findViewById(R.id.notice_edit_publish).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        // the server refuses: the form stays with a message
        server.backend.on("appnotice/addnotice.jhtml", r -> Backend.fail("拒绝"));
        type(edit, "标题", "内容");
        // With fields filled, the server's refusal shows the failure toast and leaves the form
        // open.
        edit.findViewById(R.id.notice_edit_publish).performClick();
        ServerRule.waitFor(() -> "请求失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // Cancel closes the popup without starting anything.
        popup(edit, R.id.item_popupwindows_cancel);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // a cancelled shot adds nothing; a taken one adds its file
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        popup(edit, R.id.item_popupwindows_camera);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled shot adds no path; a result of OK adds the capture file's path to
        // Bimp.selectString.
        shadowOf(edit).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals(0, Bimp.selectString.size());
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, Bimp.selectString.size());

        // leaving the audience chooser by its back button keeps the audience
        edit.findViewById(R.id.notice_edit_identify).performClick();
        // Cancelling the chooser leaves the audience at its starting value, 全体人员.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("全体人员", ((TextView) edit.findViewById(R.id.text_send)).getText().toString());
    }
}
