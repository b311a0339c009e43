/*
 * Searches for certification entries or schools as the user types, lists the matches and opens a
 * follow-up screen for the tapped row. Each text change that leaves the field non-empty posts the
 * text to one search endpoint. The reply is parsed into a certification list when the "from" extra
 * is "1", and into a school list otherwise. The adapter, the click listener and MyHandler all read
 * that same extra to pick which list they use. After parsing, the network callback notifies the
 * adapter and sends SUCCESS_MATCH to MyHandler, which switches between the list and the no-data
 * layout.
 */
package net.torritor.aiyoutong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import net.torritor.aiyoutong.activity.entoll.EntollCertificationActivity;
import net.torritor.aiyoutong.activity.entoll.SelectClassActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.CertificationBean;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索园所或班级界面
 */
public class UnitActivity extends Activity{
    private EditText mSearch;
    private TextView mCancel;
    private TextWatcher mTextWatcher;
    private ListView mListView;
    /**
     * Holds the newest search text. onResponse compares it with the text its own request sent, so
     * a reply for an older query is dropped.
     */
    private String content;    //EditText中输入的内容
    private MyAdapter mAdapter;
    /**
     * Only one of these two lists is filled on a given screen, chosen by from. A new reply empties
     * both before refilling.
     */
    private List<SchoolBean> mSchoolList;
    private List<CertificationBean> mCertList;
    /**
     * Message code that the network callback sends to MyHandler once a successful reply has been
     * parsed.
     */
    private final int SUCCESS_MATCH = 0x123;
    /**
     * "1" selects the certification search and mCertList. Any other value, null included, selects
     * the school search and mSchoolList.
     */
    private String from;
    private String userType;
    private String userId;
    private String tid;
    /**
     * Loading dialog shown by every search and cancelled in both callbacks.
     */
    private Dialog dg;
    private RelativeLayout layout;
    /**
     * Read only when from is "2". Otherwise it stays null.
     */
    private String choiceType;

    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper,
     * where the list views may be touched.
     */
    private MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        // The dialog is built before any search can start, because searchMethod shows it
        // unconditionally.
        dg = FullSreenTool.createFrameLoadingDialog(this);

        from = getIntent().getStringExtra("from");
        if (TextUtils.equals(from, "2")){
            //choiceType决定点击列表项后跳转到哪个界面
            choiceType = getIntent().getStringExtra("choiceType");
        }
        // The user bean supplies the id and the type. The type decides below where tid comes from.
        UserBean bean = ((LoveBabyApp) getApplication()).getUserBean();
        List<String> danwei = ((LoveBabyApp) getApplication()).getTid();
        userId = bean.getId();
        userType =bean.getType();
        // User type "1" takes tid from the first entry of the app's tid list, and an empty list
        // leaves tid null. Other types read the saved schoolId, which defaults to "".
        if ("1".equals(userType)){
            if (danwei.size() > 0){
                tid = danwei.get(0);
            }
        } else {
            tid = getSharedPreferences("schoolId", Context.MODE_PRIVATE).getString("schoolId", "");
        }

