/*
 * Shows the dishes of one meal passed in as the "meal" extra and lets the user delete that meal on
 * the server. The list is built from the meal's menu with MyDishListAdapter; the delete button
 * posts the meal id and, when the server answers with flag "1", returns the meal's recipe date
 * under "date" with HomeRecipeActivity.DETAIL_CODE and closes.
 */
package net.torritor.aiyoutong.activity.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.MyDishListAdapter;
import net.torritor.aiyoutong.info.MealInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeMealDetailActivity extends Activity implements
		View.OnClickListener {

	private ListView mListView;
	private TextView mDelete;
	private MealInfo mealInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe_meal_detail);
		// init reads this object straight away, so the launcher has to supply the "meal" extra.
		mealInfo = (MealInfo) getIntent().getSerializableExtra("meal");
		init();
	}

	private void init() {
		mListView = (ListView) findViewById(R.id.meal_detail_listview);
		mDelete = (TextView) findViewById(R.id.recipe_meal_delete);
		findViewById(R.id.recipe_meal_detail_back_linear).setOnClickListener(
				this);
		mDelete.setOnClickListener(this);

		MyDishListAdapter myAdapter = new MyDishListAdapter(this,
				mealInfo.getMenu());
		mListView.setAdapter(myAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recipe_meal_detail_back_linear:
			finish();
			break;
		case R.id.recipe_meal_delete:
			deleteMeal();
			break;

		default:
			break;
		}
	}

	private void deleteMeal() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", mealInfo.getId());
		// No loading dialog is shown here; a network failure only produces a toast and the screen
		// stays open.
		OkHttpUtils.post().url("http://server.example/lovebaby1.0/recipes/deleteRecipes.jhtml").params(params).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						Toast.makeText(RecipeMealDetailActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
					}

					@SuppressLint("ShowToast")
					@Override
					public void onResponse(String response) {
						Log.d("wwwwwww", "wwwww" + response);
						try {
							JSONObject j = new JSONObject(response);
							String flag = j.getString("flag");
							// On success the caller receives the deleted meal's date as the "date"
							// extra together with DETAIL_CODE.
							if (TextUtils.equals(flag, "1")) {
								Intent intent = new Intent();
								intent.putExtra("date",
										mealInfo.getRecipeDate());
								setResult(HomeRecipeActivity.DETAIL_CODE, intent);
								finish();
							} else {
								Toast.makeText(
										RecipeMealDetailActivity.this,
										getResources().getString(
												R.string.request_fail),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A response that is not the expected JSON is only logged; the screen
							// stays open with no message.
							e.printStackTrace();
						}

					}
				});
	}
}
