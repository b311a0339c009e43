/*
 * Drives the recipe screens against the per-test server from ServerRule, and checks both what each
 * screen shows and what its actions leave in the backend store. Each test starts an activity with
 * start() and waits with ServerRule.waitFor until asynchronously loaded rows appear. It then taps
 * views and passes started intents and results between activities by hand, since Robolectric only
 * records started activities and does not launch them. The helpers read only laid-out children of
 * adapter views, which is why the tall-screen qualifier is set. Before each test, school id "200"
 * is stored in the "schoolId" preferences.
 */
package net.torritor.aiyoutong.activity.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.util.Bimp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: every row of a list is laid out
public class RecipeTest {

    /**
     * Holds the server whose backend store (server.backend.store()) the assertions read after each
     * action.
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Computed once when the class loads, in ISO yyyy-MM-dd form, which is the form the home
     * screen's date view is asserted to show.
     */
    private static final String TODAY = LocalDate.now().toString();

    /**
     * Runs before every test and so before start() creates any activity; commit writes
     * synchronously, so the first screen already reads "200".
     */
    @Before
    public void logIn() {
        // what the login keeps for a head of school 200
        RuntimeEnvironment.getApplication().getSharedPreferences("schoolId", Context.MODE_PRIVATE)
                .edit().putString("schoolId", "200").commit();
    }