        // Runs last, so the text watcher and list are wired only after from and choiceType have
        // been read.
        setView();
    }

    private void setView(){
        mListView = (ListView) findViewById(R.id.search_unit_listView);
        mCancel = (TextView) findViewById(R.id.search_unit_cancel_activity);
        mSearch = (EditText) findViewById(R.id.search_unit_edit_activity);
        layout = (RelativeLayout) findViewById(R.id.all_no_data_layout);

        mTextWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // The field's full current text is taken on every edit, not only the changed span.
                content = mSearch.getText().toString();

                // An empty field sends no request, so clearing the text leaves the previous
                // results on screen.
                if (!TextUtils.isEmpty(content)){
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

        // The lists are created before the adapter is attached, because getCount dereferences them
        // as soon as the list lays out.
        mSchoolList = new ArrayList<>();
        mCertList = new ArrayList<>();

        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);

        // position indexes the same list that getCount used for the current from value, so the row
        // and the bean line up.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Certification mode opens EntollCertificationActivity with type "2" and the id of
                // the tapped certification entry.
                if (TextUtils.equals(from, "1")){//认证
                    intent.putExtra("type", "2");
                    intent.putExtra("certificationId", mCertList.get(position).getId());
                    intent.setClass(UnitActivity.this, EntollCertificationActivity.class);
                } else {//搜索园所或班级
                    intent.putExtra("schoolId", mSchoolList.get(position).getId());
                    // Maps the choiceType received by this screen to the next one. "0" opens the
                    // certification screen with type "3" and the school name. "1" and "2" open
                    // SelectClassActivity with choiceType "4" and "5". All three carry the
                    // schoolId.
                    switch (choiceType){
                        case "0":
                            intent.putExtra("schoolName", mSchoolList.get(position).getSchoolName());
                            intent.putExtra("type","3");
                            intent.setClass(UnitActivity.this, EntollCertificationActivity.class);
                            break;
                        case "1":
                            intent.putExtra("choiceType", "4");
                            intent.setClass(UnitActivity.this, SelectClassActivity.class);
                            break;
                        case "2":
                            intent.putExtra("choiceType", "5");
                            intent.setClass(UnitActivity.this, SelectClassActivity.class);
                            break;
                    }
                }

                startActivity(intent);
            }
        });
    }

    private void searchMethod(){
        // The dialog is closed in both callbacks of the latest query, so the last request that is
        // sent ends with it dismissed.
        dg.show();
        // The two branches differ only in searchType ("o" for certification, "s" for schools).
        // Page 0 with a page size of 10000 asks for all matches in one reply.
        Map<String, String> map = new HashMap<>();
        if (TextUtils.equals(from, "1")){
            map.put("searchType", "o");
            map.put("val", content);
            map.put("page_num", "0");
            map.put("page_size", "10000");
        } else {
            map.put("searchType","s");
            map.put("val", content);
            map.put("page_num", "0");
            map.put("page_size", "10000");
        }
        // The request is posted as form parameters. Several requests can be in flight while the
        // user types, and stale ones are filtered in onResponse.
        OkHttpUtils.post().url("http://app.example/lovebaby1.0/appApplyRole/search.jhtml").params(map).build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Request request, Exception e) {
                                 dg.cancel();
                             }

                             @Override
                             public void onResponse(String response) {
                                 Log.d("-------", "response = " + response);
                                 // A reply to a query that later typing replaced is dropped.
                                 if (!TextUtils.equals(map.get("val"), content)) return;
                                 // Both lists are emptied before parsing. A reply whose flag is
                                 // not "1", or one that fails to parse, therefore leaves an empty
                                 // list without the no-data layout being shown.
                                 mCertList.clear();
                                 mSchoolList.clear();
                                 try {
                                     JSONObject obj = new JSONObject(response);
                                     // Only flag "1" counts as success. Only then is the result
                                     // array parsed and MyHandler told to update the view.
                                     if (TextUtils.equals(obj.getString("flag"),"1")){
                                         JSONArray array = obj.getJSONArray("result");
                                         if (TextUtils.equals(from, "1")){//认证界面过来
                                             // A TypeToken is needed so Gson can build a typed
                                             // ArrayList despite erasure. The same pattern is used
                                             // for schools below.
                                             Type type = new TypeToken<ArrayList<CertificationBean>>() {
                                             }.getType();
                                             List<CertificationBean> list = new Gson().fromJson(array.toString(), type);

                                             mCertList.addAll(list);
                                         } else {//园所班级
                                             Type type = new TypeToken<ArrayList<SchoolBean>>() {
                                             }.getType();
                                             List<SchoolBean> list = new Gson().fromJson(array.toString(), type);

                                             mSchoolList.addAll(list);
                                         }
                                         // The handler message is queued behind the current
                                         // callback, so the visibility switch happens after the
                                         // notify and cancel further down.
                                         Message msg = new Message();
                                         msg.what = SUCCESS_MATCH;
                                         myHandler.sendMessage(msg);
                                     }
                                 } catch (JSONException e) {
                                     e.printStackTrace();
                                 }
                                 // Runs after parsing and also after a JSONException, so the
                                 // adapter follows the emptied or refilled lists and the dialog
                                 // closes on both paths.
                                 mAdapter.notifyDataSetChanged();
                                 dg.cancel();
                             }
                         }
                );
    }


    /**
     * Rows come from mCertList or mSchoolList, chosen by from on every call, so the count and
     * views always follow the list that was filled.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;

        public MyAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            // The count comes from the list selected by from. After a failed or stale-free empty
            // reply it is 0.
            if (TextUtils.equals(from, "1")){
                return mCertList.size();
            } else {
                return mSchoolList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            if (TextUtils.equals(from, "1")){
                return mCertList.get(position);
            } else {
                return mSchoolList.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id. The click listener uses position, not this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.item_certification_list, parent, false);
            TextView mName = (TextView) view.findViewById(R.id.name);
            TextView mAddress = (TextView) view.findViewById(R.id.address);

            // Certification rows show name and area. School rows show school name and area, in the
            // same two text views.
            if (TextUtils.equals(from, "1")){
                mName.setText(mCertList.get(position).getName());
                mAddress.setText(mCertList.get(position).getArea());
            } else {
                mName.setText(mSchoolList.get(position).getSchoolName());
                mAddress.setText(mSchoolList.get(position).getArea());
            }

            return view;
        }
    }

    /**
     * Runs on the main thread and only handles SUCCESS_MATCH. It decides whether the list or the
     * no-data layout is visible.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other message code is ignored.
            switch (msg.what){
                case SUCCESS_MATCH:
                    if (TextUtils.equals(from, "1")){
                        // An empty result shows the no-data layout and hides the list. The adapter
                        // was notified in onResponse and is notified again when there are rows.
                        if (mCertList.size() == 0){
                            layout.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Same rule for the school list. Zero rows shows the no-data layout,
                        // otherwise the list.
                        if (mSchoolList.size() == 0){
                            layout.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        } else {
                            layout.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }
}
