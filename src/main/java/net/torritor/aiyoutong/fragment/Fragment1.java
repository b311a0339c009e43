/*
 * Shows a paged notice list in an XRecyclerView with pull-to-refresh and load-more. initData picks
 * the query id (the school id for user type "1", otherwise the user's own id), clears the list and
 * requests the first page. requestMethod appends each page to mNoticeList and stores the server's
 * "count" in totalNum, which onLoadMore compares against pageNum to decide whether to fetch again.
 * pageNum is advanced by pageSize, so it is sent as a row offset rather than a page index, and it
 * is rolled back when a request fails. Tapping a notice passes the NoticeBean to
 * NoticeDetailActivity as a serializable extra.
 */
package net.torritor.aiyoutong.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.notice.NoticeDetailActivity;
import net.torritor.aiyoutong.adapter.NoticeAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.NoticeBean;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1 extends Fragment {
    private View tab1;
    private XRecyclerView myRecyclerView;
    private NoticeAdapter mNoticeAdapter;
    private List<NoticeBean> mNoticeList = new ArrayList<>();
    private String type;
    private String uId;
    /**
     * Offset of the last requested page, stepping 0, 10, 20… by pageSize. It is sent as
     * "page_num".
     */
    private int pageNum = 0;
    /**
     * Starts at "0", so a load-more before the first reply finds 0 < 0 false and requests nothing.
     */
    private String totalNum = "0";
    /**
     * Held as a string for the request parameters, and parsed with Integer.parseInt wherever
     * arithmetic is needed.
     */
    private String pageSize = "10";
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("111111111","2222222222C");

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("111111111","2222222222R");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("111111111","2222222222S");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        tab1 = inflater.inflate(R.layout.tab1, container, false);
        Log.d("zms1", "fragment1 onCreateView");
        initView();
        initData();
        return tab1;
    }

    private void initView() {
        myRecyclerView = (XRecyclerView) tab1.findViewById(R.id.recyclerView_notice_certification);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Configures the list before initData attaches listeners and the adapter, so onCreateView
        // must call initView first.
        myRecyclerView.setLayoutManager(layoutManager);
        myRecyclerView.setRefreshProgressStyle(0);
        myRecyclerView.setLaodingMoreProgressStyle(7);
        myRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
    }

    private void initData() {

        LoveBabyApp app = (LoveBabyApp) getActivity().getApplication();
        type = app.getUserBean().getType();
        // For user type "1" the request id is the stored school id, with "" if none was saved;
        // every other type sends the user's own id.
        if (TextUtils.equals(type,"1")){
            SharedPreferences schoolIdSP = getActivity().getSharedPreferences(
                    "schoolId", Context.MODE_PRIVATE);
            uId = schoolIdSP.getString("schoolId","");
        }else {
            uId = app.getUserBean().getId();
        }

        // 重建视图时从第一页重新加载, 不追加到保留的列表
        mNoticeList.clear();
        pageNum = 0;
        requestMethod(pageNum+"",pageSize);
        // Both callbacks defer their work by 1000 ms on a Handler, and they report completion
        // right after starting the request, without waiting for the reply.
        myRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh empties the list and redraws it before requesting offset 0
                        // again, so old notices are not shown alongside the new first page.
                        mNoticeList.clear();
                        mNoticeAdapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestMethod(pageNum+"",pageSize);
                        myRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Integer.parseInt throws NumberFormatException if the stored count is not an
                // integer string.
                Log.d("---------", "------------" + pageNum + "--------" + Integer.parseInt(totalNum));
                // Example with count "25": offsets 0<25→10, 10<25→20, 20<25→30, each triggering a
                // request; at 30 the test fails and only the redraw branch runs.
                if (pageNum < Integer.parseInt(totalNum)) {
                    Log.d("--------1-", "------------");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNum = pageNum + Integer.parseInt(pageSize);
                            requestMethod(pageNum+"",pageSize);
                            myRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("------2---","------------");
                            mNoticeAdapter.notifyDataSetChanged();
                            myRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }
            }
        });
        // 初始化适配器
        mNoticeAdapter = new NoticeAdapter(getActivity(), mNoticeList);
        myRecyclerView.setAdapter(mNoticeAdapter);
        mNoticeAdapter.setOnItemClickListener(new NoticeAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one above the mNoticeList index, so position 1 opens the
                // first notice.
                NoticeBean nBean = mNoticeList.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(getActivity(), NoticeDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeBean",nBean);
                intent.putExtras(bundle);
                startActivity(intent);
                Toast.makeText(getActivity(),"position = " + position , Toast.LENGTH_SHORT ).show();
            }
        });
    }



    /**
     * num is sent as "page_num" and size as "page_size". The query id is uId and the user type is
     * sent with it, while searchType is always "o".
     */
    private void requestMethod(String num,String size) {
        Map<String,String> params = new HashMap<>();
        params.put("id",uId);
        params.put("type",type);
        params.put("searchType","o");
        params.put("page_num",num);
        params.put("page_size",size);
        OkHttpUtils.post()
                .url("http://ayt.tcsgarden.com/lovebaby1.0/appnotice/getNoticeToTopList.jhtml")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(getActivity(),"失败",Toast.LENGTH_SHORT).show();
                        // 失败的页下次加载更多时重新请求
                        pageNum = Math.max(0, pageNum - Integer.parseInt(pageSize));
                    }

                    @Override
                    public void onResponse(String response) {

                        // The reply is parsed only when ResponseUtil.responeMethod returns true
                        // for it.
                        Boolean flag = ResponseUtil.responeMethod(getActivity(), response);
                        if (flag) {
                            try {
                                JSONObject jobj = new JSONObject(response);
                                JSONArray noticeArray = jobj.getJSONArray("result");
                                // totalNum is replaced on every successful reply, and onLoadMore
                                // uses it to stop fetching.
                                totalNum = jobj.getString("count");
                                Type listType = new TypeToken<ArrayList<NoticeBean>>() {
                                }.getType();
                                List<NoticeBean> noticeList = new Gson().fromJson(noticeArray.toString(), listType);
                                // Each page is appended, so the list grows across load-more calls
                                // until a refresh clears it.
                                mNoticeList.addAll(noticeList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The redraw runs even if parsing threw, as long as the response check
                            // passed.
                            mNoticeAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
