/*
 * Robolectric tests of the class circle feed, its detail page and the publish screen, run against
 * ServerRule's backend and store. Before each test the static photo selection in Bimp.selectString
 * is cleared, seed user 5 is set on the application, and the feed opens and waits until the newest
 * seed post is laid out. The helpers find a feed row by its content text among the RecyclerView's
 * laid-out children, and read comment lines and praise names from that row, so a post has to be on
 * screen to be found. Tests move from the feed to the detail or publish screen through recorded
 * intents, send results back with receiveResult, and check both the views and the rows the backend
 * wrote.
 */
package net.torritor.aiyoutong.activity.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.util.Bimp;

/**
 * The 1400dp-tall screen lets the RecyclerView lay out many rows at once, which row depends on
 * because it searches only laid-out children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ClassCircleTest {

    @Rule
    public ServerRule server = new ServerRule();

    private Store store;
    private HomeCircleActivity home;
    private RecyclerView list;

    @Before
    public void logInTheParentAndOpenTheFeed() {
        // Bimp.selectString is static and shared by the activities, so photos picked in one test
        // would otherwise carry into the next.
        Bimp.selectString.clear();
        store = server.backend.store();
        ((LoveBabyApp) RuntimeEnvironment.getApplication())
                .setUserBean(new Gson().fromJson(store.find("users", "id", "5"), UserBean.class));
        home = Robolectric.buildActivity(HomeCircleActivity.class).setup().get();
        list = home.findViewById(R.id.class_circle_recyclerview);
        // The first page's reply has been bound once the newest seed post is laid out.
        ServerRule.waitFor(() -> row(POST_1012) != null);
    }

    static final String POST_1012 = "小一班的图画作品展，大家来看看吧。";
    static final String POST_1001 = "新学期开学啦，欢迎小朋友们回到幼儿园！";
    static final String POST_1011 = "春季亲子运动会报名开始了！";

    /** The feed row showing this content, or null. */
    View row(String content) {
        // Only children that are laid out are searched, so a post that is scrolled off or not yet
        // loaded gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (content.equals(text(v, R.id.item_class_main_publish_content))) return v;
        }
        return null;
    }

    /** Scrolls to the end until the oldest post shows. */
    void loadAll() {
        // Each poll scrolls to the last adapter item, which lets the feed ask for its next page.
        // Polling goes on until the oldest post is bound.
        ServerRule.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(POST_1001) != null;
        });
    }

    static String text(View parent, int id) {
        TextView t = parent.findViewById(id);
        // A null result for a missing id lets lines combine ids that only some row layouts
        // contain.
        return t == null ? null : t.getText().toString();
    }

    /** The comment and reply lines a row or the detail page lists: the texts of the views with these ids. */
    static List<String> lines(ListView lv, int... ids) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A hidden list or one with no adapter gives an empty result. Each line joins the texts of
        // the ids found in that row, for example name and content.
        for (int i = 0; a != null && lv.getVisibility() == View.VISIBLE && i < a.getCount(); i++) {
            View v = a.getView(i, null, lv);
            StringBuilder line = new StringBuilder();
            for (int id : ids) {
                if (text(v, id) != null) line.append(text(v, id));
            }
            out.add(line.toString());
        }
        return out;
    }

    List<String> feedLines(String content) {
        return lines(row(content).findViewById(R.id.class_circle_main_comment_listview),
                R.id.class_circle_reply_people_name, R.id.class_circle_reply_people_content);
    }

    String praise(String content) {
        View linear = row(content).findViewById(R.id.class_circle_praise_people_linear);
        // A hidden praise area counts as "".
        return linear.getVisibility() == View.VISIBLE ? text(linear, R.id.class_circle_praise_people_list) : "";
    }

    @Test
    public void feedShowsOwnHeaderAndPostsLoadsMoreAndRefreshes() {
        // The user's own header is found inside the list, among its header rows.
        assertEquals("张伟", text(list, R.id.class_circle_head_name));
        View first = row(POST_1012);
        assertEquals("陈静", text(first, R.id.item_class_main_publish_name));
        assertEquals("(老师)", text(first, R.id.item_class_main_publish_identify));
        assertEquals("2016-03-12", text(first, R.id.item_class_main_publish_time));
        assertEquals("张伟、李秀兰 觉得很赞", praise(POST_1012));
        // Comments read "name:text" and replies read "name回复name:text", in the order the row lists
        // them.
        assertEquals(List.of("张伟:画得真好！", "陈静回复张伟:谢谢张小宝爸爸的鼓励。", "张伟回复陈静:老师辛苦了。", "李秀兰:孩子们很有想象力。"),
                feedLines(POST_1012));
        // The first post has 3 pictures in its grid.
        assertEquals(3, ((GridView) first.findViewById(R.id.item_class_main_gridView)).getAdapter().getCount());

        // the first page holds ten posts; the end of the list brings the last two
        assertNull(row(POST_1001));
        loadAll();

        // a pull at the top reloads the first page, now with a post added meanwhile
        store.insert("circle_posts", JsonParser.parseString(
                "{\"mid\":\"3\",\"content\":\"明天放假一天。\",\"publishDate\":\"2016-03-13 08:00:00\"}").getAsJsonObject());
        list.scrollToPosition(0);
        ServerRule.waitFor(() -> row(POST_1012) != null);
        // Dragging from y=100 to y=700 at the top of the list is a 600 px pull down.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 700, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 700, 0));
        ServerRule.waitFor(() -> row("明天放假一天。") != null && "(园务)".equals(text(row("明天放假一天。"), R.id.item_class_main_publish_identify)));
    }

    @Test
    public void praiseOnTheSecondPostChangesThatPostAndUnpraiseRemovesTheName() {
        // The user's name is added after the existing name on post 1011, leaving post 1012's names
        // unchanged, and the store then holds 2 praise rows for 1011.
        row(POST_1011).findViewById(R.id.item_class_main_praise).performClick();
        ServerRule.waitFor(() -> praise(POST_1011).equals("王芳、张伟 觉得很赞"));
        assertEquals("张伟、李秀兰 觉得很赞", praise(POST_1012));
        assertEquals(2, store.filter("circle_praise", "tid", "1011").size());

        // The user already praises post 1012, so this click removes his name and leaves 1 praise
        // row.
        row(POST_1012).findViewById(R.id.item_class_main_praise).performClick();
        ServerRule.waitFor(() -> praise(POST_1012).equals("李秀兰 觉得很赞"));
        assertEquals("王芳、张伟 觉得很赞", praise(POST_1011));
        assertEquals(1, store.filter("circle_praise", "tid", "1012").size());
    }

    @Test
    public void loadMoreAfterAFailedFirstPageLeavesTheFeedEmpty() {
        // Every feed request fails, including the first page.
        server.backend.on("friendsCircle/getFriendsCircle.jhtml", r -> Backend.fail("网络错误"));
        HomeCircleActivity failed = Robolectric.buildActivity(HomeCircleActivity.class).setup().get();
        RecyclerView rv = failed.findViewById(R.id.class_circle_recyclerview);
        ServerRule.waitFor(() -> failed.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
        // Scrolling and 2 s of idling give any load-more the chance to run. The count must stay at
        // 3.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, rv.getAdapter().getItemCount()); // the two headers and the footer
    }

    /** Types into the feed's comment bar and sends. */
    void send(String content) {
        // The bar has to be visible already, so the click before send must have opened it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.class_circle_comment_view).getVisibility());
        ((TextView) home.findViewById(R.id.class_circle_edit)).setText(content);
        home.findViewById(R.id.class_circle_submit).performClick();
    }

    @Test
    public void commentFromTheFeedAndReplyToACommentLine() {
        row(POST_1011).findViewById(R.id.item_class_main_edit).performClick();
        send("我们报名！");
        ServerRule.waitFor(() -> feedLines(POST_1011).equals(List.of("张伟:我们报名！")));
        assertEquals("我们报名！", Store.str(store.filter("circle_comments", "tid", "1011").get(0), "content"));

        // the 4th line of the first post is 李秀兰's comment: the reply goes under it
        ListView lv = row(POST_1012).findViewById(R.id.class_circle_main_comment_listview);
        // Line view 3 is passed with position 3. The edit box's hint then names the author of that
        // comment.
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
        assertEquals("回复李秀兰:", ((TextView) home.findViewById(R.id.class_circle_edit)).getHint().toString());
        send("是的");
        // The new reply is appended after the four seed lines, at index 4.
        ServerRule.waitFor(() -> feedLines(POST_1012).size() == 5);
        assertEquals("张伟回复李秀兰:是的", feedLines(POST_1012).get(4));
    }

    @Test
    public void aReplyInTheSecondThreadNamesThatThreadsCommenterAndTheBarKeepsFocus() {
        List<String> names = new ArrayList<>();
        // The handler records the username that is sent and fails, so the test checks only the
        // request.
        server.backend.on("friendsCircle/addReply.jhtml", r -> {
            names.add(r.param("username"));
            return Backend.fail("回复失败");
        });
        // The click on the parent view comes before the line click, and the edit box must still be
        // focused after that line click.
        home.findViewById(R.id.class_circle_parent).performClick();
        ListView lv = row(POST_1012).findViewById(R.id.class_circle_main_comment_listview);
        lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 3);
        assertTrue(home.findViewById(R.id.class_circle_edit).isFocused());
        send("是的");
        ServerRule.waitFor(() -> names.size() == 1);
        // The name sent is the author of the tapped comment, not the author of the post.
        assertEquals("李秀兰", names.get(0));
    }

    @Test
    public void detailAfterAFailedLoadTakesPraiseAndCommentAndRedrawsThePraiseNames() {
        // Only the content request of the detail page fails. Praise and comment still have to go
        // through, and the post text must show afterwards.
        server.backend.on("friendsCircle/getSpeechContent.jhtml", r -> Backend.fail("网络错误"));
        ClassCircleDetailActivity detail = Robolectric.buildActivity(ClassCircleDetailActivity.class,
                new Intent().putExtra("id", "1012").putExtra("position", 2)).setup().get();
        View page = detail.getWindow().getDecorView();
        ServerRule.waitFor(() -> detail.getString(R.string.request_fail).equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.item_class_detail_main_praise).performClick();
        ((TextView) page.findViewById(R.id.item_class_detail_main_edit)).setText("真棒");
        page.findViewById(R.id.class_circle_detail_send).performClick();
        ServerRule.waitFor(() -> POST_1012.equals(text(page, R.id.item_class_main_detail_publish_content)));
        // Post 1012 had two top-level comments in the seed, so the new one is the third row.
        assertEquals("真棒", Store.str(store.filter("circle_comments", "tid", "1012").get(2), "content"));

        // The second praise click takes the user's name off, leaving one name.
        page.findViewById(R.id.item_class_detail_main_praise).performClick();
        ServerRule.waitFor(() -> "李秀兰 觉得很赞".equals(text(page, R.id.class_circle_detail_praise_people_list)));
    }

    @Test
    public void detailShowsThePostTakesPraiseCommentAndReplyAndTheFeedReloadsItsRow() {
        row(POST_1012).performClick();
        // The feed starts the detail page for a result, with the post id as "id".
        Intent opened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("1012", opened.getStringExtra("id"));
        ClassCircleDetailActivity detail = Robolectric.buildActivity(ClassCircleDetailActivity.class, opened).setup().get();
        ServerRule.waitFor(() -> POST_1012.equals(text(detail.getWindow().getDecorView(), R.id.item_class_main_detail_publish_content)));
        View page = detail.getWindow().getDecorView();
        assertEquals("(老师)", text(page, R.id.item_class_main_detail_publish_identify));
        assertEquals("张伟、李秀兰 觉得很赞", text(page, R.id.class_circle_detail_praise_people_list));
        ListView comments = page.findViewById(R.id.class_circle_detail_main_comment_listview);
        assertEquals(List.of("张伟画得真好！", "陈静回复张伟:谢谢张小宝爸爸的鼓励。", "张伟回复陈静:老师辛苦了。", "李秀兰孩子们很有想象力。"),
                lines(comments, R.id.circle_detail_comment_one_name, R.id.circle_detail_comment_one_content,
                        R.id.class_circle_detail_reply_people_name, R.id.class_circle_detail_reply_people_content));
        assertEquals(3, ((GridView) page.findViewById(R.id.item_class_detail_main_gridView)).getAdapter().getCount());

        page.findViewById(R.id.item_class_detail_main_praise).performClick();
        // The user already praised this post, so the click leaves one praise row in the store.
        ServerRule.waitFor(() -> store.filter("circle_praise", "tid", "1012").size() == 1);

        page.findViewById(R.id.item_class_detail_main_comment).performClick();
        ((TextView) page.findViewById(R.id.item_class_detail_main_edit)).setText("真棒");
        page.findViewById(R.id.class_circle_detail_send).performClick();
        // The detail list goes from 4 lines to 5 after the comment, and to 6 after the reply
        // below.
        ServerRule.waitFor(() -> comments.getAdapter().getCount() == 5);

        comments.getAdapter().getView(3, null, comments).findViewById(R.id.reply).performClick();
        ((TextView) page.findViewById(R.id.item_class_detail_main_edit)).setText("谢谢园长");
        page.findViewById(R.id.class_circle_detail_send).performClick();
        ServerRule.waitFor(() -> comments.getAdapter().getCount() == 6);
        JsonObject reply = store.filter("circle_replies", "tid", "1102").get(0);
        assertEquals("2", Store.str(reply, "toid"));

        // Back hands the row's position to the feed, which reloads that row
        page.findViewById(R.id.class_circle_detail_back).performClick();
        // Back finishes with code 1365 and a result intent. Handing both to the feed makes it
        // reload that row, which then shows 6 lines and one praise name.
        assertEquals(1365, shadowOf(detail).getResultCode());
        shadowOf(home).receiveResult(opened, 1365, shadowOf(detail).getResultIntent());
        ServerRule.waitFor(() -> feedLines(POST_1012).size() == 6);
        assertEquals("李秀兰 觉得很赞", praise(POST_1012));
    }

    /** The newest post's row in the server's table. */
    JsonObject newest() {
        // The last row of circle_posts is taken to be the one inserted most recently.
        List<JsonObject> posts = store.rows("circle_posts");
        return posts.get(posts.size() - 1);
    }

    @Test
    public void publishWithAPickedPhotoShowsFirstInTheFeedWithItsPictureServed() throws Exception {
        // A copy of the stub PNG in the shared Pictures directory gives the picker exactly one
        // photo to list.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "garden.png");
        pic.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/backend/images/green_circle.png"), pic.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The feed first loads every page, so the count of 13 below shows that the reload after
        // publishing went back to the first page.
        loadAll();
        home.findViewById(R.id.class_circle_publish).performClick();
        Intent start = shadowOf(home).getNextStartedActivityForResult().intent;
        ClassCirclePublishActivity publish = Robolectric.buildActivity(ClassCirclePublishActivity.class, start).setup().get();

        // the add cell opens the popup; its album entry opens the picker
        GridView grid = publish.findViewById(R.id.class_circle_noScrollgridview);
        // With no photos picked, position 0 is the add cell.
        grid.performItemClick(null, 0, 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The permission is granted before the picker is built, so the picker can list the photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, pick).setup().get();
        GridView photos = picker.findViewById(R.id.select_photo_grid);
        ServerRule.waitFor(() -> photos.getAdapter().getCount() == 1);
        photos.performItemClick(null, 0, 0);
        picker.findViewById(R.id.select_photo_finish).performClick();
        // The picker's result code goes back to the publish screen. Its grid then holds the photo
        // plus the add cell.
        shadowOf(publish).receiveResult(pick, shadowOf(picker).getResultCode(), null);
        assertEquals(2, grid.getAdapter().getCount());

        ((TextView) publish.findViewById(R.id.class_circle_publish_content)).setText("今天的画");
        publish.findViewById(R.id.class_circle_edit_publish).performClick();
        ServerRule.waitFor(publish::isFinishing);
        assertEquals(1638, shadowOf(publish).getResultCode());
        assertEquals("今天的画", Store.str(newest(), "content"));
        // The picture URL from the store is fetched and compared byte for byte with the local
        // file, so the upload is stored and served unchanged.
        String url = Store.str(store.filter("circle_pics", "tid", Store.str(newest(), "id")).get(0), "ftpimage");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(pic.toPath()), in.readAllBytes());
        }

        shadowOf(home).receiveResult(start, 1638, shadowOf(publish).getResultIntent());
        // 13 items are the first page's ten posts plus two headers and a footer.
        ServerRule.waitFor(() -> list.getAdapter().getItemCount() == 13); // the first page again, with its headers and footer
        list.scrollToPosition(0);
        ServerRule.waitFor(() -> row("今天的画") != null);
        // The published post must sit above the newest seed post.
        assertTrue(row("今天的画").getTop() < row(POST_1012).getTop());
        assertEquals(1, ((GridView) row("今天的画").findViewById(R.id.item_class_main_gridView)).getAdapter().getCount());
        // Paging must still reach the oldest post after the reload.
        loadAll();
    }

    @Test
    public void publishNeedsTextSendsTextAloneAndTakesOnlyASucceededCameraShot() throws Exception {
        ActivityController<ClassCirclePublishActivity> first = Robolectric.buildActivity(ClassCirclePublishActivity.class).setup();
        ClassCirclePublishActivity publish = first.get();
        // With empty content only the toast appears and nothing is sent.
        publish.findViewById(R.id.class_circle_edit_publish).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());

        // no photos: the text goes alone (a form post)
        ((TextView) publish.findViewById(R.id.class_circle_publish_content)).setText("只有文字");
        publish.findViewById(R.id.class_circle_edit_publish).performClick();
        ServerRule.waitFor(publish::isFinishing);
        assertEquals(1638, shadowOf(publish).getResultCode());
        assertEquals("只有文字", Store.str(newest(), "content"));
        assertEquals(0, store.filter("circle_pics", "tid", Store.str(newest(), "id")).size());
        // The first screen is destroyed before a second publish screen is built.
        first.destroy();

        publish = Robolectric.buildActivity(ClassCirclePublishActivity.class).setup().get();
        GridView grid = publish.findViewById(R.id.class_circle_noScrollgridview);
        grid.performItemClick(null, 0, 0);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.item_popupwindows_cancel).performClick();
        // Cancel has to close the popup.
        assertFalse(pop.isShowing());

        // a cancelled shot adds nothing; a taken one adds its file. As on a device (target SDK 24+), a file://
        // uri leaving the app is fatal: the intent must still pass
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        Uri output = null;
        // The cancelled shot comes first and must leave Bimp.selectString empty. The accepted shot
        // then adds the path of its output uri.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            grid.performItemClick(null, 0, 0);
            pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
            Intent shot = shadowOf(publish).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
            Intent.class.getMethod("prepareToLeaveProcess", boolean.class).invoke(shot, true);
            output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(publish).receiveResult(shot, result, null);
            assertEquals(result == Activity.RESULT_OK ? List.of(output.getPath()) : List.of(), Bimp.selectString);
        }
        // The grid holds the one accepted photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());
    }
}
