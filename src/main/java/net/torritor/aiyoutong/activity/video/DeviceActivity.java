/*
 * Lists, in a plain one-line list, the names of the child nodes of the video device tree
 * identified by LoveBabyApp.treeId, read once through the shared JNI interface when the screen is
 * created.
 */
package net.torritor.aiyoutong.activity.video;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.huamaitel.api.HMJniInterface;

import java.util.ArrayList;
import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;

/**
 * 视频设备列表：登录视频服务器后，列出设备树下的设备名称
 */
public class DeviceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		HMJniInterface jni = LoveBabyApp.getJni();
		List<String> names = new ArrayList<String>();
		// Each child index is turned into a node handle and then into its name; the child count is
		// asked again on every pass.
		for (int i = 0; i < jni.getChildrenCount(LoveBabyApp.treeId); i++) {
			names.add(jni.getNodeName(jni.getChildAt(LoveBabyApp.treeId, i)));
		}
		ListView list = (ListView) findViewById(R.id.device_listview);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
