/*
 * Drives both registration and password reset, chosen by the "type" extra: "register" uses the
 * registration endpoints and any other value uses the change-password ones. The user asks for an
 * SMS code, which starts a 60-second countdown, and an SMS receiver can fill the code field
 * through setCodeValue. A text watcher enables submit only when all three fields are non-empty;
 * submit then validates the input and posts it. A successful registration stores the user in the
 * "entoll" preferences and opens SelectIdentityActivity, while a successful reset opens
 * LoginActivity and finishes. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.LoginActivity;
import net.torritor.aiyoutong.broadcast.SMSBroadcastReceiver;
import net.torritor.aiyoutong.broadcast.SMSInteraction;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserInfo;
import net.torritor.aiyoutong.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EntollActivity extends Activity implements View.OnClickListener, SMSInteraction {
	/**
	 * Read once from the intent; only an exact "register" selects registration, and null or any
	 * other value selects the password change.
	 */
	private String type;
	private TextView mCount;
	private ClearEditText mPhoneNumber;// 手机号
	private ClearEditText mPassWord;// 登录密码
	private ClearEditText mIdentifyCode;// 验证码
	private Button mRegister;
	private TextWatcher mTextWatcher;
	// 内部类，用来控制验证码重发倒计时
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the retry label and clickability; getCode's error handler also calls it
			// directly to end the countdown early.
			mCount.setText("重新验证");
			mCount.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick blocks clicks, greys the text and shows whole seconds left; for example,
			// 45300 ms remaining shows 45.
			mCount.setClickable(false);
			mCount.setTextColor(Color.GRAY);
			mCount.setText(millisUntilFinished / 1000 + "秒后重发");
		}
	}

	private SMSBroadcastReceiver smsBR;
	/**
	 * A new timer is made on each valid code request; getCode's error path cancels it.
	 */
	private MyCount mc;
	private String TAG = "EntollActivity";
	/**
	 * Written untrimmed by the text watcher and trimmed by onClick, so the values reflect
	 * whichever ran last.
	 */
	private String phoneNumber = null, phonePass = null;
	private String mIdentify = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entoll_layout);
		LoveBabyApp.addActivity(this);
		type = getIntent().getStringExtra("type");
		initView();
		initData();
		// Registered after initView; this registration pairs with unregisterReceiver in onDestroy.
		regSMSReceiver();
	}

	private void initData() {
		mCount.setOnClickListener(this);
		mRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entoll_obtain:// 获取验证码
			phoneNumber = mPhoneNumber.getText().toString().trim();
			// Only the length is checked here: any 11 characters pass.
			if (phoneNumber.length() != 11) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request is sent, and onError in getCode resets
				// it if the request fails.
				mc = new MyCount(60000, 1000);
				mc.start();
				getCode();
			}
			break;
		case R.id.button_register:// 注册
			phoneNumber = mPhoneNumber.getText().toString().trim();
			phonePass = mPassWord.getText().toString().trim();
			mIdentify = mIdentifyCode.getText().toString().trim();
			// The checks run in order and stop at the first failure with a toast. A password of 5
			// characters is rejected, while 6 to 18 characters pass.
			if (TextUtils.isEmpty(phoneNumber)) {
				Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else if (phoneNumber.length() != 11) {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mIdentify)) {
				Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(phonePass)) {
				Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (phonePass.length() < 6 || phonePass.length() > 18) {
				Toast.makeText(getApplicationContext(), "密码大于等于6位小于等于18位", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, String> params = new HashMap<String, String>();
				String url;
				// Both branches send telephone, password and incode; only registration adds
				// registerType "android".
				if (TextUtils.equals(type, "register")) {
					params.put("telephone", phoneNumber);
					params.put("password", phonePass);
					params.put("incode", mIdentify);
					params.put("registerType", "android");
					url = "http://app.example/lovebaby1.0/applogin/register.jhtml";
				} else {
					params.put("telephone", phoneNumber);
					params.put("password", phonePass);
					params.put("incode", mIdentify);
					url = "http://app.example/lovebaby1.0/applogin/changepsw.jhtml";
				}

				OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(EntollActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							String flag = jobj.getString("flag");
							// The response is read according to type. Flag "0" means failure and
							// any other value means success.
							if (TextUtils.equals(type, "register")) {
								if (TextUtils.equals("0", flag)) {
									Toast.makeText(EntollActivity.this, getResources().getString(R.string.register_fail), Toast.LENGTH_SHORT)
											.show();
								} else {
									// The "result" field is parsed into UserInfo with Gson, and
									// its id, phone and password are committed synchronously to
									// "entoll". This screen stays open under
									// SelectIdentityActivity.
									String result = jobj.getString("result");
									UserInfo user = new Gson().fromJson(result, UserInfo.class);
									SharedPreferences sp = getSharedPreferences("entoll", MODE_PRIVATE);
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("uId", user.getId());
									editor.putString("telephone", user.getTelephone());
									editor.putString("password", user.getPassword());
									editor.commit();
									Intent intent = new Intent(EntollActivity.this, SelectIdentityActivity.class);
									startActivity(intent);
								}
							} else {
								if (TextUtils.equals("0", flag)) {
									// A server "msg" is shown when present; otherwise the generic
									// failure text appears.
									if (jobj.has("msg")) {
										Toast.makeText(EntollActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(EntollActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									Toast.makeText(EntollActivity.this, "密码已重置", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(EntollActivity.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(EntollActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void setCodeValue(String content) {
		if (mIdentifyCode != null) {
			mIdentifyCode.setText(content);
		}
	}

	private void regSMSReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		// Listens for incoming SMS at the highest priority an int can express.
		filter.setPriority(Integer.MAX_VALUE);
		smsBR = new SMSBroadcastReceiver();
		registerReceiver(smsBR, filter);
		// Hands this activity to the receiver as its SMSInteraction listener.
		smsBR.setSMSInteractionListener(this);
	}

	private void initView() {
		mCount = (TextView) findViewById(R.id.entoll_obtain);
		mPhoneNumber = (ClearEditText) findViewById(R.id.entoll_editphone);
		mPassWord = (ClearEditText) findViewById(R.id.entoll_editpass);
		mIdentifyCode = (ClearEditText) findViewById(R.id.entoll_confirmpass);
		mRegister = (Button) findViewById(R.id.button_register);
		// Submit starts disabled, and only the text watcher below enables it.
		mRegister.setEnabled(false);
		if (TextUtils.equals("forget", type)) {
			mRegister.setText(getResources().getString(R.string.commit));
		}
		mTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				phoneNumber = mPhoneNumber.getText().toString();
				phonePass = mPassWord.getText().toString();
				mIdentify = mIdentifyCode.getText().toString();
				if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phonePass) || TextUtils.isEmpty(mIdentify)) {
					mRegister.setBackgroundResource(R.drawable.button_login_grey);
					mRegister.setEnabled(false);
				} else {
					mRegister.setBackgroundResource(R.drawable.button_login_blue);
					mRegister.setEnabled(true);
				}
			}
		};
		mPhoneNumber.addTextChangedListener(mTextWatcher);
		mPassWord.addTextChangedListener(mTextWatcher);
		mIdentifyCode.addTextChangedListener(mTextWatcher);
	}

	private void getCode() {
		Map<String, String> map = new HashMap<String, String>();
		String url;
		// The code endpoint follows the same type rule as submit, so a reset screen asks for a
		// change-password code.
		if (TextUtils.equals(type, "register")) {
			map.put("telephone", phoneNumber);
			url = "http://app.example/lovebaby1.0/applogin/getCheckCode.jhtml";
		} else {
			map.put("telephone", phoneNumber);
			url = "http://app.example/lovebaby1.0/applogin/getChangePswCod.jhtml";
		}

		OkHttpUtils.post().url(url).params(map).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				// The timer is cancelled and onFinish called by hand so the retry link comes back
				// at once.
				mc.cancel();
				mc.onFinish();
				Toast.makeText(EntollActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				try {
					JSONObject jOb = new JSONObject(response);
					String flag = jOb.getString("flag");
					// Only flag "0" with a "msg" gives feedback; other responses are silent, and
					// parse errors are only logged.
					if (TextUtils.equals(flag, "0")) {
						if (jOb.has("msg")) {
							Toast.makeText(EntollActivity.this, jOb.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with regSMSReceiver in onCreate.
		unregisterReceiver(smsBR);
	}
}
