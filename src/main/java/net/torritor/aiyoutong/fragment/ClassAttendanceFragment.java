/*
 * Lists the school's classes and opens the monthly attendance report for the tapped class.
 * onCreate reads the school id from shared preferences and the user type and id from the
 * application object, then posts a class request whose endpoint and parameters depend on the user
 * type. A successful reply is appended to mList as ClassBean objects, its "count" is kept when
 * present, and a message to AttenceHandler makes MyAttenceAdapter redraw. The request, the adapter
 * and the click listener share mList, and the adapter exists only after onCreateView.
 */
package net.torritor.aiyoutong.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import net.torritor.aiyoutong.activity.attendance.AttendanceMonthlyReport;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.ClassBean;
import net.torritor.aiyoutong.info.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*月季度考勤*/
public class ClassAttendanceFragment extends Fragment {
	private String type;
	private String id;
	private String schoolId;
	private String totalNum;
	/**
	 * Message code that AttenceHandler treats as "classes loaded, refresh the adapter".
	 */
	private final int SUCCESS_REQUEST = 0x1211;
	private List<ClassBean> mList = new ArrayList<>();
	private MyAttenceAdapter listItemAdapter;
	View rootView;
	/**
	 * Built during field initialisation, so the Handler is bound to the Looper of the thread
	 * creating the fragment.
	 */
	private AttenceHandler mHandler = new AttenceHandler();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences schoolIdSP = getActivity().getSharedPreferences(
				"schoolId", Context.MODE_PRIVATE);
		// An empty string is used when no school id is stored, and it is sent unchanged as "sid".
		schoolId = schoolIdSP.getString("schoolId", "");

		LoveBabyApp app = (LoveBabyApp) getActivity().getApplication();
		UserBean userBean = app.getUserBean();
		type = userBean.getType();
		id = userBean.getId();
		// Started in onCreate, before the list view exists, so results are held in mList until the
		// adapter shows them.
		requestClass();
	}

	private void requestClass() {
		Map<String,String> params = new HashMap<>();
		String url;
		// Types "4" and "5" query by the user's id. Any other type, null included since
		// TextUtils.equals handles null, queries by school id with page 0 and page size 1000.
		if (TextUtils.equals(this.type,"4") || TextUtils.equals(this.type,"5")){
			 url = "http://ayt.tcsgarden.com/lovebaby1.0/manergerMembers/getClasses.jhtml";
			params.put("id",id);
		}else {
			 url = "http://ayt.tcsgarden.com/lovebaby1.0/appnotice/getClasses.jhtml";
			params.put("sid", schoolId);
			params.put("page_num","0");
			params.put("page_size","1000");
		}
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// The toast is shown only while the fragment is still attached to an activity.
				if (getActivity() != null) Toast.makeText(getActivity(),"获取数据失败",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					Log.d("responese","responese  = " + response);
					String flag = jobj.getString("flag");
					// Any flag other than "1" is a failure. A missing "flag" or "result" key
					// throws JSONException, which is only printed.
					if (TextUtils.equals(flag,"1")){
						JSONArray classArray = jobj.getJSONArray("result");
						// "count" is optional here, and totalNum keeps its previous value (null
						// initially) when the key is absent.
						if (jobj.has("count")) {
							totalNum = jobj.getString("count");
						}
						// The TypeToken subclass carries the generic list type so Gson yields
						// ClassBean elements.
						Type listType = new TypeToken<ArrayList<ClassBean>>() {
						}.getType();
						List<ClassBean> classList = new Gson().fromJson(classArray.toString(), listType);
						// Results are appended, so a repeated request adds its classes after the
						// existing ones.
						mList.addAll(classList);
						Message msg = new Message();
						msg.what = SUCCESS_REQUEST;
						mHandler.sendMessage(msg);
					}else if (getActivity() != null) {
						Toast.makeText(getActivity(),"获取数据失败",Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_class_attendance_fragment, container, false);
		onClassAttendanceListView();
		return rootView;
	}


	public void onClassAttendanceListView(){
		ListView list = (ListView) rootView.findViewById(R.id.class_attendance_listview);
		listItemAdapter = new MyAttenceAdapter();
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AttendanceMonthlyReport.class);
				// The clicked position indexes mList directly, and the class id travels as the
				// "id" extra to AttendanceMonthlyReport.
				intent.putExtra("id",mList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 月季度（月季度考勤）适配器
	 */
	class MyAttenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The null check returns 0 rows, although mList is initialised at declaration.
			return mList == null ? 0 : mList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.d("",""+ mList.size());
			// A fresh row view is inflated for each position, and convertView is not reused.
			View view = LayoutInflater.from(getActivity())
					.inflate(R.layout.classattendance_listview_item,parent,false);
			TextView mName = (TextView) view.findViewById(R.id.CA_LV_ClassName);
			TextView mTime = (TextView) view.findViewById(R.id.CA_LV_Creation_date);
			ClassBean bean = mList.get(position);
			mName.setText(bean.getClassName());
			mTime.setText(bean.getCreateDate());
			return view;
		}
	}

	/**
	 * 刷新数据
	 */
	class AttenceHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only SUCCESS_REQUEST is handled: it redraws the list and logs the school and user
			// ids.
			switch (msg.what){
				case SUCCESS_REQUEST:
					listItemAdapter.notifyDataSetChanged();
					Log.d("122212222","学校ID" + schoolId + "老师ID" + id);
					break;
			}
		}
	}
}
