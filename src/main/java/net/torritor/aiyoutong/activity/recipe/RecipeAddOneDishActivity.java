/*
 * Adds a dish of the school's own from a name and one photo chosen in SelectPhotoActivity. The
 * chosen path lives in the static list Bimp.selectString. onCreate clears it, the picker fills it,
 * onActivityResult reads it for a preview and commit reads it again for the upload. commit checks
 * both inputs, then posts the school id, name and file as a multipart form; an accepted reply
 * returns RESULT_CODE and closes the screen.
 */
package net.torritor.aiyoutong.activity.recipe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.photo.SelectPhotoActivity;
import net.torritor.aiyoutong.tool.FullSreenTool;
import net.torritor.aiyoutong.util.Bimp;
import net.torritor.aiyoutong.util.ResponseUtil;

/**
 * 添加本园自己的菜品：菜名和一张照片(相册选图)
 */
public class RecipeAddOneDishActivity extends Activity implements View.OnClickListener {

	// 回传码，与RecipeAddDishActivity的请求码相同
	private final int RESULT_CODE = 0x811;
	/**
	 * Request code for the photo picker; only a RESULT_OK result with a nonempty selection updates
	 * the image.
	 */
	private final int PHOTO_REQUEST_CODE = 1;

	private EditText mName;
	private ImageView mImage;
	private Dialog dg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_add_one_dish);
		// Clearing first stops a path left from an earlier use of the picker from counting as this
		// dish's photo.
		Bimp.selectString.clear();
		mName = (EditText) findViewById(R.id.recipe_one_dish_name);
		mImage = (ImageView) findViewById(R.id.recipe_one_dish_img);
		mImage.setOnClickListener(this);
		findViewById(R.id.recipe_one_dish_back_linear).setOnClickListener(this);
		findViewById(R.id.recipe_one_dish_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recipe_one_dish_back_linear:
			finish();
			break;
		case R.id.recipe_one_dish_img:
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			// Limits the picker to one photo, the only one read later.
			intent.putExtra(SelectPhotoActivity.EXTRA_MAX, 1);
			startActivityForResult(intent, PHOTO_REQUEST_CODE);
			break;
		case R.id.recipe_one_dish_commit:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_CODE && resultCode == RESULT_OK && !Bimp.selectString.isEmpty()) {
			// Only the first selected path is decoded for display, with 240 passed to
			// getThumbnail; a null bitmap leaves the old image while the path stays selected and
			// will still be uploaded.
			Bitmap bitmap = Bimp.getThumbnail(Bimp.selectString.get(0), 240);
			if (bitmap != null) {
				mImage.setImageBitmap(bitmap);
			}
		}
	}

	// 菜名和照片以multipart提交到本园的菜品
	private void commit() {
		String name = mName.getText().toString().trim();
		// Both a trimmed name and a selected photo are required; if either is missing, one toast
		// shows and nothing is sent.
		if (TextUtils.isEmpty(name) || Bimp.selectString.isEmpty()) {
			Toast.makeText(this, R.string.recipe_dish_incomplete, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new dialog is created on each commit, and both callbacks cancel it.
		dg = FullSreenTool.createFrameLoadingDialog(this);
		dg.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolId", getSharedPreferences("schoolId", MODE_PRIVATE).getString("schoolId", ""));
		params.put("name", name);
		// The upload goes under form field "file", using the file's own name.
		File file = new File(Bimp.selectString.get(0));
		PostFormBuilder p = OkHttpUtils.post();
		p.addFile("file", file.getName(), file);
		p.url("http://server.example/lovebaby1.0/recipes/addDish.jhtml").params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
				dg.cancel();
				Toast.makeText(RecipeAddOneDishActivity.this, R.string.request_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				dg.cancel();
				// Only a reply that ResponseUtil accepts closes the screen; otherwise the inputs
				// stay for another try.
				if (ResponseUtil.responeMethod(RecipeAddOneDishActivity.this, response)) {
					setResult(RESULT_CODE);
					finish();
				}
			}
		});
	}
}
