/*
 * Screen that searches contacts as the user types and opens a private RongIM chat with a chosen
 * match. onCreate reads the signed-in user from the application object and picks the search scope
 * tid, then setView attaches a text watcher that posts each non-empty query with tid, user id and
 * type to the server. The response callback refills the shared mList, which MyAdapter renders as
 * avatar, name and role rows, and sends SUCCESS_MATCH to MyHandler to switch between the list and
 * the no-data layout. Item clicks read mList by position, so the list and the adapter must stay in
 * step.
 */
package net.torritor.aiyoutong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity {

    private ListView mListView;
    private TextView mCancel;
    private EditText mSearch;
    private RelativeLayout layout;
    private String from;
    /**
     * Latest text in the search box; each reply is checked against it so that replies to older
     * queries are dropped.
     */
    private String content;
    //用户ID，用户类别，搜索条件（来自哪个幼儿园）
    private String userId, userType, tid;
    /**
     * Shared result list read by MyAdapter, the item click handler and MyHandler; the search
     * callback clears and refills it.
     */
    private List<UserBean> mList;
    private MyAdapter mAdapter;
    /**
     * Loading dialog shown when a request starts and cancelled in both onError and onResponse.
     */
    private Dialog dg;
    private TextWatcher mTextWatcher;
    /**
     * Message code that makes MyHandler choose between the result list and the empty layout.
     */
    private final int SUCCESS_MATCH = 0x123;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so handleMessage may touch views.
     */
    private MyHandler myHandler = new MyHandler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        dg = FullSreenTool.createFrameLoadingDialog(this);
        from = getIntent().getStringExtra("from");
        UserBean bean = ((LoveBabyApp) getApplication()).getUserBean();
        List<String> danwei = ((LoveBabyApp) getApplication()).getTid();
        userId = bean.getId();
        userType = bean.getType();
        // Type "1" users search within their first unit; if that list is empty, tid stays null and
        // afterTextChanged never sends a request.
        if (TextUtils.equals(userType, "1")) {//类别1取第一个所属单位
            if (danwei.size() > 0) {
                tid = danwei.get(0);
            }
        } else { //其他类别取保存的幼儿园
            // Other types use the saved school id; the empty default also blocks searching, since
            // afterTextChanged needs a non-empty tid.
            tid = getSharedPreferences("schoolId", Context.MODE_PRIVATE).getString("schoolId", "");
        }
        setView();
    }

    private void setView() {
        mListView = (ListView) findViewById(R.id.search_listView);
        mCancel = (TextView) findViewById(R.id.search_cancel_activity);
        mSearch = (EditText) findViewById(R.id.search_edit_activity);
        layout= (RelativeLayout) findViewById(R.id.all_no_data_layout);
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole box, not the edited part, so every keystroke sends the full
                // query: typing "Li" sends "L" and then "Li".
                content = mSearch.getText().toString();
                // Clearing the box sends no request, so the previous results stay on screen.
                if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(tid)){
                    searchMethod();
                }
            }
        };
        mSearch.addTextChangedListener(mTextWatcher);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mList must exist before the adapter is attached, because getCount reads its size.
        mList = new ArrayList<>();
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no RongIM instance the click does nothing; otherwise the chat opens with
                // the contact's id and a title built from their real name.
                if (null != RongIM.getInstance())
                    //进入聊天界面
                    RongIM.getInstance().startPrivateChat(SearchActivity.this, mList.get(position).getId(), "与" + mList.get(position).getRealName() + "聊天中");
            }
        });
    }

    //查询联系人或者其他内容
    private void searchMethod() {
        dg.show();
        // The callback keeps this map, and its name entry tells which query a reply belongs to.
        Map<String, String> map = new HashMap<>();
        map.put("tid", tid);
        map.put("name", content);
        map.put("uid", userId);
        map.put("type", userType);
        OkHttpUtils
                .post()
                .url("http://server.example/lovebaby1.0/chart/searchFriends.jhtml")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(SearchActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("-------", "response = " + response);
                        // If "Lin" was typed after "Li", the "Li" reply finds content equal to
                        // "Lin" and returns here, leaving the list and the dialog to the newer
                        // request.
                        if (!TextUtils.equals(map.get("name"), content)) return;// 已被后来的输入取代
                        // Cleared before parsing, so a reply whose flag is not "1", or one that is
                        // not valid JSON, leaves the list empty.
                        mList.clear();
                        try {
                            JSONObject obj = new JSONObject(response);
                            // Only flag "1" fills the list and sends SUCCESS_MATCH; in other cases
                            // the visibility of the list and the empty layout is not changed.
                            if (TextUtils.equals(obj.getString("flag"), "1")) {
                                JSONArray array = obj.getJSONArray("match");
                                Type listType = new TypeToken<ArrayList<UserBean>>() {
                                }.getType();
                                // Gson maps each object in the match array to a UserBean by field
                                // name.
                                List<UserBean> list = new Gson().fromJson(array.toString(), listType);
                                mList.addAll(list);
                                Message msg = new Message();
                                msg.what = SUCCESS_MATCH;
                                myHandler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SearchActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                        }
                        // Runs on every reply that is not stale, including the cleared cases where
                        // no message is sent, so the adapter never shows rows that were removed.
                        mAdapter.notifyDataSetChanged();
                        dg.cancel();
                    }
                });
    }

    /**
     * Rows read mList through the enclosing activity; the image options show the head placeholder
     * while loading, for an empty URL and on failure, cache avatars in memory and on disk, and
     * draw them as circles.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private ImageLoader imageLoader;
        private  DisplayImageOptions options;
        public MyAdapter(Context context) {
            this.context = context;
            imageLoader=ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.head) // resource or drawable
                    .showImageForEmptyUri(R.mipmap.head) // resource or drawable
                    .showImageOnFail(R.mipmap.head) // resource or drawable
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .displayer(new CircleBitmapDisplayer()) // 圆形头像

                    .build();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, since the rows have no stable key.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.expendlist_item, parent, false);
            ImageView mHead = (ImageView) view.findViewById(R.id.friend_head);
            TextView mName = (TextView) view.findViewById(R.id.friend_name);
            TextView mIdentify = (TextView) view.findViewById(R.id.friend_identify);
            imageLoader.displayImage(mList.get(position).getFtpimage(), mHead,options);
            mName.setText(mList.get(position).getRealName());
            String type = mList.get(position).getType();
            // Maps the role code to a label: "1" institution, "2" kindergarten leader, "3"
            // manager, "4" teacher, "5" parent; any other code keeps the layout's default text.
            switch (type) {
                case "2":
                    mIdentify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_leader));
                    break;
                case "1":
                    mIdentify.setText(getResources().getString(R.string.activity_entoll_certification_institution));
                    break;
                case "3":
                    mIdentify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_manager));
                    break;
                case "4":
                    mIdentify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_teacher));
                    break;
                case "5":
                    mIdentify.setText(getResources().getString(R.string.activity_entoll_certification_kindergarten_parent));
                    break;
            }
            return view;
        }
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_MATCH:
                    // An empty result shows the no-data layout and hides the list; otherwise the
                    // list is shown again and refreshed.
                    if (mList.size()==0){
                        //显示无数据布局
                        layout.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }else{
                        layout.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

}
