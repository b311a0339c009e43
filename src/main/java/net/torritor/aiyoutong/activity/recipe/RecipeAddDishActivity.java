/*
 * Lets the user pick one dish for a recipe, either from their own dishes in a list or from a grid
 * of suggested dishes, and hands it back to the caller. requestDish fetches both sets; the
 * response fills oList and systemList in place and posts messages to mHandler, which refreshes the
 * matching adapter and closes the shared loading dialog. Long-pressing an own dish opens a context
 * menu whose delete item posts that dish's id and, on success, drops the row. The add button opens
 * RecipeAddOneDishActivity and refetches when it reports back.
 */
package net.torritor.aiyoutong.activity.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.GridDishAdapter;
import net.torritor.aiyoutong.adapter.MyDishListAdapter;
import net.torritor.aiyoutong.info.DishBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeAddDishActivity extends Activity implements View.OnClickListener {
    /**
     * Message codes sent to mHandler; each tells it which adapter to refresh or which row to drop.
     */
    private final int OWN_DISH_SUCCESS = 4626;
    private final int SYS_DISH_SUCCESS = 4627;
    /**
     * Must equal the result code RecipeAddActivity checks, or a picked dish is ignored there.
     */
    private final int RESULT_CODE = 2150;

    /**
     * Used both as the request code and as the result code expected back from
     * RecipeAddOneDishActivity.
     */
    private final int REQUEST_CODE = 0x811;
    private static final int MENU_DELETE_DISH = 2;

    private final int DEL_DISH_SUCCESS = 0x822;

    private GridDishAdapter mGridAdapter;
    private MyDishListAdapter myListAdapter;

    private List<DishBean> oList;
    private List<DishBean> systemList;
    private GridView mGridView;
    private ListView mListView;

    private String schoolId;
    /**
     * Row index stored on long press; both the delete menu item and the DEL_DISH_SUCCESS branch
     * read it later.
     */
    private int longPressedPosition;
    private String deleteId;
    private Dialog dg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_add_dish);
        // Created before initData because requestDish shows it straight away.
        dg = FullSreenTool.createFrameLoadingDialog(this);
        SharedPreferences sp = this.getSharedPreferences("schoolId", MODE_PRIVATE);
        schoolId = sp.getString("schoolId", "");
        initView();
        initData();
    }

    private void initView() {
        mGridView = (GridView) findViewById(R.id.recipe_dish_gridview);
        mListView = (ListView) findViewById(R.id.my_dish_listview);

        findViewById(R.id.change_a_lot).setOnClickListener(this);
        findViewById(R.id.add_a_dish).setOnClickListener(this);
        findViewById(R.id.recipe_dish_list_back_linear).setOnClickListener(this);
    }

    private void initData() {
        // The first load asks for type "0"; the change button later asks for "2" and a newly added
        // dish triggers "1".
        requestDish("0");
        oList = new ArrayList<DishBean>();
        systemList = new ArrayList<DishBean>();
        // The adapters get the same list objects that the response handler clears and refills, so
        // these fields must not be reassigned afterwards.
        myListAdapter = new MyDishListAdapter(this, oList);
        mListView.setAdapter(myListAdapter);

        mGridAdapter = new GridDishAdapter(this, systemList);
        mGridView.setAdapter(mGridAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped own dish under the key "dish" with RESULT_CODE and closes
                // this screen.
                Intent intent = new Intent();
                DishBean dish = oList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dish", dish);
                intent.putExtras(bundle);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Registers the list for a context menu and records the row; returning false
                // leaves the long click unconsumed, so the menu then opens for this row.
                registerForContextMenu(mListView);
                longPressedPosition = position;
                return false;
            }
        });


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same hand-back as the own-dish list, but the dish comes from the suggested list.
                Intent intent = new Intent();
                DishBean dish = systemList.get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("dish", dish);
                intent.putExtras(bundle);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds the single delete entry; its item id is what onContextItemSelected switches on.
        menu.add(0, MENU_DELETE_DISH, 1, "删除");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_DELETE_DISH:
                // Looks up the dish at the row recorded on long press and keeps its id for the
                // request.
                DishBean info = oList.get(longPressedPosition);
                deleteId = info.getId();
                // dishDelete cancels this dialog in each of its callbacks.
                dg.show();
                dishDelete();
                break;
            default:

                break;
        }
        return super.onContextItemSelected(item);
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recipe_dish_list_back_linear:
                finish();
                break;
            case R.id.change_a_lot:
                Log.d("1111", "111" + " change a lot");
                requestDish("2");
                break;
            case R.id.add_a_dish:
                Intent intent = new Intent();
                intent.setClass(RecipeAddDishActivity.this, RecipeAddOneDishActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    private void dishDelete() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", deleteId);
        // Posts only the dish id; the row is removed locally only after the server answers with
        // flag "1".
        OkHttpUtils.post().url("http://server.example/lovebaby1.0/recipes/deleteDish.jhtml").params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dg.cancel();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject j = new JSONObject(response);
                    String flag = j.getString("flag");
                    if ("1".equals(flag)) {
                        Toast.makeText(RecipeAddDishActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        Message msg = new Message();
                        msg.what = DEL_DISH_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else {
                        Toast.makeText(RecipeAddDishActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closes the dialog after success, failure and unparsable responses alike.
                dg.cancel();
            }

        });
    }

    /**
     * Shows the loading dialog and requests dishes of the given type for this school, page 0 with
     * a page size of 10000.
     */
    private void requestDish(String type) {
        dg.show();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", schoolId);
        params.put("type", type);
        params.put("page_num", "0");
        params.put("page_size", "10000");
        OkHttpUtils.post().url("http://server.example/lovebaby1.0/recipes/getRecipesMenu.jhtml ").params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Request request, Exception e) {
                dg.cancel();
            }

            @Override
            public void onResponse(String response) {
                Log.d("rrrrrrrrrr", "rrrrr" + " = " + response);
                try {
                    // The TypeToken keeps the generic element type, so Gson builds a list of
                    // DishBean rather than of untyped maps.
                    Type mType = new TypeToken<ArrayList<DishBean>>() {
                    }.getType();
                    JSONObject jobj = new JSONObject(response);
                    String flag = jobj.getString("flag");
                    if (TextUtils.equals(flag, "1")) {

                        // Each key is optional; only the arrays present in the response replace
                        // their list, and each sends its own refresh message.
                        if (jobj.has("own")) {
                            oList.clear();
                            JSONArray arrayOwn = jobj.getJSONArray("own");
                            List<DishBean> newListOwn = new Gson().fromJson(arrayOwn.toString(), mType);
                            oList.addAll(newListOwn);
                            Message msg = new Message();
                            msg.what = OWN_DISH_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                        if (jobj.has("introduce")) {
                            systemList.clear();
                            JSONArray arrayIn = jobj.getJSONArray("introduce");
                            List<DishBean> newDridList = new Gson().fromJson(arrayIn.toString(), mType);
                            systemList.addAll(newDridList);
                            // Guarded so the debug log does not read the first element of an empty
                            // list.
                            if (!systemList.isEmpty()) {
                                Log.d("1111", "111" + systemList.get(0).getName() + "222" + systemList.get(0).getFtpimage());
                            }
                            Message msg = new Message();
                            msg.what = SYS_DISH_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // A flag other than "1" closes the dialog and leaves both lists as they
                        // were.
                        dg.cancel();
                        Toast.makeText(RecipeAddDishActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    dg.cancel();
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs on the thread that created it when the activity was constructed, so adapter updates and
     * dialog calls happen there.
     */
    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case OWN_DISH_SUCCESS:
                    myListAdapter.notifyDataSetChanged();
                    dg.cancel();
                    break;
                case SYS_DISH_SUCCESS:
                    mGridAdapter.notifyDataSetChanged();
                    dg.cancel();
                    break;
                case DEL_DISH_SUCCESS:
                    // Drops the row at the index recorded on long press, matching the dish whose
                    // id was sent.
                    oList.remove(longPressedPosition);
                    myListAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }

    }

    private MyHandler mHandler = new MyHandler();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refetch happens only when the add screen returns 0x811, the same value as the request
        // code.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
            requestDish("1");
        }
    }

}
