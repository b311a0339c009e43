/*
 * Shows a school's history messages as a list of years and, for the selected year, an expandable
 * list grouped by month. Start-up reads the school id and fetches the year list. mHandler then
 * binds the years and requests the first year's messages. Clicking a year re-marks the selection
 * and requests that year. Network callbacks only fill mListData, groupList and childList and post
 * a what code to mHandler, which builds the adapters. Child clicks read childList by the group and
 * child positions the expandable list reports.
 */
package net.torritor.aiyoutong.activity.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.HistoryAdapter;
import net.torritor.aiyoutong.adapter.HistoryYearAdapter;
import net.torritor.aiyoutong.info.HistoryBean;
import net.torritor.aiyoutong.info.YearInfo;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
    private ListView mListView;
    private ExpandableListView mExpandListview;
    /**
     * Year entries shown in mListView. Each has a sign: the first year gets "1" on load and the
     * rest "0", and the click handler resets every sign to "0" before calling changeSign on the
     * clicked one.
     */
    private List<YearInfo> mListData = new ArrayList<>();
    private HistoryYearAdapter mAdapter;
    private HistoryAdapter mHistoryAdapter;
    private List<Integer> groupList;   // 按月分组信息的集合
    private List<List<HistoryBean>> childList;// 要显示的相同月份的信息的集合
    private String schoolId;

    /**
     * What codes for mHandler: the first marks the year list as loaded, the second marks one
     * year's messages as parsed and grouped.
     */
    private final int REQUST_YEAR_SUCCESS = 74565;
    private final int REQUST_YEAR_MSG_SUCCESS = 74566;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_layout);
        mExpandListview = (ExpandableListView) findViewById(R.id.history_listview);
        mListView = (ListView) findViewById(R.id.history_year);
        findViewById(R.id.history_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        // School id saved under the "schoolId" preference; it is an empty string if none was
        // saved, and it is sent as is.
        schoolId = getSharedPreferences("schoolId",MODE_PRIVATE).getString("schoolId","");
        // Type "0" asks only for the year list; the request for a specific year follows from
        // mHandler once the years are bound.
        requestMethod("0", "");

        // 子项点击监听,点击跳转到详情页面
        mExpandListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 点击子项根据组.子项位置活动点击的子项
                Log.d("HistoryActivity", "groupPosition = " + groupPosition + "  childPosition = " + childPosition);
                Intent intent = new Intent();
                // childList is indexed by the adapter's group and child positions, so it must be
                // the same list passed to the current HistoryAdapter. The entry's content text
                // goes to HistoryDetailActivity as the "content" extra.
                intent.putExtra("content", childList.get(groupPosition).get(childPosition).getContent());
                intent.setClass(HistoryActivity.this, HistoryDetailActivity.class);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击时将所有的时间项设置未点击状态，点击的项设置为点击状态
                Toast.makeText(HistoryActivity.this, "position = " + position, Toast.LENGTH_SHORT).show();
                // Clear every sign first so only the clicked year stays marked after changeSign.
                for (int i = 0; i < mListData.size(); i++) {
                    mListData.get(i).setSign("0");
                }
                mListData.get(position).changeSign();
                // 请求点击的年份的数据刷新数据列表
                requestMethod("1", mListData.get(position).getYear());
                // Redraws the year list at once with the new signs; the month list refreshes
                // later, when the request's handler message arrives.
                mAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Posts one request with the school id: type "1" fetches one year's messages, any other type
     * fetches the year list. Results are stored in fields and announced to mHandler. Nothing is
     * posted when ResponseUtil.responeMethod returns false, and a network error only shows a
     * toast.
     */
    private void requestMethod(final String type, String year) {
        Map<String, String> params = new HashMap<>();
        params.put("id", schoolId);

        String url;
        // Year query: startDate carries the chosen year, with page 0 and size 10000 so one page
        // holds the whole year.
        if (TextUtils.equals(type, "1")) {
            params.put("tid", schoolId);
            params.put("startDate", year);
            params.put("page_num","0");
            params.put("page_size","10000");
            url = "http://api.example/lovebaby1.0/apphistories/gethistories.jhtml";
        } else {
            url = "http://api.example/lovebaby1.0/apphistories/gethistoriesYears.jhtml";
        }

        // 获取历史年份列表或指定年份的历史消息
        OkHttpUtils.post().url(url)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(HistoryActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                boolean flag = ResponseUtil.responeMethod(HistoryActivity.this, response);
                if (flag) {
                    if (TextUtils.equals(type, "1")) {
                        // 先分类 将响应信息按照不同的月份分成不同的集合
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("result");
                            Type historyListType = new TypeToken<ArrayList<HistoryBean>>() {
                            }.getType();

                            List<HistoryBean> historyList = new Gson().fromJson(array.toString(), historyListType);

                            // Both groupings walk the same list in server order, so messages are
                            // grouped only where equal months are adjacent.
                            groupList = SelectMonth(historyList);  // 按月分组信息的集合
                            childList = sameMonthHistoryInfo(historyList);  // 要显示的相同月份的信息的集合

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Sent even when parsing threw; in that case the adapter is rebuilt from
                        // whatever groupList and childList held before.
                        Message msg = new Message();
                        msg.what = REQUST_YEAR_MSG_SUCCESS;
                        mHandler.sendMessage(msg);

                    } else {
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("result");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.get(i);
                                // The first year returned starts as the selected one, matching the
                                // request mHandler makes for index 0.
                                YearInfo mData = new YearInfo(i == 0 ? "1" : "0", obj.getString("year"));
                                // Appends to mListData without clearing; the year list is fetched
                                // once, from initData.
                                mListData.add(mData);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg = new Message();
                        msg.what = REQUST_YEAR_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }


    /**
     * Created on the thread that constructs the activity, so handleMessage runs there and can
     * touch the views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUST_YEAR_SUCCESS:
                    if (mListData!=null){
                        // Builds a new year adapter, then requests the first year's messages; an
                        // empty year list leaves the month list unset.
                        mAdapter = new HistoryYearAdapter(HistoryActivity.this, mListData);
                        mListView.setAdapter(mAdapter);
                        if (mListData.size()>0){
                            requestMethod("1",mListData.get(0).getYear());
                        }
                    }
                    break;
                case REQUST_YEAR_MSG_SUCCESS:
                    // A fresh HistoryAdapter replaces the old one, using the latest groupList and
                    // childList.
                    mHistoryAdapter = new HistoryAdapter(HistoryActivity.this, groupList, childList);
                    mExpandListview.setAdapter(mHistoryAdapter);
                    mHistoryAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*
    * 对历史消息分类
    *  按照传入的历史消息集合 按月分组信息的集合groupList
    * */
    private List<Integer> SelectMonth(List<HistoryBean> list) {
        // Returns one running number per month boundary: 1 for the first group, then one more each
        // time a message's month differs from the next one's. Example: months 03, 03, 04, 05 give
        // [1, 2, 3].
        List<Integer> mCount = new ArrayList<>();   // 按月分组信息的集合
        if (list.size() == 1) {
            mCount.add(1);
        } else {
            int count = 1;
            mCount.add(1);
            for (int i = 0; i < list.size(); i++) {
                // The i + 1 bound stops the comparison at the last element.
                if (i + 1 < list.size() && !list.get(i).getMonth().equals(list.get(i + 1).getMonth())) {
                    count++;
                    mCount.add(count);
                }
            }
        }
        return mCount;
    }

    /*
    *   按照日期中月份信息获取要显示的相同月份的信息的集合childList
    * */
    private List<List<HistoryBean>> sameMonthHistoryInfo(List<HistoryBean> list) {
        // 要显示的相同月份的信息的集合
        List<List<HistoryBean>> mList = new ArrayList<>();
        List<HistoryBean> HistoryList;
        // month holds the previous message's month; the first message is compared against its "00"
        // start value.
        String month = "00";
        // A message joins the last group when its month equals the previous message's, otherwise
        // it opens a new group. Example: months 03, 03, 04, 03 give [[a, b], [c], [d]].
        for (int j = 0; j < list.size(); j++) {
            Log.d("----------------", "sameMonthHistoryInfo: m" + list.get(j).getMonth());
            if (list.get(j).getMonth().equals(month)) {
                mList.get(mList.size() - 1).add(list.get(j));
            } else {
                HistoryList = new ArrayList<>();
                HistoryList.add(list.get(j));
                mList.add(HistoryList);
            }
            month = list.get(j).getMonth();
        }
        // Logging only; the grouping is finished above.
        for (int i = 0; i < mList.size(); i++) {
            Log.d("----------------", "sameMonthHistoryInfo:Lsize " + mList.size());
            Log.d("----------------", "sameMonthHistoryInfo:size " + mList.get(i).size());
            for (int j = 0; j < mList.get(i).size(); j++) {
                Log.d("----------------", "sameMonthHistoryInfo: " + mList.get(i).get(j).getMonth());
            }

        }
        return mList;
    }
}
