/*
 * Shows notices in one of two layouts, chosen by the type in the application's user bean. Types
 * "1", "2" and "3" get a two-tab ViewPager holding Fragment1 and Fragment2, plus a manager button
 * that opens NoticeManagerActivity. Any other type gets a single XRecyclerView list filled by
 * requestMethod, which posts the user's id, type and a paging offset and appends each accepted
 * page to mNoticeList. pageNum, totalNum and mNoticeList are shared by the refresh, load-more and
 * response callbacks: loads append, while a refresh clears the list and resets the offset.
 */
package net.torritor.aiyoutong.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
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
import net.torritor.aiyoutong.adapter.MyFragmentPagerAdapter;
import net.torritor.aiyoutong.adapter.NoticeAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.fragment.Fragment1;
import net.torritor.aiyoutong.fragment.Fragment2;
import net.torritor.aiyoutong.info.NoticeBean;
import net.torritor.aiyoutong.tool.DividerLine;
import net.torritor.aiyoutong.util.ResponseUtil;
import net.torritor.aiyoutong.view.PagerSlidingTabStrip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends FragmentActivity implements View.OnClickListener
{

    private ViewPager viewpager;
    private List<Fragment> pages = new ArrayList<Fragment>();
    private DisplayMetrics dm;
    private PagerSlidingTabStrip tabs;
    private Fragment f1;
    private Fragment f2;
    private Fragment f3;
    private XRecyclerView xRecyclerView;
    private NoticeAdapter mNoticeAdapter;
    /**
     * totalNum holds "count" from the last accepted response ("0" until one arrived). It is
     * compared with pageNum to decide whether to request more.
     */
    private String uId,userType,totalNum="0";

    /**
     * An offset into the results, not a page index. Each load-more advances it by pageSize and it
     * is sent as page_num.
     */
    private int pageNum = 0;
    /**
     * Kept as a string because it goes straight into the request parameters. It is parsed whenever
     * the offset is advanced.
     */
    private String pageSize = "10";
    private List<NoticeBean> mNoticeList = new ArrayList<NoticeBean>();
    private LinearLayout mLinear;
    private TextView mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_layout);
        // userType must be read before initView, which branches on it.
        userType = ((LoveBabyApp)getApplication()).getUserBean().getType();
        initView();
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mLinear = (LinearLayout) findViewById(R.id.notice_linear_layout);
        mManager = (TextView) findViewById(R.id.notice_manager);
        findViewById(R.id.notice_back).setOnClickListener(this);
        Log.d("---------","userType = "+userType);
        // Any type other than "1", "2" or "3", null included, takes the list branch, and only this
        // branch creates the notice adapter.
        if(!TextUtils.equals(userType,"1")&&!TextUtils.equals(userType,"2")&&!TextUtils.equals(userType,"3"))
        {
            viewpager.setVisibility(View.GONE);
            mManager.setVisibility(View.GONE);
            tabs.setVisibility(View.GONE);
            mLinear.setVisibility(View.VISIBLE);
            xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView_notice_p_t);
            initRecyclerView();
            initData();
        }else
        {
            mLinear.setVisibility(View.GONE);
            mManager.setOnClickListener(this);
            String[] titles =new String[2];
            titles[0]=getResources().getString(R.string.notice_certification_msg);
            titles[1]=getResources().getString(R.string.notice_school_msg);
            initPagers(titles);
        }

    }

    private void initPagers(String[] titles)
    {
        if (f1 == null) {
            f1 = new Fragment1();
        }
        if (f2 == null) {
            f2 = new Fragment2();
        }

        // pages is appended to rather than replaced. initView calls this once, so the pager gets
        // exactly two fragments matching the two titles.
        pages.add(f1);
        pages.add(f2);
        viewpager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), pages,titles));
        viewpager.setCurrentItem(0);
        tabs.setViewPager(viewpager);

    }

    private void initRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        xRecyclerView.setRefreshProgressStyle(0);
        xRecyclerView.setLaodingMoreProgressStyle(7);
        xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        DividerLine dividerLine = new DividerLine(LinearLayoutManager.VERTICAL);
        dividerLine.setSize(10);
        dividerLine.setColor(getResources().getColor(R.color.color_grey_line));
        xRecyclerView.addItemDecoration(dividerLine);
    }
    private void initData() {
        uId = ((LoveBabyApp)getApplication()).getUserBean().getId();
        // The first request is sent before mNoticeAdapter is assigned below, and onResponse calls
        // notifyDataSetChanged on it, so the response must arrive after this method has finished.
        requestMethod(pageNum+"",pageSize);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the list and resetting the offset before requesting makes a
                        // refresh reload from the first page instead of appending duplicates.
                        // refreshComplete runs as soon as the request is sent, not when it
                        // answers.
                        mNoticeList.clear();
                        mNoticeAdapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestMethod(pageNum + "", pageSize);
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                Log.d("---------","------------"+pageNum+"--------"+Integer.parseInt(totalNum));
                // With count "25", load-more requests offsets 10, 20 and 30 after the initial 0,
                // then stops once pageNum is 30. totalNum is parsed on every call, so a
                // non-numeric count would throw here.
                if(pageNum<Integer.parseInt(totalNum)) {
                    Log.d("--------1-","------------");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNum = pageNum + Integer.parseInt(pageSize);
                            requestMethod(pageNum + "", pageSize);
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }else
                {
                    // No further pages: after the same one-second delay only the adapter is
                    // redrawn and the loading indicator ended.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("------2---","------------");
                            mNoticeAdapter.notifyDataSetChanged();
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }
            }
        });
        mNoticeAdapter = new NoticeAdapter(this,mNoticeList);
        xRecyclerView.setAdapter(mNoticeAdapter);
        mNoticeAdapter.setOnItemClickListener(new NoticeAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is taken as one past the list index, so position 1 opens the
                // first notice.
                NoticeBean nBean = mNoticeList.get(position-1);
                Intent intent = new Intent();
                intent.setClass(NoticeActivity.this,NoticeDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole NoticeBean is passed as a Serializable extra under "noticeBean".
                bundle.putSerializable("noticeBean",nBean);
                intent.putExtras(bundle);
                Toast.makeText(NoticeActivity.this,"position = "+position,Toast.LENGTH_SHORT).show();
                startActivity(intent);
            }
        });
    }
    private void requestMethod(String num, String size)
    {
        Map<String,String> params = new HashMap<>();
        params.put("id",uId);
        params.put("type",userType);
        // searchType "s" is sent unchanged with every request.
        params.put("searchType","s");
        params.put("page_num",num);
        params.put("page_size",size);
        OkHttpUtils
                .post()
                .url("http://api.example/lovebaby1.0/appnotice/getNoticeToTopList.jhtml")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(NoticeActivity.this,"失败",Toast.LENGTH_SHORT).show();
                        // The failed page is requested again by the next load-more.
                        pageNum = Math.max(0, pageNum - Integer.parseInt(pageSize));
                    }

                    @Override
                    public void onResponse(String response) {
                        // ResponseUtil decides whether the response is accepted. When it returns
                        // false, nothing is appended and totalNum keeps its previous value.
                        Boolean flag = ResponseUtil.responeMethod(NoticeActivity.this, response);
                        if(flag)
                        {
                            try {
                                JSONObject jobj=new JSONObject(response);
                                JSONArray noticeArray = jobj.getJSONArray("result");
                                // count is read only after "result" parsed as an array, so a
                                // response without "result" leaves totalNum unchanged.
                                totalNum = jobj.getString("count");
                                Type listType = new TypeToken<ArrayList<NoticeBean>>(){}.getType();
                                List<NoticeBean> noticeList =new Gson().fromJson(noticeArray.toString(),listType);
                                // Rows are appended, never replaced; only onRefresh clears the
                                // list.
                                mNoticeList.addAll(noticeList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Outside the try, so the list redraws even when parsing threw
                            // partway.
                            mNoticeAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.notice_back:
                finish();
                break;
            case R.id.notice_manager:
                Log.d("11111", "12345");
                Intent intent = new Intent();
                intent.setClass(this,NoticeManagerActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
