/*
 * Lists the resources of one category in a recycler view with pull-to-refresh and load-more, and
 * opens a chosen item in ResDetailActivity. The "id" intent extra picks the title and is sent as
 * tid with every POST. requestMethod appends each parsed page to mResList, which the adapter
 * shares, and stores the server's count in totalNum. Refresh empties the list and restarts at
 * pageNum 0. Load more advances pageNum by pageSize while it is below totalNum. An item click
 * passes the item's resource string on as "content".
 */
package net.torritor.aiyoutong.activity.res;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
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
import net.torritor.aiyoutong.adapter.ResListAdapter;
import net.torritor.aiyoutong.info.ResItemBean;
import net.torritor.aiyoutong.tool.DividerLine;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResListActivity extends Activity implements View.OnClickListener{

	private XRecyclerView xRecyclerView;
	//资源列表适配器
	private ResListAdapter mResListAdapter;
	//资源列表显示数据
	private List<ResItemBean> mResList = new ArrayList<ResItemBean>();
	
	private String resId;

	private TextView mTitle;
	/**
	 * This is sent as page_num. It starts at 0 and grows by pageSize on each load, so it counts
	 * items rather than pages: 0, 10, 20.
	 */
	private int pageNum = 0;
	private String pageSize = "10";
	/**
	 * This holds the server's count string and onLoadMore parses it, so it must be a decimal
	 * integer. The initial "0" makes the check 0 < 0 fail, so load more requests nothing before
	 * the first response.
	 */
	private String totalNum = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_list);
		initView();
		initRecyclerView();
		initData();
	}
	
	private void initView() {

		findViewById(R.id.res_list_back_linear).setOnClickListener(this);
		xRecyclerView = (XRecyclerView) findViewById(R.id.res_list_recycler);
		mTitle = (TextView) findViewById(R.id.res_list_title);
	}

	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		xRecyclerView.setLayoutManager(layoutManager);
		xRecyclerView.setRefreshProgressStyle(0);
		xRecyclerView.setLaodingMoreProgressStyle(7);
		xRecyclerView.setArrowImageView(R.mipmap.iconfont_downgrey);
		
		DividerLine dividerLine = new DividerLine(LinearLayoutManager.VERTICAL);
		dividerLine.setSize(1);
		dividerLine.setColor(getResources().getColor(R.color.color_grey_line));
		xRecyclerView.addItemDecoration(dividerLine);
	}
	
	private void initData() {
		resId = getIntent().getStringExtra("id");
		// Only "1", "2" and "3" set a title. Any other id keeps the layout's title but still
		// requests the list with that tid. The id must be non-null, since switching on a null
		// String throws NullPointerException.
		switch (resId) {
		case "1":
			mTitle.setText(getResources().getString(R.string.fragment_home_child_teach));
			break;
		case "2":
			mTitle.setText(getResources().getString(R.string.fragment_home_child_story));
			break;
		case "3":
			mTitle.setText(getResources().getString(R.string.fragment_home_child_music));
			break;
		default:
			break;
		}
		requestMethod(pageNum+"", pageSize);
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	// Items already shown are removed and redrawn before offset 0 is requested
                    	// again, so old rows do not stay beside the reloaded ones.
                    	mResList.clear();
                    	mResListAdapter.notifyDataSetChanged();
                    	//数据源重新计数
                    	pageNum = 0;                 
                    	requestMethod(pageNum+"", pageSize);
                        // This is called as soon as the request is queued, so the refresh header
                        // closes before the new data arrives.
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }
            
            @Override
            public void onLoadMore() {
            	Log.d("---------", "------------"+pageNum+"--------"+Integer.parseInt(totalNum));
        		// With count "25", the offsets 0, 10 and 20 pass this check and request page_num
        		// 10, 20 and 30. At 30 the check fails and only the footer is closed.
        		if(pageNum<Integer.parseInt(totalNum)){
        			Log.d("--------1-", "------------");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	pageNum = pageNum + Integer.parseInt(pageSize);
                        	requestMethod(pageNum+"", pageSize);
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000);
        		}else{
        			new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        	Log.d("------2---", "------------");
                        	mResListAdapter.notifyDataSetChanged();
                            xRecyclerView.loadMoreComplete();
                        }
                    }, 1000); 
           		}
            }
        });
		
		// 创建列表适配器
		mResListAdapter = new ResListAdapter(this, mResList);
		xRecyclerView.setAdapter(mResListAdapter);
		
		//RecyclerView点击事件
		mResListAdapter.setOnItemClickListener(new ResListAdapter.MyItemClickListener() {
			
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent();
				intent.setClass(ResListActivity.this, ResDetailActivity.class);
				// The position is shifted down by one before indexing mResList, so adapter
				// position 1 opens the first item. Its resource string becomes the detail screen's
				// url.
				intent.putExtra("content", mResList.get(position-1).getResource());
				startActivity(intent);				
			}
		});
		
	}
	
	private void requestMethod(String num, String size){
		Map<String, String> params = new HashMap<>();
		params.put("tid", resId);
		params.put("page_num", num);
		params.put("page_size", size);
		
		OkHttpUtils
		.post()
		.url("http://api.example/lovebaby1.0/resource/getResouce.jhtml")
		.params(params)
		.build()
		.execute(new StringCallback() {
			
			@Override
			public void onResponse(String response) {
				// When responeMethod returns false, nothing is parsed, added or redrawn.
				Boolean flag = ResponseUtil.responeMethod(ResListActivity.this,response);
				
				if(flag){
					try {
						// The body must be a JSON object with a "result" array and a "count"
						// value. If either is missing, a JSONException is printed and mResList
						// stays unchanged, because addAll comes last.
						JSONObject result = new JSONObject(response);
						JSONArray resArray = result.getJSONArray("result");
						totalNum = result.getString("count");
						
						Type listType = new TypeToken<ArrayList<ResItemBean>>(){}.getType();
						List<ResItemBean> resList = new Gson().fromJson(resArray.toString(), listType);
						//添加数据
						mResList.addAll(resList);
											
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					// This also runs after a parse failure and redraws whatever mResList already
					// holds.
					mResListAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError(Request request, Exception e) {
				// A network error only shows a short toast. The list and pageNum are left as they
				// are.
				Toast.makeText(ResListActivity.this, "失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.res_list_back_linear:
			finish();
			break;

		default:
			break;
		}
	}

}
