/*
 * Settings screen with two actions: back closes it, and the change-password entry opens
 * MeChangePass above it on the back stack.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.torritor.aiyoutong.R;

/**
 * 设置：修改密码
 */
public class MeSettingActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_setting);
		findViewById(R.id.me_setting_back).setOnClickListener(this);
		findViewById(R.id.me_setting_change_password).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_setting_back:
			finish();
			break;
		case R.id.me_setting_change_password:
			// Started without a request code, so nothing comes back here when the password screen
			// closes.
			startActivity(new Intent(this, MeChangePass.class));
			break;
		}
	}
}
