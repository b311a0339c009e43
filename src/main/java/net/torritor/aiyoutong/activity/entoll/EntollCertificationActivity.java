/*
 * Submits a role certification request for one of five roles, whose code 1 to 5 arrives as the
 * "type" extra. onCreate shows only the inputs that role needs and labels the target with the role
 * name plus an optional class or school name. On submit, only visible inputs are checked for
 * emptiness. apply then posts the form together with the user id and phone kept in the "entoll"
 * preferences. A reply with flag "1" opens the login screen and calls LoveBabyApp.finishActivity,
 * for which this screen registered itself in onCreate.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交入园认证申请：type 1机构 2园长 3园务 4老师 5家长
 */
public class EntollCertificationActivity extends Activity implements View.OnClickListener {
	/**
	 * Indexed by type minus one, so the order must match the codes from 1 institution through 5
	 * parent.
	 */
	private static final int[] ROLES = { R.string.activity_entoll_certification_institution,
			R.string.activity_entoll_certification_kindergarten_leader, R.string.activity_entoll_certification_kindergarten_manager,
			R.string.activity_entoll_certification_kindergarten_teacher, R.string.activity_entoll_certification_kindergarten_parent };
	private String type;
	private EditText mName, mSchool, mBaby, mRelate;
	private Dialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entoll_certification);
		// Registers this screen so that LoveBabyApp.finishActivity can close it after a successful
		// apply.
		LoveBabyApp.addActivity(this);
		type = getIntent().getStringExtra("type");
		dg = FullSreenTool.createLoadingDialog(this);
		mName = (EditText) findViewById(R.id.entoll_certification_name);
		mSchool = (EditText) findViewById(R.id.entoll_certification_school);
		mBaby = (EditText) findViewById(R.id.entoll_certification_baby);
		mRelate = (EditText) findViewById(R.id.entoll_certification_relate);
		// 园长申请创建园所要填园所名，家长要填宝宝姓名和关系
		mSchool.setVisibility("2".equals(type) ? View.VISIBLE : View.GONE);
		mBaby.setVisibility("5".equals(type) ? View.VISIBLE : View.GONE);
		mRelate.setVisibility("5".equals(type) ? View.VISIBLE : View.GONE);
		// A className extra wins over schoolName, and with neither the label shows the role name
		// alone; type "3" picks ROLES[2], and a non-numeric type makes parseInt throw.
		String place = getIntent().hasExtra("className") ? getIntent().getStringExtra("className") : getIntent().getStringExtra("schoolName");
		((TextView) findViewById(R.id.entoll_certification_target)).setText(getString(ROLES[Integer.parseInt(type) - 1])
				+ (place == null ? "" : "  " + place));
		findViewById(R.id.entoll_certification_back).setOnClickListener(this);
		findViewById(R.id.entoll_certification_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entoll_certification_back:
			finish();
			break;
		case R.id.entoll_certification_submit:
			// Short-circuit evaluation stops at the first empty visible input, so the toast
			// appears once.
			if (empty(mName) || empty(mSchool) || empty(mBaby) || empty(mRelate)) {
				Toast.makeText(this, getString(R.string.please_complete_message), Toast.LENGTH_SHORT).show();
			} else {
				apply();
			}
			break;
		}
	}

	/** 显示着的输入框没有填 */
	private boolean empty(EditText et) {
		// A hidden field always counts as filled; text made only of spaces counts as empty.
		return et.getVisibility() == View.VISIBLE && TextUtils.isEmpty(et.getText().toString().trim());
	}

	private void apply() {
		dg.show();
		SharedPreferences sp = getSharedPreferences("entoll", MODE_PRIVATE);
		Intent in = getIntent();
		Map<String, String> params = new HashMap<String, String>();
		// Missing preference values are sent as empty strings, while extras that were not supplied
		// give null values in the map.
		params.put("uId", sp.getString("uId", ""));
		params.put("telephone", sp.getString("telephone", ""));
		params.put("type", type);
		params.put("certificationId", in.getStringExtra("certificationId"));
		params.put("schoolId", in.getStringExtra("schoolId"));
		params.put("classId", in.getStringExtra("classId"));
		params.put("realName", mName.getText().toString().trim());
		// Hidden fields are still sent, holding whatever text they have, normally empty.
		params.put("schoolName", mSchool.getText().toString().trim());
		params.put("babyName", mBaby.getText().toString().trim());
		params.put("babyRelate", mRelate.getText().toString().trim());
		OkHttpUtils.post().url("http://app.example/lovebaby1.0/appApplyRole/apply.jhtml").params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// Both callbacks dismiss the loading dialog first, whatever the outcome.
				dg.cancel();
				Toast.makeText(EntollCertificationActivity.this, getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				dg.cancel();
				try {
					JSONObject jobj = new JSONObject(response);
					// Only flag "1" counts as success; otherwise the server's msg is shown if
					// present, else the generic failure text.
					if (TextUtils.equals(jobj.getString("flag"), "1")) {
						Toast.makeText(EntollCertificationActivity.this, getString(R.string.entoll_certification_sent), Toast.LENGTH_SHORT).show();
						// 认证中：回到登录，关掉注册认证的各界面
						startActivity(new Intent(EntollCertificationActivity.this, LoginActivity.class));
						LoveBabyApp.finishActivity();
					} else {
						Toast.makeText(EntollCertificationActivity.this, jobj.has("msg") ? jobj.getString("msg") : getString(R.string.request_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed reply is only logged; the dialog is already gone and the form
					// stays open.
					e.printStackTrace();
				}
			}
		});
	}
}
