/*
 * Shows the babies of one class for one date in a grid loaded from the server. When the launching
 * intent's "type" is "2", it also lets the user toggle each baby's check state and save it.
 * onCreate reads the class id, date and optional photo from the intent, binds mList to the adapter
 * and fires the load request. The same request method serves both load and save, telling them
 * apart by whether its come argument is null. A load appends the server's "result" array into
 * mList, while an accepted save sets result code 273 and closes the screen.
 */
package net.torritor.aiyoutong.activity.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.AttendanceManagementAdapter;
import net.torritor.aiyoutong.info.AttendanceManagementBean;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出勤管理：班级某天宝宝的签到状态。type为"2"(今日出勤)时老师点宝宝签到或取消,提交后返回273
 */
public class AttendanceManagement extends Activity {
	/**
	 * Shared by the adapter, the toggle listener and submit; only the load response fills it, so
	 * it stays empty until that reply arrives.
	 */
	private List<AttendanceManagementBean> mList = new ArrayList<>();
	private AttendanceManagementAdapter mAdapter;
	// 班级id,日期
	private String mID, checkdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_management);
		mID = getIntent().getStringExtra("id");
		checkdate = getIntent().getStringExtra("checkdate");
		String ftpimage = getIntent().getStringExtra("ftpimage");
		// 当天的照片
		ImageView img = (ImageView) findViewById(R.id.attendance_management_img);
		// With no photo URL the image view is hidden rather than left blank.
		if (TextUtils.isEmpty(ftpimage)) {
			img.setVisibility(View.GONE);
		} else {
			ImageLoader.getInstance().displayImage(ftpimage, img);
		}
		GridView grid = (GridView) findViewById(R.id.attendance_management_gridview);
		mAdapter = new AttendanceManagementAdapter(this, mList);
		grid.setAdapter(mAdapter);
		View submit = findViewById(R.id.attendance_management_submit);
		// Any other type gives a read-only screen: no item listener is set and the submit button
		// is hidden.
		if (TextUtils.equals(getIntent().getStringExtra("type"), "2")) {
			// 点宝宝切换签到状态
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AttendanceManagementBean bean = mList.get(position);
					// Flips "1" to "0"; any other value, including null, becomes "1".
					bean.setCheckstate(TextUtils.equals(bean.getCheckstate(), "1") ? "0" : "1");
					mAdapter.notifyDataSetChanged();
				}
			});
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit();
				}
			});
		} else {
			submit.setVisibility(View.GONE);
		}
		// Passing null for come selects the load path in request.
		request("getDayCheckBabies.jhtml", null);
	}

	// 提交签到：签到宝宝的id用逗号隔开
	private void submit() {
		StringBuilder come = new StringBuilder();
		for (AttendanceManagementBean bean : mList) {
			if (TextUtils.equals(bean.getCheckstate(), "1")) {
				// The comma goes before every id but the first, so checked ids 5, 8 and 9 give
				// "5,8,9"; with none checked the string is empty, not null, so request still takes
				// the save path.
				come.append(come.length() == 0 ? "" : ",").append(bean.getId());
			}
		}
		request("saveDayCheck.jhtml", come.toString());
	}

	// come为null时请求当天的签到状态,否则保存
	private void request(String name, final String come) {
		Map<String, String> params = new HashMap<>();
		params.put("id", mID);
		params.put("date", checkdate);
		// An empty come is still put in the map, which is how a save with nobody checked differs
		// from a load.
		if (come != null) {
			params.put("come", come);
		}
		OkHttpUtils.post().url("http://api.example/lovebaby1.0/appCheckBaby/" + name).params(params).build()
				.execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				// ResponseUtil decides whether the reply counts as success; on false nothing else
				// runs.
				if (!ResponseUtil.responeMethod(AttendanceManagement.this, response)) {
					return;
				}
				// come is captured from the call, so the callback knows whether it answers a save
				// or a load.
				if (come != null) {
					setResult(273);
					finish();
					return;
				}
				try {
					// Gson reads the "result" array into beans; a JSON error is only logged and
					// the list keeps its old content.
					String result = new JSONObject(response).getJSONArray("result").toString();
					List<AttendanceManagementBean> list = new Gson().fromJson(result,
							new TypeToken<ArrayList<AttendanceManagementBean>>() {
							}.getType());
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 点击返回
	public void onAMReturn(View view) {
		finish();
	}
}
