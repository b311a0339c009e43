/*
 * Pages through the classes of the school whose id arrives as the schoolId extra, then hands the
 * chosen class on to certification. requestMethod posts sid, page_num and page_size, parses the
 * "result" array with Gson into mClassList and stores "count" in totalNum. Pull to refresh and
 * load more both call it again after a one second delay. pageNum is an item offset that grows by
 * pageSize, and totalNum bounds it. Tapping a class starts EntollCertificationActivity with the
 * class id and name and, for choiceType "4" or "5", that same value as type.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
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
import net.torritor.aiyoutong.adapter.SelectClassAdapter;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.ClassBean;
import net.torritor.aiyoutong.tool.DividerItemDecoration;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassActivity extends Activity  implements View.OnClickListener{
    private XRecyclerView myRecyclerView;
    private List<ClassBean> mClassList = null;
    private SelectClassAdapter mClassAdapter;
    /**
     * Offset sent as page_num: 0, then 10, 20 and so on, stepping by pageSize.
     */
    private int pageNum = 0;
    private String pageSize = "10";
    private String schoolId;
    /**
     * Total count from the last successful response, kept as text and parsed on every load more;
     * while it is "0", no further page is requested.
     */
    private String totalNum = "0";
    /**
     * Set by SelectSchoolActivity to "4" for the teacher path or "5" for the parent path.
     */
    private String choiceType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_class);
        LoveBabyApp.addActivity(this);
        schoolId = getIntent().getStringExtra("schoolId");
        choiceType = getIntent().getStringExtra("choiceType");
        initView();
        initDate();
    }

    private void initView() {
        myRecyclerView = (XRecyclerView)findViewById(R.id.recyclerView_class);
        findViewById(R.id.entoll_choice_class_back).setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        myRecyclerView.setLayoutManager(layoutManager);
        myRecyclerView.setRefreshProgressStyle(0);
        myRecyclerView.setLaodingMoreProgressStyle(7);
        myRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
        myRecyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));

    }

    private void initDate() {
        requestMethod(pageNum + "",pageSize);
        myRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //refresh data here
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // A refresh drops every loaded class and restarts at offset 0, so
                        // afterwards the list holds only the first page again.
                        mClassList.clear();
                        mClassAdapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestMethod(pageNum + "",pageSize);
                        myRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

                Log.d("---------" + "","------------" + pageNum + "--------" + Integer.parseInt(totalNum));
                // Worked example with count "25": offsets 0 to 10, 10 to 20 and 20 to 30 each
                // fetch one more page. At 30 the test fails, and the else branch only ends the
                // loading state.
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
                    // Past the last page no request is made; the delay and loadMoreComplete still
                    // end the footer's loading state.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            Log.d("------2---" + "","------------");
                            mClassAdapter.notifyDataSetChanged();
                            myRecyclerView.loadMoreComplete();
                        }
                    }, 1000);//refresh data here
                }
            }
        });

        mClassList = new ArrayList<>();
        mClassAdapter = new SelectClassAdapter(mClassList);
        myRecyclerView.setAdapter(mClassAdapter);
        mClassAdapter.setOnItemClickListener(new SelectClassAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position minus 1 indexes mClassList, so position 1 is the first class.
                Toast.makeText(SelectClassActivity.this,mClassList.get(position - 1).getClassName()+"",Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                intent.putExtra("classId",mClassList.get(position - 1).getId());
                intent.putExtra("className",mClassList.get(position - 1).getClassName());
                // Only "4" and "5" add a type extra; any other choiceType starts the next screen
                // without one.
                switch (choiceType){
                    case "4":
                        intent.putExtra("type","4");
                        break;
                    case "5":
                        intent.putExtra("type","5");
                        break;
                    default:
                        break;
                }
                intent.setClass(SelectClassActivity.this,EntollCertificationActivity.class);
                startActivity(intent);
            }
        });
    }

    private void requestMethod(String num,String size){
        Map<String,String> params = new HashMap<>();
        params.put("sid",schoolId);
        params.put("page_num",num);
        params.put("page_size",size);
        OkHttpUtils.post().url("http://app.example/lovebaby1.0/appnotice/getClasses.jhtml").params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(SelectClassActivity.this,"失败",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onResponse(String response) {
                // ResponseUtil.responeMethod decides whether the body counts as a success;
                // otherwise nothing is appended and the adapter is not notified.
                Boolean flag =  ResponseUtil.responeMethod(SelectClassActivity.this,response);
                if (flag){
                    try {
                        JSONObject jobj = new JSONObject(response);
                        JSONArray classArray = jobj.getJSONArray("result");
                        totalNum = jobj.getString("count");
                        Type listType = new TypeToken<ArrayList<ClassBean>>(){}.getType();
                        List<ClassBean> classList = new Gson().fromJson(classArray.toString(),listType);
                        // Each page is appended rather than replacing the list, so the adapter
                        // shows every page fetched since the last refresh.
                        mClassList.addAll(classList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing threw, in which case mClassList is unchanged.
                    mClassAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.entoll_choice_class_back:
                finish();
                break;
            default:
                break;
        }
    }
}
