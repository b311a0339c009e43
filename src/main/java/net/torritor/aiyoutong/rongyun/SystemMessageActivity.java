/*
 * Lists the signed-in user's authentication requests and lets the user approve or reject each one.
 * onCreate reads the school id and name from shared preferences, and the user type, id and first
 * tid from the application object. It then posts the list query and builds the ListView with its
 * adapter. The response callback fills mList from the "result" array with Gson and sends a message
 * to mHandler, which shows either the list or the no-data layout. Each row's agree and refuse
 * buttons post a status for that entry and, on success, rerun the list query to refresh the rows.
 */
package net.torritor.aiyoutong.rongyun;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SystemMessageListBean;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.tool.ShowTimeString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class SystemMessageActivity extends Activity {

	private RelativeLayout				layout;
	private ListView					list;
	private SystemMessageAdapter		listItemAdapter;
	private List<SystemMessageListBean>	mList;
	private DisplayImageOptions			options;
	private ImageLoader					imageLoader;
	private Dialog						dg;
	private String						type;
	private String						id;
	private String						schoolName;
	private String						schoolId;
	private String						mTid;
	/**
	 * Message code that the response callback sends to mHandler; the handler acts only on this
	 * value and ignores all others.
	 */
	private final int					SUCCESS_REQUEST_SMA=70422;

	private AttenceHandler				mHandler	= new AttenceHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		// Loading dialog shown while the list request runs; it is cancelled in both the error
		// callback and the response callback.
		dg = FullSreenTool.createFrameLoadingDialog(this);

		// The head image stands in for an empty URI, a failed load and a load in progress; the
		// displayer crops the avatar to a circle, with memory and disk caching on.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.head)
													.showImageOnFail(R.mipmap.head)
													.showImageOnLoading(R.mipmap.head)
													.displayer(new CircleBitmapDisplayer())// 设置用户图像圆形，
													.cacheInMemory(true)
													.cacheOnDisk(true)
													.build();
		imageLoader = ImageLoader.getInstance();
		// One preferences file holds both keys, and empty strings are the defaults; schoolName is
		// later put in front of the class name in rows of type "4" and "5".
		SharedPreferences sp = getSharedPreferences("schoolId", MODE_PRIVATE);
		schoolId = sp.getString("schoolId", "");
		schoolName = sp.getString("schoolName", "");

		UserBean userBean = ((LoveBabyApp) getApplication()).getUserBean();
		List<String> tid = ((LoveBabyApp) getApplication()).getTid();
		// Only the first tid is used; if the list is null or empty, mTid stays null.
		if (tid != null && !tid.isEmpty()) {
			mTid = tid.get(0);
		}
		type = userBean.getType();
		id = userBean.getId();
		// The query is sent only when both type and id are non-empty; otherwise mList stays empty
		// and neither the list nor the no-data layout is toggled.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
			requestClass();
		}
		onListView();
	}

	public void onListView() {
		list = (ListView) findViewById(R.id.System_message_listview);
		layout=(RelativeLayout) findViewById(R.id.all_no_data_layout);
		// The adapter reads mList directly, so the callback's clear and addAll on this same list
		// are what the rows show after notifyDataSetChanged.
		mList = new ArrayList<SystemMessageListBean>();
		listItemAdapter = new SystemMessageAdapter();

		list.setAdapter(listItemAdapter);
	}

	// 请求数据
	private void requestClass() {
		dg.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("type", type);
		params.put("tid", mTid);
		// Status "0" with page 0 and a page size of 1000 fetches up to 1000 entries in a single
		// request.
		params.put("status", "0");
		params.put("page_num", "0");
		params.put("page_size", "1000");
		String url = "http://api-host.example/lovebaby1.0/authentication/getAuthenticationList.jhtml";
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				Log.d("------", "-" + "-" + response);
				JSONObject jobj;
				try {
					jobj = new JSONObject(response);
					String flag = jobj.getString("flag");
					// A flag of "1" means success; any other value shows the request_fail toast
					// and leaves mList unchanged.
					if (TextUtils.equals(flag, "1")) {
						// Clearing first makes a refresh after agree or refuse replace the rows
						// instead of appending duplicates.
						mList.clear();
						JSONArray messageArray = jobj.getJSONArray("result");
						Type listType = new TypeToken<ArrayList<SystemMessageListBean>>() {
						}.getType();
						List<SystemMessageListBean> messageList = new Gson().fromJson(	messageArray.toString(),	listType);
						mList.addAll(messageList);
						// Visibility and the adapter refresh happen in the handler, which was
						// created while the activity was being constructed and so runs on the
						// activity's thread.
						Message msg = new Message();
						msg.what = SUCCESS_REQUEST_SMA;
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(SystemMessageActivity.this, SystemMessageActivity.this.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure the adapter is redrawn with whatever mList still holds.
					listItemAdapter.notifyDataSetChanged();
					Toast.makeText(SystemMessageActivity.this, SystemMessageActivity.this.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				}
				// Reached after success, a failed flag or a JSON exception, so the dialog closes
				// in each of these cases.
				dg.cancel();
			}
		});
	}

	/**
	 * Closes the screen; the View parameter gives it the signature of a click handler.
	 */
	public void smReturn(View view) {
		finish();
	}

	class AttenceHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SUCCESS_REQUEST_SMA:
					// An empty result hides the list and shows the no-data layout instead.
					if (mList.size() == 0) {
						list.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
						
					} else {
						layout.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						listItemAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Adapter over mList that builds one row per authentication entry and wires that row's buttons
	 * to refuseOrNot.
	 */
	class SystemMessageAdapter extends BaseAdapter {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused.
			final View v = LayoutInflater.from(SystemMessageActivity.this).inflate(R.layout.system_message_lisview, parent, false);
			TextView mSML_TV_name = (TextView) v.findViewById(R.id.SML_TV_name);
			ImageView img_message = (ImageView) v.findViewById(R.id.img_message);
			TextView sml_phone = (TextView) v.findViewById(R.id.sml_phone);
			TextView join = (TextView) v.findViewById(R.id.ShenQingJR);

			TextView mSML_TV_School_Class = (TextView) v.findViewById(R.id.SML_TV_School_Class);
			TextView mSML_TV_Position = (TextView) v.findViewById(R.id.SML_TV_Position);
			TextView mSML_tv_time = (TextView) v.findViewById(R.id.SML_tv_time);
			TextView mShenQingZW = (TextView) v.findViewById(R.id.ShenQingZW);
			Button agree = (Button) v.findViewById(R.id.SML_btn_tongyi);
			Button refuse = (Button) v.findViewById(R.id.SML_btn_jujue);
			final SystemMessageListBean bean = mList.get(position);
			String requestType = bean.getType();
			// The request type picks the labels: "3" shows the name with the manager string, "4"
			// shows schoolName + "的" + name with the teacher string, "2" also changes the join
			// label and uses the leader string, and "5" changes the position label and shows the
			// baby name + "的" + relation. Any other value leaves these views as the layout defines
			// them.
			switch (requestType) {
				case "3":
					mSML_TV_School_Class.setText(bean.getName());
					mSML_TV_Position.setText(SystemMessageActivity.this.getResources().getString(R.string.activity_entoll_certification_kindergarten_manager));
					break;
				case "4":
					mSML_TV_School_Class.setText(schoolName + "的" + bean.getName());
					mSML_TV_Position.setText(SystemMessageActivity.this.getResources().getString(R.string.activity_entoll_certification_kindergarten_teacher));
					break;
				case "2":
					join.setText("申请创建 :");
					mSML_TV_School_Class.setText(bean.getName());
					mSML_TV_Position.setText(SystemMessageActivity.this.getResources().getString(R.string.activity_entoll_certification_kindergarten_leader));
					break;
				case "5":
					mShenQingZW.setText(" 身   份 :");
					mSML_TV_School_Class.setText(schoolName + "的" + bean.getName());
					mSML_TV_Position.setText(bean.getBabyname() + "的" + bean.getBabyrelate());
					break;
			}
			mSML_TV_name.setText(bean.getUsername());
			imageLoader.displayImage(bean.getFtpimage(), img_message, options);
			sml_phone.setText(bean.getPhone());
			// The raw date string is turned into display text by ShowTimeString.ShowTime.
			mSML_tv_time.setText(ShowTimeString.ShowTime(bean.getDate()));

			
			agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Status "1" is sent for agree.
					refuseOrNot(bean.getId(),"1");
				}
			});
			refuse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
	                // Status "2" is sent for refuse.
	                refuseOrNot(bean.getId(),"2");
				}
			});

			return v;
		}

	//  同意和拒绝请求
		private void refuseOrNot(String aid,String status) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("aid", aid);
			map.put("status", status);
			OkHttpUtils.post().url("http://api-host.example/lovebaby1.0/authentication/authenticationCheck.jhtml ").params(map).build()
							.execute(new StringCallback() {

								@Override
								public void onError(Request request, Exception e) {
									// A network failure shows the request_fail toast and leaves
									// the rows as they are.
									Toast.makeText(SystemMessageActivity.this, SystemMessageActivity.this.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onResponse(String response) {
									Log.d("response", "response = " + response);
									try {
										JSONObject json = new JSONObject(response);
										if (TextUtils.equals(json.getString("flag"), "1")) {
												requestClass();
										} else {
											Toast.makeText(SystemMessageActivity.this, SystemMessageActivity.this.getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
		}
	}
}
