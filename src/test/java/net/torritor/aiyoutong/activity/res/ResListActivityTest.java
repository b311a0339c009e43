/*
 * Tests the resource list screen against ServerRule's server: loading a category, loading more by
 * scrolling to the list's end, opening a resource's web page, and a load-more after the first page
 * was refused. shown reads titles only from laid-out rows, so each step scrolls and then polls
 * with ServerRule.waitFor until layout and network results have arrived.
 */
package net.torritor.aiyoutong.activity.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ResListActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /** The titles of the resource rows the list shows now. */
    private static List<String> shown(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_res_title);
            // Rows without a title view are skipped, so the result can have fewer entries than
            // getChildCount.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void listsACategoryLoadsMoreAndOpensAResourcesPage() throws Exception {
        // The "id" extra picks the category; category 1 is titled 早教.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ResListActivity.class).putExtra("id", "1");
        ResListActivity activity = Robolectric.buildActivity(ResListActivity.class, start).setup().get();
        XRecyclerView list = activity.findViewById(R.id.res_list_recycler);
        assertEquals("早教", ((TextView) activity.findViewById(R.id.res_list_title)).getText().toString());
        ServerRule.waitFor(() -> shown(list).contains("认识颜色"));

        // the first page holds 10 of the 12 resources; scrolling to its end loads the rest
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ServerRule.waitFor(() -> {
            // Scrolling again on every poll follows the growing item count, so each newly appended
            // page's end stays on screen until 整理玩具 shows.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return shown(list).contains("整理玩具");
        });

        // a tap on the first row opens that resource's page
        list.scrollToPosition(0);
        ServerRule.waitFor(() -> shown(list).contains("认识颜色"));
        View first = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.item_res_title);
            if (title != null && title.getText().toString().equals("认识颜色")) {
                first = row;
            }
        }
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The row hands its page URL to the detail screen in the "content" extra; here it is the
        // page for resource 501.
        String url = opened.getStringExtra("content");
        assertEquals("http://api.example/lovebaby1.0/resource/page.jhtml?id=501", url);

        ResDetailActivity detail = Robolectric.buildActivity(ResDetailActivity.class, opened).setup().get();
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.res_baseweb_webview)).getLastLoadedUrl());
        // the page the web view loads is the resource's own, served by the server
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("认识颜色"));
        }
    }

    @Test
    public void aLoadMoreAfterARefusedFirstPageLoadsNothing() {
        // Every request for this endpoint now answers with a failure carrying 服务器繁忙, which the
        // screen shows as a toast.
        server.backend.on("resource/getResouce.jhtml", r -> Backend.fail("服务器繁忙"));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ResListActivity.class).putExtra("id", "2");
        ResListActivity activity = Robolectric.buildActivity(ResListActivity.class, start).setup().get();
        XRecyclerView list = activity.findViewById(R.id.res_list_recycler);
        ServerRule.waitFor(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));

        // the empty list's end shows: load-more runs with no count from the server yet
        list.scrollToPosition(0);
        // The list has no resources, so anything laid out here is its own row at the end, whose
        // showing starts load-more.
        ServerRule.waitFor(() -> list.getChildCount() > 0);
        ServerRule.waitFor(() -> !activity.isFinishing() && shown(list).isEmpty());
    }
}