    /**
     * setup() takes the activity through create, start and resume. A null intent becomes an
     * explicit intent for c; tests pass a captured intent instead when the screen needs the
     * previous screen's extras.
     */
    private static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent == null ? new Intent(RuntimeEnvironment.getApplication(), c) : intent).setup().get();
    }

    /** The texts of the views with this id in the rows an adapter view shows. */
    private static List<String> shown(View list, int id) {
        List<String> out = new ArrayList<>();
        // Counts laid-out children, not the adapter's items, so a row scrolled off screen would be
        // missed.
        for (int i = 0; i < ((AdapterView<?>) list).getChildCount(); i++) {
            View v = ((AdapterView<?>) list).getChildAt(i).findViewById(id);
            // A hidden or gone view is skipped, so the result can be shorter than the child count.
            if (v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    /** The day's meals as shown: "午餐:番茄炒蛋,清炒西兰花". */
    private static List<String> meals(Activity home) {
        AdapterView<?> list = home.findViewById(R.id.home_recipe_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The dish names come from the row's nested grid through shown; a meal with no visible
            // dishes yields its type followed by a bare colon, since joining an empty list gives
            // "".
            out.add(((TextView) row.findViewById(R.id.main_recipe_type)).getText() + ":"
                    + String.join(",", shown(row.findViewById(R.id.main_recipe_gridView), R.id.dish_name)));
        }
        return out;
    }

    private static void tapItem(Activity a, int listId, int position) {
        AdapterView<?> list = a.findViewById(listId);
        // position indexes the laid-out children and is also passed as the item id; the row must
        // already be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void showsTheDaysMealsByTypeAndMovesBetweenDays() {
        HomeRecipeActivity home = start(HomeRecipeActivity.class, null);
        // Today's seeded day has four meal rows; waiting on the count lets the async load finish
        // before the full text is compared.
        ServerRule.waitFor(() -> meals(home).size() == 4);
        assertEquals(TODAY, ((TextView) home.findViewById(R.id.home_recipe_date)).getText().toString());
        assertEquals(Arrays.asList("早餐:小米粥,杂粮馒头", "午餐:番茄炒蛋,清炒西兰花,紫菜蛋花汤", "加餐:香蕉,酸奶", "其它:南瓜饼"), meals(home));

        // The previous day holds two meals, so the wait ends only after that day's data has
        // replaced today's.
        home.findViewById(R.id.home_recipe_prev).performClick();
        ServerRule.waitFor(() -> meals(home).size() == 2);
        assertEquals(Arrays.asList("早餐:鸡蛋羹,杂粮馒头", "午餐:红烧小排,肉末豆腐,虾仁蒸蛋"), meals(home));

        home.findViewById(R.id.home_recipe_next).performClick();
        // The first tap returns to today and the second moves to tomorrow, which has no meals; the
        // date check confirms today plus one.
        home.findViewById(R.id.home_recipe_next).performClick();
        ServerRule.waitFor(() -> meals(home).isEmpty());
        assertEquals(LocalDate.now().plusDays(1).toString(), ((TextView) home.findViewById(R.id.home_recipe_date)).getText().toString());
    }

    @Test
    public void mealDetailListsItsDishesAndDeletesIt() {
        HomeRecipeActivity home = start(HomeRecipeActivity.class, null);
        ServerRule.waitFor(() -> meals(home).size() == 4);
        ((AdapterView<?>) home.findViewById(R.id.home_recipe_listview)).getChildAt(1).findViewById(R.id.see_detail_text).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(273, opened.requestCode);

        // Started with the captured intent, so the detail screen receives whatever extras the home
        // screen put in it.
        RecipeMealDetailActivity detail = start(RecipeMealDetailActivity.class, opened.intent);
        assertEquals(Arrays.asList("番茄炒蛋", "清炒西兰花", "紫菜蛋花汤"), shown(detail.findViewById(R.id.meal_detail_listview), R.id.dish_name));
        detail.findViewById(R.id.recipe_meal_delete).performClick();
        // Deletion goes through the server, so finishing is awaited rather than asserted at once;
        // the store then no longer holds meal 1402.
        ServerRule.waitFor(detail::isFinishing);
        assertEquals(273, shadowOf(detail).getResultCode());
        assertNull(server.backend.store().find("meals", "id", "1402"));

        home.findViewById(R.id.home_recipe_prev).performClick(); // the result brings the deleted meal's day back
        ServerRule.waitFor(() -> meals(home).size() == 2);
        // receiveResult finds the request code from the intent the home screen started, then calls
        // its result handler with the detail's code 273 and result intent.
        shadowOf(home).receiveResult(opened.intent, 273, shadowOf(detail).getResultIntent());
        ServerRule.waitFor(() -> meals(home).size() == 3);
        // Although the home screen had moved to yesterday, the result returns it to today, which
        // now lists three meals without lunch.
        assertEquals(TODAY, ((TextView) home.findViewById(R.id.home_recipe_date)).getText().toString());
        assertEquals(Arrays.asList("早餐:小米粥,杂粮馒头", "加餐:香蕉,酸奶", "其它:南瓜饼"), meals(home));
    }

    @Test
    public void addsALunchWithTwoChosenDishesToTheDay() {
        HomeRecipeActivity home = start(HomeRecipeActivity.class, null);
        // Tomorrow starts empty, so the single row awaited at the end can only be the newly added
        // lunch.
        home.findViewById(R.id.home_recipe_next).performClick();
        ServerRule.waitFor(() -> meals(home).isEmpty());
        String tomorrow = LocalDate.now().plusDays(1).toString();
        home.findViewById(R.id.home_recipe_add).performClick();
        Intent toAdd = shadowOf(home).getNextStartedActivity();
        // The add button uses a plain start (no result) and passes the shown date in the "date"
        // extra.
        assertEquals(tomorrow, toAdd.getStringExtra("date"));

        RecipeAddActivity add = start(RecipeAddActivity.class, toAdd);
        add.findViewById(R.id.recipe_add_commit).performClick();
        // Committing before any dish is chosen only shows this toast; the screen stays open.
        assertEquals("还没有选择菜品", ShadowToast.getTextOfLatestToast());
        // meal type: the picker's second choice is lunch
        add.findViewById(R.id.recipe_meal_linearlayout).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) picker.getContentView().findViewWithTag("picker")).setValue(1);
        picker.getContentView().findViewWithTag("confirm").performClick();
        assertEquals("午餐", ((TextView) add.findViewById(R.id.recipe_choose_meal_text)).getText().toString());

        // one suggested dish and one own dish, each chosen in the dish screen and handed back
        int[][] picks = {{R.id.recipe_dish_gridview, 2}, {R.id.my_dish_listview, 1}};
        for (int[] pick : picks) {
            // The last cell of the add grid is the one that opens the dish screen for a result, so
            // its index moves as dishes are added.
            tapItem(add, R.id.recipe_add_gridView, ((AdapterView<?>) add.findViewById(R.id.recipe_add_gridView)).getCount() - 1);
            ShadowActivity.IntentForResult toDish = shadowOf(add).getNextStartedActivityForResult();
            RecipeAddDishActivity dish = start(RecipeAddDishActivity.class, toDish.intent);
            // Waits until the list has more rows than the tapped position, so getChildAt(pick[1])
            // exists; position 2 needs at least three rows.
            ServerRule.waitFor(() -> ((AdapterView<?>) dish.findViewById(pick[0])).getChildCount() > pick[1]);
            tapItem(dish, pick[0], pick[1]);
            assertTrue(dish.isFinishing());
            // Hands the dish screen's own result code and intent back to the add screen, as
            // returning from it would.
            shadowOf(add).receiveResult(toDish.intent, shadowOf(dish).getResultCode(), shadowOf(dish).getResultIntent());
            // Runs work posted to the main thread while the result was handled, so the next round
            // reads the updated grid count.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("番茄炒蛋", "虾仁蒸蛋"), shown(add.findViewById(R.id.recipe_add_gridView), R.id.dish_name));

        add.findViewById(R.id.recipe_add_commit).performClick();
        ServerRule.waitFor(add::isFinishing);
        // The home screen reloads on any result from the add screen, even a canceled one with no
        // data, and keeps the date it was showing.
        shadowOf(home).receiveResult(toAdd, Activity.RESULT_CANCELED, null);
        ServerRule.waitFor(() -> meals(home).size() == 1);
        assertEquals(Arrays.asList("午餐:番茄炒蛋,虾仁蒸蛋"), meals(home));
        assertEquals(tomorrow, ((TextView) home.findViewById(R.id.home_recipe_date)).getText().toString());
    }

    @Test
    public void dishScreenChangesTheSuggestedSetAndDeletesAnOwnDish() {
        RecipeAddDishActivity dish = start(RecipeAddDishActivity.class, null);
        View grid = dish.findViewById(R.id.recipe_dish_gridview);
        View own = dish.findViewById(R.id.my_dish_listview);
        // Both lists load from the server; the wait holds until the suggested grid shows six
        // dishes and the own list three.
        ServerRule.waitFor(() -> shown(grid, R.id.dish_name).size() == 6 && shown(own, R.id.dish_name).size() == 3);
        assertEquals(Arrays.asList("小米粥", "鸡蛋羹", "番茄炒蛋", "清炒西兰花", "红烧小排", "紫菜蛋花汤"), shown(grid, R.id.dish_name));

        dish.findViewById(R.id.change_a_lot).performClick();
        ServerRule.waitFor(() -> shown(grid, R.id.dish_name).get(0).equals("香蕉"));
        // The second set of six ends with the first two dishes of the first set.
        assertEquals(Arrays.asList("香蕉", "酸奶", "南瓜饼", "肉末豆腐", "小米粥", "鸡蛋羹"), shown(grid, R.id.dish_name));

        // long press the first own dish, then "删除"
        AdapterView<?> list = (AdapterView<?>) own;
        // Calls the long-click listener directly so the own list's context menu is prepared for
        // its first row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Menu item id 2 is the delete entry named in the comment above; the first own dish is
        // then removed, and dish 1311 is gone from the store.
        dish.onContextItemSelected(new RoboMenuItem(2));
        ServerRule.waitFor(() -> shown(own, R.id.dish_name).equals(Arrays.asList("虾仁蒸蛋", "水果拼盘")));
        assertNull(server.backend.store().find("dishes", "id", "1311"));
    }

    @Test
    public void addsAnOwnDishWithOnePicture() throws Exception {
        RecipeAddDishActivity dish = start(RecipeAddDishActivity.class, null);
        View own = dish.findViewById(R.id.my_dish_listview);
        ServerRule.waitFor(() -> shown(own, R.id.dish_name).size() == 3);
        dish.findViewById(R.id.add_a_dish).performClick();
        ShadowActivity.IntentForResult toOne = shadowOf(dish).getNextStartedActivityForResult();
        // The dish screen opens the one-dish screen for a result with this request code, and the
        // one-dish screen finishes with the same value as its result code.
        assertEquals(0x811, toOne.requestCode);

        RecipeAddOneDishActivity one = start(RecipeAddOneDishActivity.class, toOne.intent);
        ((EditText) one.findViewById(R.id.recipe_one_dish_name)).setText("玉米排骨汤");
        one.findViewById(R.id.recipe_one_dish_commit).performClick();
        // A name alone is refused: the commit needs both a name and a photo.
        assertEquals("请填写菜名并选择一张照片", ShadowToast.getTextOfLatestToast());

        // the gallery picker, limited to one picture, hands back its path
        one.findViewById(R.id.recipe_one_dish_img).performClick();
        ShadowActivity.IntentForResult toPick = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(SelectPhotoActivity.class.getName(), toPick.intent.getComponent().getClassName());
        // The default 0 makes a missing EXTRA_MAX fail the check, so the picker must be told to
        // allow exactly one picture.
        assertEquals(1, toPick.intent.getIntExtra(SelectPhotoActivity.EXTRA_MAX, 0));
        File photo = File.createTempFile("dish", ".png");
        Files.copy(new File("stubs/backend/images/red_circle.png").toPath(), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The chosen path is put into Bimp.selectString and the result carries no data, so the
        // one-dish screen has to read the picture from Bimp.
        Bimp.selectString.add(photo.getPath());
        shadowOf(one).receiveResult(toPick.intent, Activity.RESULT_OK, null);

        one.findViewById(R.id.recipe_one_dish_commit).performClick();
        ServerRule.waitFor(one::isFinishing);
        assertEquals(0x811, shadowOf(one).getResultCode());
        String url = Store.str(server.backend.store().find("dishes", "name", "玉米排骨汤"), "ftpimage");
        // The saved dish's ftpimage must be an uploaded image URL, which shows the picture was
        // uploaded before the dish was saved.
        assertTrue(url, url.startsWith("http://img.example/lovebaby1.0/upload/up"));

        // Passing the result code back makes the dish screen reload its own list, which then
        // contains the new dish.
        shadowOf(dish).receiveResult(toOne.intent, 0x811, null);
        ServerRule.waitFor(() -> shown(own, R.id.dish_name).contains("玉米排骨汤"));
    }
}
