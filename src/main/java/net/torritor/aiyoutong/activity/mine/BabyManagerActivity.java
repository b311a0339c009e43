/*
 * Lists the babies of one class, passed in as the "classId" extra, and lets the user add or delete
 * them. babyList loads the list from the server into mBabyList, which the adapter wraps directly.
 * babyDelete removes one baby on the server and then from the local list. Both post a what code to
 * BabyHandler, which switches between the list and the no-data layout. Deleting relies on the
 * long-click listener storing longPressedPosition before the context menu item is chosen, and
 * returning from the add screen reloads the whole list.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import net.torritor.aiyoutong.adapter.BabyListAdapter;
import net.torritor.aiyoutong.info.BabyBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyManagerActivity extends Activity implements View.OnClickListener{
	private ListView mListView;
	private RelativeLayout mAllNoDataLayout;
	private List<BabyBean> mBabyList;
	private BabyListAdapter mAdapter;
	/**
	 * What codes handled by BabyHandler.
	 */
	private final int HAS_DATA = 291;
	private final int NO_DATA = 290;
	private final int DEL_CLASS_SUCCESS = 292;
	private BabyHandler mHandler;
	private String classId;        // 班级ID
	private String deleteId;       // 删除宝宝id
	private Dialog dg;          // 等待数据加载框
	/**
	 * Position saved by the long-click listener and read when the delete item is chosen.
	 */
	private int longPressedPosition;

	private static final int DELETE_MENU_ID = Menu.FIRST + 1;   // 定义删除菜单id

	public BabyManagerActivity() {
		// Built when the activity is instantiated, on the thread that creates it, so its messages
		// are handled there.
		mHandler = new BabyHandler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_manager);
		classId = getIntent().getStringExtra("classId");
		// Created before initData because babyList shows it immediately.
		dg = FullSreenTool.createLoadingDialog(this);
		initData();
	}

	private void initData() {
		mAllNoDataLayout = (RelativeLayout) findViewById(R.id.all_no_data_layout);
		mListView = (ListView) findViewById(R.id.baby_manager_listView);
		findViewById(R.id.mine_add_baby).setOnClickListener(this);
		findViewById(R.id.baby_manager_back).setOnClickListener(this);
		// The same list instance goes to the adapter below, so later clear, addAll and remove
		// calls in the callbacks show up after notifyDataSetChanged.
		mBabyList = new ArrayList<>();
		babyList();

		mAdapter = new BabyListAdapter(this,mBabyList);
		mListView.setAdapter(mAdapter);
		// 宝宝列表长按删除
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 为条目注册一个菜单
				registerForContextMenu(mListView);
				longPressedPosition = position;
				// Returning false leaves the long press unconsumed so the registered context menu
				// opens.
				return false;
			}
		});
	}

	// 创建上下文菜单
	/**
	 * 当View注册上下文菜单时候回调用这个方法,方法内部一般给菜单添加一个或多个菜单项
	 * 当用户长按时就会弹出菜单
	 * @param menu  需要填充的菜单
	 * @param v     希望弹出上下文菜单的view
	 * @param menuInfo 为上下文菜单提供一些额外的信息,一般由调用的view决定
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
		// Group 0, item DELETE_MENU_ID, order 1; onContextItemSelected matches on that id.
		menu.add(0, DELETE_MENU_ID, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	// 注册上下文菜单选项监听
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case DELETE_MENU_ID:
				// Uses the position from the last long click; the id is kept in deleteId for both
				// the request and the local removal.
				BabyBean info = mBabyList.get(longPressedPosition);
				deleteId = info.getId();
				dg.show();
				babyDelete();
				break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.baby_manager_back:
				finish();
				break;
			case R.id.mine_add_baby:
				Intent addBaby = new Intent();
				addBaby.setClass(BabyManagerActivity.this, BabyAddActivity.class);
				addBaby.putExtra("classId", classId);
				startActivityForResult(addBaby, 0x111);
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the add screen, including a cancel, triggers a full reload.
		if (requestCode==0x111){
			babyList();
		}
	}


/*
* 请求网络数据成功刷新界面
* */
	class  BabyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HAS_DATA:
					mListView.setVisibility(View.VISIBLE);
					mAllNoDataLayout.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					break;
				case NO_DATA:
					mListView.setVisibility(View.GONE);
					mAllNoDataLayout.setVisibility(View.VISIBLE);
					break;
				case DEL_CLASS_SUCCESS:
					// After a deletion, which layout is visible depends on whether any baby is
					// left.
					if (mBabyList.isEmpty()) {
						mListView.setVisibility(View.GONE);
						mAllNoDataLayout.setVisibility(View.VISIBLE);
					} else {
						mListView.setVisibility(View.VISIBLE);
						mAllNoDataLayout.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	}

/*
		删除宝宝信息
	 */
	private void babyDelete() {
		Map<String, String> params = new HashMap<>();
		params.put("id", deleteId);

		OkHttpUtils.post()
				.url("http://api.example/lovebaby1.0/manergerMembers/deleteBabies.jhtml")
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(BabyManagerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
						dg.cancel();
					}
					@Override
					public void onResponse(String response) {
						try {
							String flag = new JSONObject(response).getString("flag");		// 响应的结果 1为成功
							if("1".equals(flag)){
								Toast.makeText(BabyManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								// 从列表中移除已删除的宝宝
								for (int i = 0; i < mBabyList.size(); i++) {
									// Only the first entry with the deleted id is removed.
									if (TextUtils.equals(mBabyList.get(i).getId(), deleteId)) {
										mBabyList.remove(i);
										break;
									}
								}
								Message msg = new Message();
								msg.what = DEL_CLASS_SUCCESS;
								mHandler.sendMessage(msg);
							}else{
								Toast.makeText(BabyManagerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Closed after success, after a failed flag and after a JSON parse error.
						dg.cancel();
					}
				});
	}

// 宝宝列表请求网络数据
	private void babyList() {
		dg.show();
		Map<String, String> params = new HashMap<>();
		params.put("cid", classId);
		params.put("page_num", "0");
		// Page 0 with size 1000 fetches the class in one page.
		params.put("page_size", "1000");

		OkHttpUtils.post().url("http://api.example/lovebaby1.0/manergerMembers/getBabies.jhtml")
				.params(params)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						// A network error only closes the dialog; the list and layout stay as they
						// were.
						dg.cancel();
					}

					@Override
					public void onResponse(String response) {
						// Cleared before parsing, so a failed flag or a parse error leaves an
						// empty list and ends in NO_DATA.
						mBabyList.clear();
						try {
							JSONObject jobj = new JSONObject(response);
							String flag = jobj.getString("flag");
							if(TextUtils.equals(flag,"1")){
								JSONArray array = jobj.getJSONArray("result");
								Type type = new TypeToken<ArrayList<BabyBean>>() {
								}.getType();
								List<BabyBean> list = new Gson().fromJson(array.toString(),type);
								mBabyList.addAll(list);
							}else{
								Toast.makeText(BabyManagerActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(mBabyList.size()!=0){
							Message msg = new Message();
							msg.what = HAS_DATA;
							mHandler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = NO_DATA;
							mHandler.sendMessage(msg);
						}
						dg.cancel();
					}
				});
	}
}
