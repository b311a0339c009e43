/*
 * Changes the user's password after checking the old one against the copy saved in preferences.
 * onCreate loads the user id and that saved password and wires up the back and commit buttons;
 * onClick checks the three fields and calls upDatePass, which posts the change. On a "1" flag the
 * response callback sends a message to mHandler, which clears the saved password, opens the login
 * screen and finishes both MainActivity and this activity.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.activity.MainActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mine Change Password
 * 
 */
public class MeChangePass extends Activity implements View.OnClickListener {

	private LinearLayout mBack;
	private Button mCommit;
	private EditText mOldpass;
	private EditText mNewpass;
	private EditText mNew2pass;
	/**
	 * Read from the "userInfo" preferences, not from the input field; it is an empty string when
	 * nothing is saved.
	 */
	private String oldPass;
	private String newPass;
	private String uid;
	private Dialog dg;
	private final int UPDATE_PASSWORD_SUCCESS = 1638;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_change_password_layout);
		LoveBabyApp.addActivity(this);
		UserBean bean = ((LoveBabyApp)getApplication()).getUserBean();
		uid = bean.getId();
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);	
		oldPass = sp.getString("userPass", "");
		mBack = (LinearLayout) findViewById(R.id.change_password_back);
		mCommit = (Button) findViewById(R.id.me_button_conmmit);
		mOldpass = (EditText) findViewById(R.id.old_pass);
		mNewpass = (EditText) findViewById(R.id.new_pass);
		mNew2pass = (EditText) findViewById(R.id.new2_pass);
		mBack.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_back:
			finish();
			break;
		case R.id.me_button_conmmit:
			String oldPassInput = mOldpass.getText().toString().trim();
			newPass = mNewpass.getText().toString().trim();
			String new2Pass = mNew2pass.getText().toString().trim();
			// The old password is compared before the empty checks; for example, with a saved ""
			// and an empty field, the comparison passes and the empty check then rejects the
			// input.
			if (TextUtils.equals(oldPass, oldPassInput)) {
				if (TextUtils.isEmpty(oldPassInput) || TextUtils.isEmpty(newPass) 
						||TextUtils.isEmpty(new2Pass)) {
					Toast.makeText(MeChangePass.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					// The new password must be typed twice the same way; "abc" and "abd" only show
					// a toast.
					if (!TextUtils.equals(newPass, new2Pass)) {
						Toast.makeText(MeChangePass.this, "请输入一致的密码", Toast.LENGTH_SHORT).show();
					}else{
						// The dialog is built here and shown by upDatePass, so this line must run
						// first.
						dg = FullSreenTool.createFrameLoadingDialog(this);
						upDatePass();
					}
				}
			}else{
				Toast.makeText(MeChangePass.this, "请输入的旧密码不正确", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	private void upDatePass(){
		dg.show();
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("id", uid);
		// Sends the saved old password, which the check in onClick already made equal to what was
		// typed.
		datas.put("oldpsw", oldPass);
		datas.put("password", newPass);
		OkHttpUtils
		.post()
		.url("http://api.server.example/lovebaby1.0/applogin/updatepsw.jhtml")
		.params(datas)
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
					// Only "1" triggers the handler; any other flag shows a failure toast and
					// keeps the user on this screen.
					if (TextUtils.equals("1", flag)) {
						Toast.makeText(MeChangePass.this, "密码修改成功",
								Toast.LENGTH_SHORT).show();
						Message msg = new Message();
						msg.what = UPDATE_PASSWORD_SUCCESS;
						mHandler.sendMessage(msg);				
					} else {
						Toast.makeText(MeChangePass.this, "密码修改失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dg.cancel();
				
			}
			
		});
	}
	
	// after a successful change: forget the stored password and go back to login
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PASSWORD_SUCCESS:
				// With the saved password cleared, a later visit to this screen compares against
				// an empty string until a password is stored again.
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("userPass", "");
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(MeChangePass.this, LoginActivity.class);
				startActivity(intent);
				// MainActivity.instance must be set for this call; finishing it and this activity
				// leaves the login screen on top.
				MainActivity.instance.finish();
				MeChangePass.this.finish();
				break;
			default:
				break;
			}
		}
	};
	
}
