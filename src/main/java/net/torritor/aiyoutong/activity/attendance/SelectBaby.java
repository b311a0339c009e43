/*
 * Lists the babies returned for the id given in the intent and opens PersonageAttendance for the
 * one tapped. requestClass posts that id with the current month. Gson turns the reply's result
 * array into BabyListBean items appended to mList, and a message to AttenceHandler then refreshes
 * the list adapter. The adapter reads mList directly, so rows, taps and item data all follow its
 * order.
 */
package net.torritor.aiyoutong.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.BabyListBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBaby extends Activity {
	private List<BabyListBean> mList = new ArrayList<BabyListBean>();
	private SelectBabyAttenceAdapter listItemAdapter;
	private String id;
	private String type;
	private String schoolId;
	/**
	 * Message code from the callback that tells mHandler to refresh the list.
	 */
	private final int SUCCESS_REQUEST_SB = 4630;
	private AttenceHandler mHandler = new AttenceHandler();
	private String mID;
	
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private String AttendanceState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbaby);
		options =  new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.head) // resource or drawable
		 .showImageOnFail(R.mipmap.head) // resource or drawable
		 .showImageOnLoading(R.mipmap.head) //  加载时图片更换的图片
		 .displayer(new CircleBitmapDisplayer())
		 .cacheInMemory(true) // default
		 .cacheOnDisk(true) // default
		 .build();
		imageLoader = ImageLoader.getInstance();
		// Sent as "id" in the request and passed on to PersonageAttendance as "classId".
		mID = getIntent().getStringExtra("id");
		SharedPreferences s = getSharedPreferences("schoolId", MODE_PRIVATE);
		// Falls back to an empty string when no school id has been stored.
		schoolId = s.getString("schoolId", "");

		// The cast requires the application class to be LoveBabyApp.
		UserBean userBean = ((LoveBabyApp) this.getApplication()).getUserBean();
		type = userBean.getType();
		id = userBean.getId();

		// onListView runs right after this in the same onCreate and sets listItemAdapter, which
		// handleMessage uses.
		requestClass();
		onListView();

	}
	
	private void requestClass(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",mID);	
		// The current month by the device clock, zero-padded, so March gives year-03.
		params.put("date",new SimpleDateFormat("yyyy-MM").format(new Date()));
		String url = "http://api.example/lovebaby1.0/appCheckBaby/getCheckBabies.jhtml";
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				
			}

			@Override
			public void onResponse(String response) {
				Log.d("------", "--"+response);
				try {
					JSONObject jobj = new JSONObject(response);
					String flag = jobj.getString("flag");
					if (TextUtils.equals(flag, "1")) {
						JSONArray babyArray = jobj.getJSONArray("result");
						// A missing state or result key throws and is caught below, which shows
						// the same failure toast as a flag other than "1".
						AttendanceState = jobj.getString("state");
						Type listType = new TypeToken<ArrayList<BabyListBean>>(){}.getType();
						// Gson fills each BabyListBean from the matching JSON fields of one array
						// entry.
						List<BabyListBean> babyList = new Gson().fromJson(babyArray.toString(), listType);
						// Items are appended rather than replacing the list; requestClass runs
						// only once, from onCreate, so mList starts empty.
						mList.addAll(babyList);
						 Message msg = new Message();
						 msg.what = SUCCESS_REQUEST_SB;
						 mHandler.sendMessage(msg);
					} else {
						Toast.makeText(SelectBaby.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SelectBaby.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		
	}
	
	//点击返回
	public void onSBReturn(View view) {
		finish();
	}
	
	// 加载宝贝列表
	public void onListView() {
		ListView list = (ListView) findViewById(R.id.Sbaby_listview);
		listItemAdapter = new SelectBabyAttenceAdapter();
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent =new Intent();
				intent.setClass(SelectBaby.this, PersonageAttendance.class);
				// PersonageAttendance reads these four extras by the same keys.
				intent.putExtra("classId", mID);
				// position indexes mList, as getCount and getItem do.
				intent.putExtra("id", mList.get(position).getId());
				intent.putExtra("babyName", mList.get(position).getBabyName());
				intent.putExtra("ftpimage",mList.get(position).getFtpimage());
				startActivity(intent);
			}
		});
	}

	// 使用baseadapter绑定控件
	class SelectBabyAttenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a row and fills its name and round avatar from the bean at
			// position.
			View view = LayoutInflater.from(SelectBaby.this).inflate(R.layout.selectbaby_listview_item, parent, false);
			TextView mBabyName = (TextView) view.findViewById(R.id.baby_listview_babyname);
			ImageView mBabyImage = (ImageView) view.findViewById(R.id.baby_list_imageView);
			 
			BabyListBean bean = mList.get(position);
			mBabyName.setText(bean.getBabyName());
			imageLoader.displayImage(bean.getFtpimage(),mBabyImage,options);

			return view;
		}

	}
	
	// 定义一个Handler，并且重写handleMessage（）方法来处理子次线程发送过来的消息更新UI
    class  AttenceHandler extends Handler{
    	 @Override
         public void handleMessage(Message msg) {	
                 super.handleMessage(msg);
                 switch (msg.what) {
                         case SUCCESS_REQUEST_SB:
                        	 // Makes the list reread mList after the callback has appended to it.
                        	 listItemAdapter.notifyDataSetChanged();
                             break;
                 }
         }
    }
	
	
}
