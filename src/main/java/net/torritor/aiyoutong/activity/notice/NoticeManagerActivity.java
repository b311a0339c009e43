/*
 * Shows a paged, pull-to-refresh list of notices fetched from the server for the current user, and
 * lets the user pin, unpin or delete an entry, open one in detail, or go on to publish a new one.
 * mNoticeList is the one list shared by the adapter and every network callback: list requests
 * append to it, or clear it first when their type is "refresh", and then notify the adapter.
 * Paging keeps pageNum as a row offset that moves by pageSize and is bounded by the server count
 * held in totalNum. Pin and delete go to the server first, and the local row changes only after
 * the response flag is "1". Coming back from the edit screen with the expected codes reloads from
 * offset 0.
 */
package net.torritor.aiyoutong.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.torritor.aiyoutong.adapter.NoticeManagerAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.NoticeBean;
import net.torritor.aiyoutong.tool.DividerLine;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知公告管理界面
 */
public class NoticeManagerActivity extends Activity implements View.OnClickListener{
    private LinearLayout mBack;
    private ImageView mImg;
    private XRecyclerView xRecyclerView;
    private NoticeManagerAdapter mNoticeAdapter;
    /**
     * Row offset of the last page asked for, not a page index: it moves in steps of pageSize (0,
     * 10, 20...) and is sent as page_num.
     */
    private int pageNum = 0;
    /**
     * Kept as a string because it is sent as a request parameter as is; it is parsed to an int
     * wherever the offset moves.
     */
    private String pageSize = "10";
    /**
     * Shared by the adapter and every callback; the item callbacks read list index position - 1,
     * so adapter position 1 shows index 0.
     */
    private List<NoticeBean> mNoticeList = new ArrayList<>();
    // 用户id . 类型
    private String uId , userType;
    // 总的数据长度
    private String totalNum = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_manager);

        // 用户类型
        userType =  ( (LoveBabyApp) getApplication()).getUserBean().getType();

        // Views must be bound before initRecyclerView and initData use them.
        initView();

        // 设置RecyclerView的常规属性. 方向-分割线
        initRecyclerView();

        initData();
    }

    private void initView(){
        mBack = (LinearLayout) findViewById(R.id.notice_manager_back_linear);
        mImg = (ImageView) findViewById(R.id.notice_manager_publish);
        xRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView_manager_notice);
    }

    private void initRecyclerView(){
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

    private void initData(){
        // uId must be set before the first requestMethod call, which sends it as the id parameter.
        uId = ((LoveBabyApp)getApplication()).getUserBean().getId();
        // The response callback uses mNoticeAdapter, which is assigned further down in this same
        // method.
        requestMethod(pageNum + "", pageSize, "refresh");
        // 下拉刷新
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener(){
            @Override
            public void onRefresh(){
                // After a one second delay this empties the list at once, resets the offset to 0
                // and asks for the first page; that refresh request clears the list again when its
                // response arrives.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        mNoticeList.clear();
                        mNoticeAdapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestMethod(pageNum + "", pageSize, "refresh");
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }
            // 加载更多
            @Override
            public void onLoadMore(){
                Log.d("---------", "------------" + pageNum + "--------" + Integer.parseInt(totalNum));
                // Compares the current offset with the server count before advancing it. For
                // example, with count 25 and pageNum 10 the next request asks from offset 20.
                // totalNum must be a decimal string, or parseInt throws.
                if(pageNum < Integer.parseInt(totalNum)){
                    Log.d("--------1-", "------------");
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            // Advances by one page before sending, so the request carries the new
                            // offset; onError steps it back if the request fails.
                            pageNum = pageNum + Integer.parseInt(pageSize);
                            requestMethod(pageNum + "", pageSize, "load");
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }else{
                    // Nothing is fetched here: after the same delay the list is only redrawn and
                    // the loading footer closed.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            Log.d("------2---", "------------");
                            mNoticeAdapter.notifyDataSetChanged();
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
                }
            }

        });
        mNoticeAdapter = new NoticeManagerAdapter(this, mNoticeList);
        xRecyclerView.setAdapter(mNoticeAdapter);

        mNoticeAdapter.setOnItemClickListener(new NoticeManagerAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position from the adapter is one ahead of the list index, so position 1
                // opens mNoticeList index 0.
                NoticeBean nBean = mNoticeList.get(position - 1);
                Intent intent = new Intent();
                intent.setClass(NoticeManagerActivity.this, NoticeDetailActivity.class);
                Bundle bundle = new Bundle();
                // The whole NoticeBean goes under the key noticeBean, so it must be Serializable.
                bundle.putSerializable("noticeBean", nBean);
                intent.putExtras(bundle);
                Toast.makeText(NoticeManagerActivity.this, "position = " + position, Toast.LENGTH_SHORT).show();
                // 跳转到NoticeDetailActivity
                startActivity(intent);
            }

            @Override
            public void onItemDelete(NoticeBean bean , int position) {
                Toast.makeText(NoticeManagerActivity.this, "onItemDelete = " + position, Toast.LENGTH_SHORT).show();
                // 删除数据 id , 位置
                String id = bean.getId();
                // Type is not used for deletion, hence the empty string; position is passed on so
                // the row can be removed once the server confirms.
                requestTopOrDel(id , "" , "del" , position);
            }

            @Override
            public void onTopChange(NoticeBean bean , int position) {
                Toast.makeText(NoticeManagerActivity.this, "onTopChange = " + position, Toast.LENGTH_SHORT).show();
                // 未置顶则置顶(1), 已置顶则取消(0)
                String type;
                String id = bean.getId();
                // An empty or null toTopDate is read as not pinned.
                if(TextUtils.isEmpty(bean.getToTopDate())){
                    type = "1";
                }else{
                    type = "0";
                }
                requestTopOrDel(id , type , "change" , position);
            }
        });

        mBack.setOnClickListener(this);
        mImg.setOnClickListener(this);
    }

    /**
     * 置顶 / 删除
     * @param id 通知id
     * @param type 置顶类型, 仅置顶时使用
     * @param from "change"为置顶, 其他为删除
     * @param position 列表中的位置
     */
    private void requestTopOrDel(String id , String type , final String from , final int position ){
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        String url;
        // 区分置顶/删除 , 得到url
        if(TextUtils.equals(from, "change")){
            // Only the pin request carries type; delete sends just the id.
            params.put("type", type);
            url = "http://api.server.example/lovebaby1.0/appnotice/noticeToTop.jhtml";
        }else{
            url = "http://api.server.example/lovebaby1.0/appnotice/deleteNotice.jhtml";
        }
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(NoticeManagerActivity.this, "失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);
                            String flag = object.getString("flag");
                            // Local state changes only when the server returns flag "1". Any other
                            // flag leaves the list as it is and shows a toast, and a body with no
                            // flag is only logged by the JSONException handler.
                            if(TextUtils.equals( flag , "1" )){
                                if(TextUtils.equals(from, "change")){
                                    // Flips the pinned marker locally instead of reloading: an
                                    // empty date becomes "gengxin" and any other value becomes
                                    // empty, which the next onTopChange reads to choose between 1
                                    // and 0.
                                    mNoticeList.get(position -1).setToTopDate((TextUtils.isEmpty(mNoticeList.get(position -1).getToTopDate())) ? "gengxin" : "" );
                                    // The adapter is notified at the unshifted position, while the
                                    // list itself is indexed at position - 1.
                                    mNoticeAdapter.notifyItemChanged(position);
                                }else{
                                    // The row leaves the list at position - 1, and the adapter is
                                    // told position, keeping the same one-row offset.
                                    mNoticeList.remove(position - 1);
                                    mNoticeAdapter.notifyItemRemoved(position);
                                }
                            }else{
                                Toast.makeText(NoticeManagerActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 加载通知列表数据
     * @param num 起始位置
     * @param size 每页条数
     * @param type "refresh"时先清空列表
     */
    private void requestMethod(String num, String size, final String type){

        Map<String, String> params = new HashMap<>();
        params.put("id", uId);
        params.put("type", userType);
        // 用户类型为1时searchType为o, 否则为s
        params.put("searchType" , TextUtils.equals(userType, "1") ? "o" : "s" );
        params.put("page_num", num);
        params.put("page_size", size);

        OkHttpUtils
                .post()
                .url("http://api.server.example/lovebaby1.0/appnotice/getNoticeList.jhtml ")
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // The offset is stepped back one page but not below zero, so 20 becomes 10
                        // and 0 stays 0, and the next load more asks for the failed page again.
                        Toast.makeText(NoticeManagerActivity.this, "失败", Toast.LENGTH_SHORT).show();
                        // 失败的页下次加载更多时重新请求
                        pageNum = Math.max(0, pageNum - Integer.parseInt(pageSize));
                    }

                    @Override
                    public void onResponse(String response) {

                        // ResponseUtil decides whether the body counts as success; on false the
                        // list and adapter are left untouched.
                        Boolean flag = ResponseUtil.responeMethod(NoticeManagerActivity.this, response);
                        if(flag){
                            try {
                                // Clearing happens here, when the answer comes back, so a refresh
                                // started from onActivityResult replaces the rows instead of
                                // appending to them.
                                if(TextUtils.equals(type, "refresh")){
                                    mNoticeList.clear();
                                }
                                JSONObject jobj = new JSONObject(response);
                                JSONArray noticeArray = jobj.getJSONArray("result");
                                // 总的数据长度
                                totalNum = jobj.getString("count");
                                Type listType = new TypeToken<ArrayList<NoticeBean>>() {}.getType();
                                List<NoticeBean> noticeList = new Gson().fromJson(noticeArray.toString(), listType);
                                mNoticeList.addAll(noticeList);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when parsing fails, so a list cleared for a refresh is
                            // redrawn empty if the body lacks result or count.
                            mNoticeAdapter.notifyDataSetChanged();
                        }

                    }
                });
    }

    // 发布通知后的回调, 更新数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x123 is the request code used in onClick; only result code 0x666 triggers the reload,
        // which starts again from offset 0 with a page size of 10.
        if(requestCode == 0x123 && resultCode == 0x666){
            pageNum = 0;
            requestMethod("0" , "10" , "refresh");
        }
    }
    // 返回, 或跳转到通知编辑界面发布通知
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.notice_manager_back_linear:
                finish();
                break;
            case R.id.notice_manager_publish:
                Intent intent = new Intent();
                intent.setClass(NoticeManagerActivity.this , NoticeEditActivity.class);
                // Started for a result so that a successful publish can come back through
                // onActivityResult with code 0x123.
                startActivityForResult(intent, 0x123);
                break;
        }
    }
}
