/*
 * Shows who has read one notice. It takes the notice id from the "id" intent extra, posts it to
 * the read-info endpoint and lists the returned users in a ListView; the adapter is created only
 * in the response callback.
 */
package net.torritor.aiyoutong.activity.notice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import net.torritor.aiyoutong.adapter.NoticeReadAdapter;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  通知读取-逻辑
 *  网络通信-填入列表
 */
public class NoticeReadListActivity extends Activity {

    private ListView mListView;
    /**
     * Starts empty so the adapter gets a non-null list even when the response is rejected or
     * cannot be parsed.
     */
    private List<UserBean> userList = new ArrayList<>();
    private String noticeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_read_list);
        // Must be read before setView, which sends it as the request id; a missing extra gives
        // null.
        noticeId = getIntent().getStringExtra("id");
        setView();
    }

    private void setView(){
        mListView = (ListView) findViewById(R.id.notice_read_people_list);
        findViewById(R.id.notice_read_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("id", noticeId);

        OkHttpUtils
                .post()
                .url( "http://api.server.example/lovebaby1.0/appnotice/getNoticeReadInfo.jhtml " )
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // Network errors are ignored, so the ListView keeps no adapter and stays
                    // blank.
                    @Override
                    public void onError(Request request, Exception e) {
                    }
                    @Override
                    public void onResponse(String response) {
                        // ResponseUtil judges the body; only on true is userList replaced by the
                        // parsed result array.
                        Boolean flag = ResponseUtil.responeMethod(NoticeReadListActivity.this, response);
                        if (flag) {
                            try {
                                JSONObject object = new JSONObject(response);
                                JSONArray user = object.getJSONArray("result");
                                Type listType = new TypeToken<ArrayList<UserBean>>() {
                                }.getType();
                                // Gson builds a new list that replaces the empty one rather than
                                // filling it.
                                userList = new Gson().fromJson(user.toString(), listType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is set after every response, even a rejected one, in which
                        // case it shows the list as it was, which is empty.
                        NoticeReadAdapter adapter =new NoticeReadAdapter(NoticeReadListActivity.this , userList);
                        mListView.setAdapter(adapter);
                    }
                });

    }

}
