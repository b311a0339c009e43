/*
 * Lets a user build one day's recipe and submit it to the server. onCreate reads the school id
 * from preferences and the starting date from the launching intent, then sets up the date picker,
 * the meal-type picker and the dish grid. Dishes are chosen in RecipeAddDishActivity and come back
 * through onActivityResult into mDishBeanList, which the grid adapter shows; tapping a listed dish
 * removes it again. On commit the dish ids are joined and, if there are any, posted with the date,
 * meal type and school id while a loading dialog blocks input.
 */
package net.torritor.aiyoutong.activity.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.RecipeAddAdapter;
import net.torritor.aiyoutong.info.DishBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipeAddActivity extends Activity implements View.OnClickListener {

    private RecipeAddAdapter mAdapter;
    private Dialog dg;

    /**
     * 食谱时间选择
     */
    private TimePopupWindow pwTime;
    /**
     * 食谱类型选择
     */
    private OptionsPopupWindow pwOptions;
    private TextView mManager;
    /**
     * 时间的控件及布局
     */
    private LinearLayout mTimeLinear;
    private TextView mTime;
    /**
     * 类型的控件及布局
     */
    private LinearLayout mMealLinear;
    private TextView mMeal;
    /**
     * 时间字符串
     */
    private String time;
    /**
     * 菜谱id字符串,多个id用逗号隔开
     */
    private String ids;
    private GridView mRecipeAddGridView;
    // 请求码
    private final int ADD_REQUEST_CODE = 2165;
    // 回传码
    private final int RESULT_CODE = 2150;

    private ArrayList<String> options1Items = new ArrayList<String>();
    private List<DishBean> mDishBeanList = new ArrayList<DishBean>();
    /**
     * Meal type sent to the server as a one-based index string; the default "1" matches the first
     * picker entry, which is preselected at index 0.
     */
    private String type = "1";
    private String schoolId;
    private String cTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_add);
        SharedPreferences sp = this.getSharedPreferences("schoolId", MODE_PRIVATE);
        // Falls back to an empty string when no school id was ever stored under this preference
        // file and key.
        schoolId = sp.getString("schoolId", "");
        // Null when the launcher sent no "date" extra; both the date label and the submitted time
        // start from this value until the picker replaces it.
        cTime = getIntent().getStringExtra("date");
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwOptions = new OptionsPopupWindow(this);
        // initView must run first, because initData attaches listeners and the adapter to the
        // views it looks up.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.recipe_add_back_linear).setOnClickListener(this);
        findViewById(R.id.recipe_add_commit).setOnClickListener(this);
        mTimeLinear = (LinearLayout) findViewById(R.id.recipe_time_linearlayout);
        mMealLinear = (LinearLayout) findViewById(R.id.recipe_meal_linearlayout);
        mManager = (TextView) findViewById(R.id.recipe_add_manager);
        mTime = (TextView) findViewById(R.id.recipe_choose_time_text);
        mMeal = (TextView) findViewById(R.id.recipe_choose_meal_text);
        mRecipeAddGridView = (GridView) findViewById(R.id.recipe_add_gridView);
    }

    @SuppressLint("SimpleDateFormat")
    private void initData() {
        mTimeLinear.setOnClickListener(this);
        mMealLinear.setOnClickListener(this);
        time = cTime;
        mTime.setText(cTime);
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onTimeSelect(Date date) {
                // A picked date replaces both the submitted value and the label, in the
                // zero-padded year-month-day form produced by getTime.
                time = getTime(date);
                mTime.setText(time);
            }
        });
        // The order of these four entries fixes the type numbers sent to the server:
        // recipe_breakfast is 1, recipe_lunch 2, recipe_sweet 3 and recipe_other 4.
        options1Items.add(getResources().getString(R.string.recipe_breakfast));
        options1Items.add(getResources().getString(R.string.recipe_lunch));
        options1Items.add(getResources().getString(R.string.recipe_sweet));
        options1Items.add(getResources().getString(R.string.recipe_other));
        pwOptions.setPicker(options1Items);
        pwOptions.setSelectOptions(0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("11111", "111111111" + "options1" + options1);
                // options1 + 1 is added as integers before the string append, so picking index 2
                // gives "3", not "21".
                type = options1 + 1 + "";
                String tx = options1Items.get(options1);
                mMeal.setText(tx);
            }
        });

        // A transparent selector hides the default highlight that would otherwise show on a
        // pressed grid cell.
        mRecipeAddGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new RecipeAddAdapter(this, mDishBeanList);
        mRecipeAddGridView.setAdapter(mAdapter);
        mRecipeAddGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 最后一格为添加按钮,其余点击即移除该菜品
                if (position == mDishBeanList.size()) {
                    Log.i("ddddddd", "----------");
                    Intent intent = new Intent();
                    intent.setClass(RecipeAddActivity.this, RecipeAddDishActivity.class);
                    startActivityForResult(intent, ADD_REQUEST_CODE);
                } else {
                    // Removes the first list element equal to the tapped one; the adapter is then
                    // told to redraw the shorter grid.
                    mDishBeanList.remove(mDishBeanList.get(position));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(Date date) {
        // A new formatter is built on each call; the pattern yields values like "YYYY-MM-DD" with
        // two-digit month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recipe_add_back_linear:
                finish();
                break;
            case R.id.recipe_time_linearlayout:
                // The picker opens showing the current date, not the date already in the label.
                pwTime.showAtLocation(mTimeLinear, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.recipe_meal_linearlayout:
                pwOptions.showAtLocation(mMealLinear, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.recipe_add_commit:
                // Reset before joining so ids from an earlier tap are not carried over; dishes
                // with ids 5 and 9 give "5,9", and a single dish gives just its id with no comma.
                ids = "";
                for (int i = 0; i < mDishBeanList.size(); i++) {
                    if (i == 0) {
                        ids = mDishBeanList.get(i).getId();
                    } else {
                        ids = ids + "," + mDishBeanList.get(i).getId();
                    }
                }
                // The joined string is empty only when no dish was added, so nothing is sent in
                // that case.
                if (TextUtils.isEmpty(ids)) {
                    Toast.makeText(this, getResources().getString(R.string.recipe_dish_did_not_choice), Toast.LENGTH_SHORT).show();
                } else {
                    publishRecipe();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 2150 is accepted, which must equal the RESULT_CODE
        // RecipeAddDishActivity sets; leaving that screen any other way adds nothing.
        if (requestCode == ADD_REQUEST_CODE && resultCode == RESULT_CODE) {
            // The picked dish arrives as a Serializable extra under the key "dish".
            DishBean dish = (DishBean) data.getSerializableExtra("dish");
            mDishBeanList.add(dish);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void publishRecipe() {
        // The dialog cannot be dismissed by the user, so each callback path below has to cancel
        // it.
        dg = FullSreenTool.createFrameLoadingDialog(this);
        dg.setCancelable(false);
        dg.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("recipeDate", time);
        params.put("type", type);
        params.put("schoolId", schoolId);
        params.put("ids", ids);
        OkHttpUtils.post().url("http://server.example/lovebaby1.0/recipes/addRecipes.jhtml").params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dg.cancel();
                Toast.makeText(RecipeAddActivity.this, getResources().getString(R.string.commit_fail), Toast.LENGTH_SHORT).show();
            }

            @SuppressLint("ShowToast")
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    String flag = j.getString("flag");
                    // Only a flag of "1" counts as success; the screen then closes without setting
                    // a result.
                    if (TextUtils.equals(flag, "1")) {
                        dg.cancel();
                        finish();
                    } else {
                        dg.cancel();
                        Toast.makeText(RecipeAddActivity.this, getResources().getString(R.string.commit_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A response that is not the expected JSON only closes the dialog and shows no
                    // message.
                    dg.cancel();
                    e.printStackTrace();
                }

            }

        });
    }

}
