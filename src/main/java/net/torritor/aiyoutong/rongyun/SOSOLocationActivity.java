/*
 * Activity whose creation step only runs the base onCreate and inflates the location layout; it
 * keeps no state of its own.
 */
package net.torritor.aiyoutong.rongyun;

import android.app.Activity;
import android.os.Bundle;

import net.torritor.aiyoutong.R;

/**
 * 聊天中发送位置：由融云的位置提供者打开，地图由地图服务提供
 */
public class SOSOLocationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_soso_location);
	}
}
