/*
 * Adds a baby by name to the class given by the "classId" extra. Submit trims the name and refuses
 * an empty one with a toast. Otherwise it posts the class id and name while a loading dialog is
 * shown. A reply with flag "1" returns RESULT_OK to the caller and closes the screen, and other
 * replies show the server's msg or a generic failure.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给班级添加宝宝
 */
public class BabyAddActivity extends Activity implements View.OnClickListener {
	private EditText mName;
	private Dialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_add);
		dg = FullSreenTool.createLoadingDialog(this);
		mName = (EditText) findViewById(R.id.baby_add_name);
		findViewById(R.id.baby_add_back).setOnClickListener(this);
		findViewById(R.id.baby_add_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.baby_add_back:
			finish();
			break;
		case R.id.baby_add_submit:
			// Trimming means a name of only spaces is rejected like an empty one.
			String name = mName.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				addBaby(name);
			}
			break;
		}
	}

	private void addBaby(String name) {
		dg.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("cid", getIntent().getStringExtra("classId"));
		params.put("babyName", name);
		OkHttpUtils.post().url("http://api.example/lovebaby1.0/manergerMembers/addBaby.jhtml").params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// On a network error only the dialog is dismissed, so the form stays open for
				// another try.
				dg.cancel();
			}

			@Override
			public void onResponse(String response) {
				dg.cancel();
				try {
					JSONObject jobj = new JSONObject(response);
					if (TextUtils.equals(jobj.getString("flag"), "1")) {
						Toast.makeText(BabyAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						// RESULT_OK reaches the launching screen's onActivityResult as the sign
						// that a baby was added.
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(BabyAddActivity.this, jobj.has("msg") ? jobj.getString("msg") : getString(R.string.request_fail),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON is only logged; the dialog is already dismissed and the
					// screen stays.
					e.printStackTrace();
				}
			}
		});
	}
}
