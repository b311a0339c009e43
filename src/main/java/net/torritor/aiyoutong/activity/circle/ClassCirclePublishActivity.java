/*
 * Lets the user write a text post, attach photos from the camera or a photo picker, and send it to
 * the server. The paths of the chosen photos live in the shared static list Bimp.selectString,
 * which the GridAdapter shows in the grid. Tapping the grid cell just past the last photo opens a
 * bottom popup with camera, gallery and cancel; tapping a photo removes it. Publishing checks the
 * text and then calls upLoad. upLoad sends a multipart form when photos are attached, or uses
 * HttpUp.uploadFile2 on a background thread when there are none. On a flag of "1" the activity
 * returns result code 1638 and finishes.
 */
package net.torritor.aiyoutong.activity.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.photo.ActivityList;
import net.torritor.aiyoutong.photo.GridAdapter;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.tool.HttpUp;
import net.torritor.aiyoutong.util.Bimp;
import net.torritor.aiyoutong.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈发表
 * 
 */
public class ClassCirclePublishActivity extends Activity implements View.OnClickListener {
	private LinearLayout mLinear;
	private View parentView;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private EditText mContent;
	private File dir;
	/**
	 * path and imagename are set when the camera is launched and read back in onActivityResult to
	 * rebuild the captured file's path.
	 */
	private String path;
	private String imagename;
	/**
	 * Trimmed post text, captured in onClick and then read by upLoad.
	 */
	private String content;
	/**
	 * Rebuilt on each upload; the background thread in upLoad reads it after upLoad returns.
	 */
	private Map<String, String> params;
	/**
	 * Loading dialog that is shown when an upload starts and cancelled on each of its outcomes.
	 */
	private Dialog dg;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 相册选择
	private static final int IDENTIFY_REQUEST = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The inflated root is kept because the popup is anchored to it through showAtLocation.
		parentView = getLayoutInflater().inflate(R.layout.activity_class_circle_publish, null);
		setContentView(parentView);
		dg = FullSreenTool.createFrameLoadingDialog(this);
		// Registering here lets onKeyDown finish every listed screen on back; onDestroy removes it
		// again.
		ActivityList.activityList.add(this);// 添加页面至集合中
		// The popup is built before initData because the grid's click handler uses pop and
		// ll_popup, and initView must run before initData because initData uses mLinear and the
		// grid.
		initPopupWindow();
		initView();
		initData();
	}

	private void initView() {
		mLinear = (LinearLayout) findViewById(R.id.class_circle_edit_back_linear);
		noScrollgridview = (GridView) findViewById(R.id.class_circle_noScrollgridview);
		mContent = (EditText) findViewById(R.id.class_circle_publish_content);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("edit", "des");
		// The photo list is static, so it is cleared here to keep old selections out of the next
		// publish screen.
		Bimp.selectString.clear();
		ActivityList.activityList.remove(this);
	}

	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		pop = new PopupWindow(this);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// Setting a background drawable together with outside-touchable lets a tap outside the
		// popup dismiss it.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		// The activity is the one click listener for the popup, and both the backdrop and cancel
		// only dismiss it.
		view.findViewById(R.id.parent).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);

	}

	private void initData() {
		findViewById(R.id.class_circle_edit_publish).setOnClickListener(this);
		mLinear.setOnClickListener(this);
		adapter = new GridAdapter(this);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Hands the adapter this activity's handler; a message with what 1 sent to it redraws the
		// grid.
		adapter.update(handler);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With 3 photos at positions 0 to 2, a tap on position 3 opens the picker popup,
				// while a tap on position 1 removes the second path.
				if (position == Bimp.selectString.size()) {
					Log.i("ddddddd", "----------");
					ll_popup.startAnimation(AnimationUtils.loadAnimation(ClassCirclePublishActivity.this, R.anim.activity_translate_in));
					pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);// 显示底部栏
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden so it does not cover the popup that slides up.
					imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0); // 隐藏软键盘
				} else {
					Bimp.selectString.remove(Bimp.selectString.get(position));
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.class_circle_edit_back_linear:
			finish();
			break;
		case R.id.class_circle_edit_publish:
			// 判断文字是否为空
			content = mContent.getEditableText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, getResources().getString(R.string.please_complete_message), Toast.LENGTH_SHORT).show();
			} else {
				upLoad();
			}

			break;

		case R.id.item_popupwindows_cancel:
		case R.id.parent:
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_camera:
			// Photos go under FileUtil.TCSLOVEBABY/photo/, which is created if missing. The name
			// is a 14-digit timestamp to the second, so two shots taken within one second share a
			// name.
			path = FileUtil.TCSLOVEBABY + "/photo/";
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			imagename = getTimeName(System.currentTimeMillis()) + ".jpg";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(dir, imagename);
				Uri u = Uri.fromFile(file);
				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());// 允许把file://地址交给相机(Android 7+)
				intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				// EXTRA_OUTPUT makes the camera write the image to this file, so onActivityResult
				// rebuilds the path from path and imagename instead of reading the returned
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
				Log.e("888888", "-------------" + "0" + "-------------------");
			} else {
				Log.e("888888", "------------请插入SD卡-------------------");
				Toast.makeText(this, "请插入SD卡", Toast.LENGTH_SHORT).show();
			}
			// The popup is dismissed whether or not the camera was launched.
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		case R.id.item_popupwindows_Photo:
			Intent intent1 = new Intent(this, SelectPhotoActivity.class);
			// For this request code, onActivityResult only redraws the grid and reads nothing from
			// the returned intent.
			startActivityForResult(intent1, PHOTO_REQUEST_GALLERY);
			pop.dismiss();
			ll_popup.clearAnimation();
			break;
		default:
			break;
		}

	}

	// 上传数据
	private void upLoad() {

		// The dialog is shown before the file checks, so every early return below has to cancel
		// it.
		dg.show();
		params = new HashMap<String, String>();
		LoveBabyApp mApp = (LoveBabyApp) getApplication();
		// mid is the current user's id, taken from the application's user bean.
		String uid = mApp.getUserBean().getId();
		String url = "http://app.example/lovebaby1.0/friendsCircle/addSpeech.jhtml";
		params.put("mid", uid);
		params.put("content", content);
		PostFormBuilder builder = OkHttpUtils.post();
		Log.d("11111111", "vdddvf" + Bimp.selectString.size() + "dddddd" + Bimp.selectString);
		// With photos the post goes as a multipart form through OkHttpUtils; without photos it
		// goes through HttpUp.uploadFile2 on a new thread.
		if (Bimp.selectString.size() != 0) {
			Log.d("111111111", "222222222");
			for (int i = 0; i < Bimp.selectString.size(); i++) {
				File file = new File(Bimp.selectString.get(i));
				// A single missing file stops the whole upload before anything is sent.
				if (file.exists()) {
					Log.d("------", "-------- 11");
					// Each photo is a repeated "files" part. Adding the index keeps names apart:
					// if the clock reads 5000 on both passes, the files are named 5000.jpg and
					// 5001.jpg.
					builder.addFile("files", String.valueOf(System.currentTimeMillis() + i) + ".jpg", file);
					Log.d("------", "-------- 12");
				} else {
					dg.cancel();
					Log.d("------", "--------不存在" + Bimp.selectString.get(i));
					Toast.makeText(ClassCirclePublishActivity.this, "文件不存在", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// All three timeouts are 200000 ms, which is 200 seconds.
			builder.url(url).params(params).build().connTimeOut(200000).readTimeOut(200000).writeTimeOut(200000).execute(new StringCallback() {
				@Override
				public void onError(Request request, Exception e) {
					Log.d("------", "-------- 13" + e.getMessage());
					dg.cancel();
					Toast.makeText(ClassCirclePublishActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String response) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						// getString throws if "flag" is missing, so the catch below shows the
						// failure toast.
						String flag = jsonObject.getString("flag");
						if (TextUtils.equals(flag, "1")) {
							dg.cancel();
							Intent intent = new Intent();
							intent.putExtra("data", "success");
							// The caller receives result code 1638 with the extra data set to
							// "success".
							setResult(1638, intent);
							finish();
						} else {
							dg.cancel();
							Toast.makeText(ClassCirclePublishActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dg.cancel();
						Toast.makeText(ClassCirclePublishActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}

				}
			});
		} else {
			Log.d("111111111", "3333333333");
			// uploadFile2 returns the response string directly, so it runs on its own thread to
			// keep the main thread free.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String result = HttpUp.uploadFile2(params, "http://app.example/lovebaby1.0/friendsCircle/addSpeech.jhtml");
					dg.cancel();// 上传结束才关闭加载框
					try {
						Log.d("1111", "dddddddd" + result);
						// The broad catch covers a parse error or any other failure while reading
						// the result.
						JSONObject jobj = new JSONObject(result);
						String flag = jobj.getString("flag");
						if (TextUtils.equals(flag, "1")) {
							Intent intent = new Intent();
							intent.putExtra("data", "success");
							setResult(1638, intent);
							finish();
						} else {
							// Toast 需在主线程显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ClassCirclePublishActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ClassCirclePublishActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 使用系统当前日期加以调整作为照片的名称
	 */
	public static String getTimeName(long time) {
		// The pattern yyyyMMddHHmmss gives 14 digits to the second, and a new formatter is made on
		// each call.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(time);
		return formatter.format(date);
	}

	/**
	 * Created on the main thread with the activity; only what 1 is handled, and other codes are
	 * ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			// A path is added only when the camera reports RESULT_OK, and path already ends in a
			// slash so the plain join is a valid file path. The grid is redrawn either way.
			if (resultCode == RESULT_OK)
				Bimp.selectString.add(path + imagename);
			adapter.notifyDataSetChanged();
			break;
		case PHOTO_REQUEST_GALLERY:
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Back finishes every non-null activity in the shared ActivityList, then falls through to the
	 * default back handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			for (int i = 0; i < ActivityList.activityList.size(); i++) {
				if (null != ActivityList.activityList.get(i)) {
					ActivityList.activityList.get(i).finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
