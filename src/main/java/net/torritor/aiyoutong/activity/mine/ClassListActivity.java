/*
 * Lists the classes the user can see. Depending on how the screen was opened, it either lets the
 * user pick a class for the baby screen or, for user types "2" and "3", lets them add and delete
 * classes. onCreate reads the user id and type from the application's user bean and the school id
 * from preferences, then initData starts the class request and wires up the list. The network
 * callbacks fill the shared listClass, which the adapter shows directly, and post messages to
 * mHandler, which switches between the list and the empty layout and refreshes the adapter.
 * Deletion takes deleteId from the long-pressed row, calls the server, and on success removes that
 * id from the list.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.ClassBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListActivity extends Activity implements View.OnClickListener {

	private ListView mListView;
	private ClassAddAdapter mAdapter;
	private LinearLayout mButton_return;
	private RelativeLayout mButton_add;
	private String uId;
	private String schoolId;
	private String type;
	private String fromIntent;
	/**
	 * Shared by reference with the adapter, so every clear, add or remove here shows up once
	 * notifyDataSetChanged is called.
	 */
	private List<ClassBean> listClass = new ArrayList<ClassBean>();
	private static final int MENU_DELETE_CLASS = 2;
	/**
	 * Id of the class being deleted; it is set before classDelete runs and read again by the
	 * handler to find the row to remove.
	 */
	private String deleteId;
	private final int ADD_CLASS_MESSAGE = 34408;
	private Dialog dg;
	private RelativeLayout mAllNoDataLayout;
	private TextView mTitle;
	
	private final int DEL_CLASS_SUCCESS = 34436;
	private final int REQUEST_CLASS_SUCCESS_HAS_DATA = 34435;
	private final int REQUEST_CLASS_SUCCESS_NO_DATA = 34434;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_list);
		// Created before initData because requestClass shows this dialog straight away.
		dg = FullSreenTool.createLoadingDialog(ClassListActivity.this);
		UserBean bean = ((LoveBabyApp)getApplication()).getUserBean();
		SharedPreferences sp = getSharedPreferences("schoolId", MODE_PRIVATE);
		uId = bean.getId();
		// An unset preference gives an empty school id, which is then sent as sid.
		schoolId = sp.getString("schoolId", "");
		type = bean.getType();
		// The "intent" extra picks the mode; only the value "baby" turns the screen into a class
		// picker.
		fromIntent = getIntent().getStringExtra("intent");
		initViews();
		initData();
	}

	private void initViews() {
		mButton_return = (LinearLayout) findViewById(R.id.class_manager_back);
		mButton_add = (RelativeLayout) findViewById(R.id.mine_add_class);
		mListView = (ListView) findViewById(R.id.listView_classList);
		mAllNoDataLayout = (RelativeLayout) findViewById(R.id.all_no_data_layout);
		mTitle = (TextView)findViewById(R.id.choose_title);
	}

	private void initData() {
		// 设置ListView的内容
		requestClass();
		// The adapter wraps listClass itself rather than a copy, so the request's results appear
		// once the handler notifies it.
		mAdapter = new ClassAddAdapter(this, listClass);
		mListView.setAdapter(mAdapter);
		mButton_return.setOnClickListener(this);
		// In picker mode the add button is hidden, a tap opens BabyManagerActivity with the tapped
		// class id, and long-press delete is not set up.
		if(TextUtils.equals(fromIntent, "baby")){
			mTitle.setText(getResources().getString(R.string.activity_entoll_choice_class));
			mButton_add.setVisibility(View.GONE);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent();
					intent.setClass(ClassListActivity.this, BabyManagerActivity.class);
					intent.putExtra("classId", listClass.get(position).getId());
					startActivity(intent);
				}
			});
		}else{
			// Only types "2" and "3" get long-press delete and the add button; any other type gets
			// a list with no actions.
			if(TextUtils.equals("2", type) 
					|| TextUtils.equals("3", type)){
				mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					
					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view,
							int position, long id) {
						registerForContextMenu(mListView);
						// Saved for onContextItemSelected, which reads it to know which row was
						// pressed.
						longPressedPosition = position;	
						// Returning false leaves the long press unconsumed, so the list goes on to
						// open the context menu registered just above.
						return false;
					}
					
				});
				mButton_add.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.class_manager_back:
			ClassListActivity.this.finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.mine_add_class:
			Intent intent = new Intent(ClassListActivity.this,ClassAddActivity.class);
			// onActivityResult matches request code 5 to reload the list.
			startActivityForResult(intent, 5);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 5:
			// Reloads only when the add screen returned an Intent; the result code is not checked.
			if (data != null) {
				requestClass();
			}
			break;

		default:
			break;
		}
	}

	private void requestClass() {
		dg.show();
		String url;
		Map<String, String> params = new HashMap<String, String>();
		// Types "2" and "3" load every class of the school in one page (page 0, size 1000); any
		// other type loads the classes tied to the user id.
		if(TextUtils.equals(type, "2") || TextUtils.equals(type, "3")){
			url = "http://api.server.example/lovebaby1.0/appnotice/getClasses.jhtml";
			params.put("sid", schoolId);
			params.put("page_num", "0");
			params.put("page_size", "1000");
		}else{
			url = "http://api.server.example/lovebaby1.0/manergerMembers/getClasses.jhtml";
			params.put("id", uId);
		}
		OkHttpUtils
		.post()
		.url(url)
		.params(params)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
				// On a network error only the dialog is closed; the list and its visibility stay
				// as they were.
				dg.cancel();			
			}

			@Override
			public void onResponse(String response) {
				try {
					// Cleared first, so a bad JSON body or a flag other than "1" leaves the list
					// empty and the empty layout shown.
					listClass.clear();
					JSONObject jobj = new JSONObject(response);
					if(TextUtils.equals(jobj.getString("flag"), "1")){
						JSONArray classArray = jobj.getJSONArray("result");
						Type listType = new TypeToken<ArrayList<ClassBean>>(){}.getType();
						// Gson maps each element of result to a ClassBean through the TypeToken,
						// which keeps the generic ArrayList type.
						List<ClassBean> classList = new Gson().fromJson(classArray.toString(), listType);
						listClass.addAll(classList);			
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The view change goes through mHandler; for example, 3 classes send HAS_DATA and
				// show the list, while 0 send NO_DATA and show the empty layout.
				if(listClass.size() != 0){
					Message msg = new Message();
					msg.what = REQUEST_CLASS_SUCCESS_HAS_DATA;
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = REQUEST_CLASS_SUCCESS_NO_DATA;
					mHandler.sendMessage(msg);
				}
				
				dg.cancel();

			}

		});

	}

	// row that was long-pressed, used by the delete menu item
	private int longPressedPosition;
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Delete entry with id MENU_DELETE_CLASS, which onContextItemSelected matches.
		menu.add(0, MENU_DELETE_CLASS, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case MENU_DELETE_CLASS:
			// Uses the position saved at long press; deleteId must be set before classDelete runs,
			// because classDelete sends it.
			ClassBean info = listClass.get(longPressedPosition);
			deleteId = info.getId();
			dg.show();
			classDelete();
			break;

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Posts the saved deleteId. A flag of "1" shows a success toast and sends DEL_CLASS_SUCCESS so
	 * the handler removes the row; any other flag only shows a failure toast.
	 */
	private void classDelete() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", deleteId);
		OkHttpUtils
		.post()
		.url("http://api.server.example/lovebaby1.0/manergerMembers/deleteClass.jhtml")
		.params(params)
		.build()
		.execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					String flag = jobj.getString("flag");
					if ("1".equals(flag)) {
						Toast.makeText(ClassListActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						Message msg = new Message();
						msg.what = DEL_CLASS_SUCCESS;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(ClassListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, failure and parse errors alike, so the dialog closes
				// after every response.
				dg.cancel();

			}

		});
	}

	/**
	 * Shows each ClassBean's name and creation date, and uses the position as the item id.
	 */
	class ClassAddAdapter extends BaseAdapter {

		private Context context;
		private List<ClassBean> classBeanList;

		public ClassAddAdapter(Context context, List<ClassBean> classBeanList) {
			this.context = context;
			this.classBeanList = classBeanList;
		}

		@Override
		public int getCount() {
			return classBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			return classBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.item_class_list_item_layout, parent, false);
			TextView mName = (TextView) view.findViewById(R.id.class_add_name);
			TextView mTime = (TextView) view.findViewById(R.id.class_add_time);
			mName.setText(classBeanList.get(position).getClassName());
			mTime.setText(classBeanList.get(position).getCreateDate());

			return view;
		}

	}
	
	/**
	 * Created without a looper argument while the activity is being built, so its messages run on
	 * that thread, where the list and view changes from network callbacks take effect.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch(msg.what){
			case REQUEST_CLASS_SUCCESS_NO_DATA:
				mListView.setVisibility(View.GONE);
				mAllNoDataLayout.setVisibility(View.VISIBLE);
				break;
			case REQUEST_CLASS_SUCCESS_HAS_DATA:
				mListView.setVisibility(View.VISIBLE);
				mAllNoDataLayout.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				break;
			case ADD_CLASS_MESSAGE:
				mAdapter.notifyDataSetChanged();
				break;
			case DEL_CLASS_SUCCESS:
				// drop the deleted class from the shown list
				for (int i = 0; i < listClass.size(); i++) {
					if (TextUtils.equals(listClass.get(i).getId(), deleteId)) {
						listClass.remove(i);
						// Only the first row with that id is removed, and stopping at once avoids
						// walking the indices that shifted after the remove.
						break;
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Created with the activity, so it exists before any request callback can post to it.
	 */
	private MyHandler mHandler = new MyHandler();


}
