/*
 * Pages through the school list returned for searchType "s" and routes the picked school according
 * to the role chosen earlier. requestMethod posts the page offset and size, parses "result" with
 * Gson into mSchoolList and keeps "count" in totalNum. Refresh and load more call it again after a
 * one second delay. A search header opens UnitActivity with from "2" and the current choiceType.
 * Tapping a school starts either EntollCertificationActivity as type "3" or SelectClassActivity
 * with choiceType "4" or "5", carrying the schoolId to both.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.torritor.aiyoutong.activity.UnitActivity;
import net.torritor.aiyoutong.adapter.SelectSchoolAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SchoolBean;
import net.torritor.aiyoutong.tool.DividerItemDecoration;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSchoolActivity extends Activity implements View.OnClickListener{
    private XRecyclerView myRecyclerView;
    /**
     * Item offset sent as page_num; it starts at 0 and grows by pageSize on each load more that
     * passes the count test.
     */
    private int pageNum = 0;
    private String pageSize = "10";
    private LinearLayout mBack;
    private List<SchoolBean> mSchoolList = null;
    private SelectSchoolAdapter mSchoolAdapter = null;
    /**
     * "0", "1" or "2" from SelectIdentityActivity, read in the item click and passed on to the
     * search screen.
     */
    private String choiceType;
    /**
     * The server's "count", updated on each successful response; the load more test compares
     * pageNum with it after parsing.
     */
    private String totalNum = "0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);
        LoveBabyApp.addActivity(this);
        choiceType = getIntent().getStringExtra("choiceType");
        initView();
        initData();
    }

    private void initData() {
        requestMethod(pageNum + "",pageSize);
        myRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //refresh data here
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // Clearing before the new request keeps old pages from staying ahead of
                        // the freshly loaded first page.
                        mSchoolList.clear();
                        mSchoolAdapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestMethod(pageNum + "",pageSize);
                        myRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                Log.d("---------" + "","------------" + pageNum + "--------" + Integer.parseInt(totalNum));
                // With count "12": offset 0 becomes 10 and that page is fetched; at 10 the test
                // still passes, so offset 20 is requested; after that the else branch stops
                // requesting.
                if(pageNum < Integer.parseInt(totalNum)) {
                    Log.d("--------1-" + "","------------");
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            pageNum += Integer.parseInt(pageSize);
                            requestMethod(pageNum + "",pageSize);
                            myRecyclerView.loadMoreComplete();
                        }
                    }, 1000);//refresh data here

                } else {
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            Log.d("------2---" + "","------------");
                            mSchoolAdapter.notifyDataSetChanged();
                            myRecyclerView.loadMoreComplete();
                        }
                    }, 1000);//refresh data here
                }
            }
        });

        mSchoolList = new ArrayList<>();
        mSchoolAdapter = new SelectSchoolAdapter(mSchoolList);
        myRecyclerView.setAdapter(mSchoolAdapter);
        mSchoolAdapter.setOnItemClickListener(new SelectSchoolAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Position minus 2 indexes mSchoolList, so position 2 is the first school; the
                // same offset is used for the name below and for the toast.
                intent.putExtra("schoolId",mSchoolList.get(position - 2).getId());
                // "0" sends the school straight to certification as type "3" with its name. "1"
                // and "2" go on to class selection as choiceType "4" and "5", which
                // SelectClassActivity turns into its type extra.
                switch (choiceType){
                    case "0"://园长
                        intent.putExtra("schoolName",mSchoolList.get(position - 2).getSchoolName());
                        intent.putExtra("type","3");
                        intent.setClass(SelectSchoolActivity.this,EntollCertificationActivity.class);
                        break;
                    case "1"://老师
                        intent.putExtra("choiceType","4");
                        intent.setClass(SelectSchoolActivity.this,SelectClassActivity.class);
                        break;
                    case "2"://家长
                        intent.putExtra("choiceType","5");
                        intent.setClass(SelectSchoolActivity.this,SelectClassActivity.class);
                        break;
                    default:
                        break;
                }
                startActivity(intent);
                Toast.makeText(SelectSchoolActivity.this,mSchoolList.get(position - 2).getSchoolName()+"",Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initView() {
        myRecyclerView = (XRecyclerView)findViewById(R.id.recyclerView_school);
        findViewById(R.id.entoll_choice_school_back).setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myRecyclerView.setLayoutManager(layoutManager);
        myRecyclerView.setRefreshProgressStyle(0);
        myRecyclerView.setLaodingMoreProgressStyle(7);
        myRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        myRecyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        View header = LayoutInflater.from(this).inflate(R.layout.search_title_layout,(ViewGroup) findViewById(android.R.id.content),false);
        myRecyclerView.addHeaderView(header);
        header.findViewById(R.id.et_search_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SelectSchoolActivity.this, UnitActivity.class);
                // Unlike the certification list, which sends from "1" alone, this search also
                // receives choiceType.
                intent.putExtra("from","2");
                intent.putExtra("choiceType",choiceType);
                startActivity(intent);
            }
        });
    }

    private void requestMethod(String num,String size){
        Map<String,String> params = new HashMap<>();
        params.put("searchType","s");
        params.put("page_num",num);
        params.put("page_size",size);
        OkHttpUtils.post().url("http://app.example/lovebaby1.0/appApplyRole/getTypeList.jhtml").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(SelectSchoolActivity.this,"失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // Only a body that ResponseUtil.responeMethod accepts is parsed and appended.
                Boolean flag =  ResponseUtil.responeMethod(SelectSchoolActivity.this,response);
                if (flag){
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONArray schoolArray = jobj.getJSONArray("result");
                        totalNum = jobj.getString("count");
                        Type listType = new TypeToken<ArrayList<SchoolBean>>(){}.getType();
                        List<SchoolBean> schoolList = new Gson().fromJson(schoolArray.toString(),listType);
                        // Pages accumulate in mSchoolList until the next refresh clears it.
                        mSchoolList.addAll(schoolList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Notified even after a JSONException, when the list is left as it was.
                    mSchoolAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.entoll_choice_school_back:
                finish();
                break;
            default:
                break;
        }
    }

}
