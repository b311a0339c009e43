/*
 * Checks the school history screen, a year list beside an expandable list of entries grouped by
 * month, loaded for the school id saved in preferences. groups and years flatten what the two
 * lists show into strings, so a test can compare a whole screen state in one assertion. The second
 * test follows an entry to the web page it opens.
 */
package net.torritor.aiyoutong.activity.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    private HistoryActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        // The screen reads the school from preferences, so it is written before the activity is
        // built.
        app.getSharedPreferences("schoolId", Context.MODE_PRIVATE).edit().putString("schoolId", "200").commit();
        return Robolectric.buildActivity(HistoryActivity.class, new Intent(app, HistoryActivity.class)).setup().get();
    }

    /** Each month group as "header: title, title". */
    private static List<String> groups(ExpandableListView list) {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // A null adapter before the reply counts as no groups, so polling this returns an empty
        // list instead of failing.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            // A group view is read as a bare TextView.
            StringBuilder s = new StringBuilder(((TextView) a.getGroupView(g, false, null, list)).getText() + ":");
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                // Even groups read the first title view and odd groups the second. For example,
                // groups 0 and 2 use history_first_content_title and group 1 uses
                // history_second_content_title.
                s.append(c == 0 ? " " : ", ").append(((TextView) a.getChildView(g, c, false, null, list)
                        .findViewById(g % 2 == 0 ? R.id.history_first_content_title : R.id.history_second_content_title)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    /** The year rows laid out on screen, the marked one in brackets. */
    private static List<String> years(ListView list) {
        // Idling the main looper first lets pending layout and activation changes apply before the
        // rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView v = (TextView) list.getChildAt(i);
            out.add(v.isActivated() ? "[" + v.getText() + "]" : v.getText().toString());
        }
        return out;
    }

    @Test
    public void yearsListAndTheChosenYearsEntriesGroupByMonth() {
        HistoryActivity a = open();
        ListView yearList = a.findViewById(R.id.history_year);
        ExpandableListView entries = a.findViewById(R.id.history_listview);
        ServerRule.waitFor(() -> !groups(entries).isEmpty());
        // 2016 is marked at first, and its entries fill three months, with March holding two.
        assertEquals(List.of("[2016]", "2015"), years(yearList));
        assertEquals(List.of("3月: 三八节给妈妈献花, 春季植树", "5月: 劳动节小帮手", "6月: 六一儿童节汇演"), groups(entries));

        // Position 1 is 2015. The click marks it at once, and its entries load afterwards.
        yearList.performItemClick(null, 1, 1);
        assertEquals(List.of("2016", "[2015]"), years(yearList));
        // Waits on the group count, since 2016's three groups stay shown until the reply comes.
        ServerRule.waitFor(() -> groups(entries).size() == 2);
        assertEquals(List.of("9月: 阳光幼儿园开学典礼", "12月: 圣诞联欢会"), groups(entries));
    }

    @Test
    public void anEntryOpensItsPage() {
        HistoryActivity a = open();
        ExpandableListView entries = a.findViewById(R.id.history_listview);
        ServerRule.waitFor(() -> !groups(entries).isEmpty());
        // Group 1 is expanded so its first child has a flat position. The click on that position
        // goes through the list's child click handling.
        entries.expandGroup(1);
        int flat = entries.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        entries.performItemClick(null, flat, 0);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        String url = detail.getStringExtra("content");
        // The detail screen gets a page URL built from the entry's id.
        assertEquals("http://api.example/lovebaby1.0/apphistories/page.jhtml?id=803", url);
        HistoryDetailActivity d = Robolectric.buildActivity(HistoryDetailActivity.class, detail).setup().get();
        // The web view loads exactly that URL.
        assertEquals(url, shadowOf((WebView) d.findViewById(R.id.res_baseweb_webview)).getLastLoadedUrl());
    }
}
