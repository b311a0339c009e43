/*
 * Shows this school's meals for one day, starting at today, and lets the user step a day back or
 * forward or add a meal for the shown day. It also reloads on return from the add or detail
 * screens. The Calendar day holds the shown date. Every change of day and every such return calls
 * requestRecipe, which writes the date into mDate and posts the school id and date. Replies are
 * matched against the date text, so a late answer for a day already left is dropped.
 */
package net.torritor.aiyoutong.activity.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.RecipeListAdapter;
import net.torritor.aiyoutong.info.MealInfo;
import net.torritor.aiyoutong.util.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食谱首页：本园某一天的食谱(先显示今天)，可前后翻天、查看一餐的详情、添加一餐
 */
public class HomeRecipeActivity extends Activity implements View.OnClickListener {

	// 详情页的请求码和删除后的回传码
	public static final int DETAIL_CODE = 273;
	/**
	 * Request code for RecipeAddActivity; any result from it triggers a reload.
	 */
	private final int ADD_REQUEST_CODE = 274;

	/**
	 * One pattern for the date sent to the server, shown in mDate, passed to the add screen and
	 * parsed back from the detail result.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Starts at the current time; only its date part is ever formatted.
	 */
	private Calendar day = Calendar.getInstance();
	private TextView mDate;
	private List<MealInfo> mList = new ArrayList<MealInfo>();
	private RecipeListAdapter mAdapter;
	private String schoolId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_recipe);
		// Read from the "schoolId" preferences, and empty when none was saved.
		schoolId = getSharedPreferences("schoolId", MODE_PRIVATE).getString("schoolId", "");
		findViewById(R.id.home_recipe_back_linear).setOnClickListener(this);
		findViewById(R.id.home_recipe_add).setOnClickListener(this);
		findViewById(R.id.home_recipe_prev).setOnClickListener(this);
		findViewById(R.id.home_recipe_next).setOnClickListener(this);
		mDate = (TextView) findViewById(R.id.home_recipe_date);
		mAdapter = new RecipeListAdapter(this, mList);
		((ListView) findViewById(R.id.home_recipe_listview)).setAdapter(mAdapter);
		requestRecipe();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_recipe_back_linear:
			finish();
			break;
		case R.id.home_recipe_prev:
			// Calendar.add rolls over month and year, so stepping back from the 1st lands on the
			// last day of the previous month.
			day.add(Calendar.DAY_OF_MONTH, -1);
			requestRecipe();
			break;
		case R.id.home_recipe_next:
			day.add(Calendar.DAY_OF_MONTH, 1);
			requestRecipe();
			break;
		case R.id.home_recipe_add:
			Intent intent = new Intent(this, RecipeAddActivity.class);
			// The add screen gets the day being shown, not necessarily today.
			intent.putExtra("date", sdf.format(day.getTime()));
			startActivityForResult(intent, ADD_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DETAIL_CODE serves as both the request and the result code, and the returned "date"
		// extra moves the view to that day before reloading; if parsing fails the day stays
		// unchanged and the reload still runs.
		if (requestCode == DETAIL_CODE && resultCode == DETAIL_CODE) {
			// 删除了一餐：显示那一天
			try {
				day.setTime(sdf.parse(data.getStringExtra("date")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			requestRecipe();
		} else if (requestCode == ADD_REQUEST_CODE) {
			requestRecipe();
		}
	}

	// 取当天的食谱
	private void requestRecipe() {
		final String date = sdf.format(day.getTime());
		// Setting the text before the request lets the callback compare its own date with whatever
		// is shown when the reply arrives.
		mDate.setText(date);
		Map<String, String> params = new HashMap<String, String>();
		params.put("schoolId", schoolId);
		params.put("recipeDate", date);
		OkHttpUtils.post().url("http://server.example/lovebaby1.0/recipes/getRecipes.jhtml").params(params).build().execute(new StringCallback() {

			@Override
			public void onError(Request request, Exception e) {
			}

			@Override
			public void onResponse(String response) {
				// Example: tapping next twice quickly sends two requests, and the first day's
				// reply finds the second day's text and is ignored.
				if (!date.equals(mDate.getText().toString())) {
					return;// 已翻到别的日子
				}
				// Cleared even when the response is rejected, so a failed day shows empty instead
				// of the previous day's meals.
				mList.clear();
				if (ResponseUtil.responeMethod(HomeRecipeActivity.this, response)) {
					try {
						String result = new JSONObject(response).getJSONArray("result").toString();
						List<MealInfo> meals = new Gson().fromJson(result, new TypeToken<ArrayList<MealInfo>>() {
						}.getType());
						mList.addAll(meals);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
