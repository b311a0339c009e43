/*
 * Sends the user's trimmed feedback text with their id to the server and closes the screen when
 * the server answers with flag "1". onClick checks the text and shows a loading dialog, feedBack
 * posts the request, and both callbacks close that dialog; the back button just finishes with a
 * slide animation.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener{

	private EditText mEdit;
	private Button mSend;
	private String mid;
	private String feedMsg;
	private Dialog dg;
	private LinearLayout mBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		mid = ((LoveBabyApp)getApplication()).getUserBean().getId();
		initView();
		initData();
	}
	private void initView() {
		mEdit = (EditText) findViewById(R.id.feedback_edit);
		mSend = (Button) findViewById(R.id.feedback_send);
		mBack = (LinearLayout) findViewById(R.id.feedback_back);
	}
	
	private void initData() {
		mSend.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.feedback_back:
			FeedbackActivity.this.finish();
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		case R.id.feedback_send:
			feedMsg = mEdit.getText().toString().trim();
			// Input made only of whitespace trims to empty and only shows the prompt toast; no
			// request is sent.
			if (!TextUtils.isEmpty(feedMsg)) {
				// A new dialog is made for each send, so dg exists once a valid send has started,
				// which is when the callbacks use it.
				dg = FullSreenTool.createLoadingDialog(FeedbackActivity.this);
				dg.show();
				feedBack();
			}else{
				Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.please_complete_message), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	private void feedBack() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mid);
		params.put("content", feedMsg);
		OkHttpUtils
		.post()
		.url("http://api.server.example/lovebaby1.0/manergerMembers/addAdvice.jhtml")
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
					// Only "1" counts as success; the activity then finishes and the user leaves
					// this screen.
					if (TextUtils.equals("1", flag)) {
						Toast.makeText(FeedbackActivity.this, "意见反馈成功",
								Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					} else {
						Toast.makeText(FeedbackActivity.this, "意见反馈失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, failure or a parse error, so the dialog does not stay up
				// after a response.
				dg.cancel();
				
			}
		});
	}
	
}
