/*
 * Lets the signed-in user edit their name, sex and birthday and post them to the server's
 * updateInfo endpoint. onCreate builds the date and option pickers, then initView wires the clicks
 * and initData sets the pickers' listeners, which write into the shared fields time and type. The
 * commit click reads the name and checks that name and birthday are filled before changeMethod
 * sends id, realName, sex and birthday. On a flag of "1" the returned user replaces the
 * application's user bean.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.bigkoo.pickerview.TimePopupWindow;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

public class MineEditActivity extends Activity implements View.OnClickListener{

    private TimePopupWindow pwTime;
    private OptionsPopupWindow pwOptions;

    private TextView mSex,mBirthday;
    private EditText mName;
    private Dialog dg;

    /**
     * Labels for the sex picker: male at index 0, female at index 1. Their order defines the sex
     * code sent to the server.
     */
    private ArrayList<String> options1Items = new ArrayList<String>();
    /**
     * Sex code sent as "sex". It starts as "1", so a user who never opens the picker submits the
     * code for index 0.
     */
    private String type = "1";

    /**
     * time is the birthday as shown and as sent. It starts as the launching intent's "time" extra
     * and is replaced by the picker's yyyy-MM-dd string. name is read from the input only on
     * commit.
     */
    private String time,name;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edit);
        dg = FullSreenTool.createLoadingDialog(this);
        time = getIntent().getStringExtra("time");
        // Read once and sent as the id of every update, so the application's user bean must
        // already be set when this screen opens.
        userId = ((LoveBabyApp)getApplication()).getUserBean().getId();
        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.YEAR_MONTH_DAY);
        pwOptions = new OptionsPopupWindow(this);
        initView();
        initData();

    }

    private void initView() {
        mSex = (TextView) findViewById(R.id.edit_sex);
        mBirthday = (TextView) findViewById(R.id.edit_birthday);
        mName = (EditText) findViewById(R.id.edit_name);
        findViewById(R.id.edit_commit).setOnClickListener(this);
        findViewById(R.id.mine_change_msg_back).setOnClickListener(this);
        mBirthday.setOnClickListener(this);
        mSex.setOnClickListener(this);
    }

    private void initData() {
        mBirthday.setText(time);
        // 时间选择
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                time = getTime(date);
                mBirthday.setText(time);
            }
        });

        options1Items.add(getResources().getString(R.string.male));
        options1Items.add(getResources().getString(R.string.female));
        pwOptions.setPicker(options1Items);
        pwOptions.setSelectOptions(0);
        pwOptions.setOnoptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                Log.d("11111", "111111111options1" + options1);
                // Integer addition runs before string concatenation, so index 0 becomes "1" and
                // index 1 becomes "2".
                type = options1 + 1 + "";
                String tx = options1Items.get(options1);
                mSex.setText(tx);
            }
        });
    }

    /**
     * 将Date转变成字符串
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.mine_change_msg_back:
                finish();
                break;
            case R.id.edit_sex:
                pwOptions.showAtLocation(mSex, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.edit_birthday:
                // The time picker opens at today's date, not at the birthday already shown.
                pwTime.showAtLocation(mBirthday, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.edit_commit:
                name = mName.getEditableText().toString().trim();
                // Only name and birthday are checked, because sex always has a value through
                // type's default.
                if(TextUtils.isEmpty(name) || TextUtils.isEmpty(time))
                {
                    Toast.makeText(MineEditActivity.this,getResources().getString(R.string.please_complete_message),Toast.LENGTH_SHORT).show();
                }else
                {
                    changeMethod();
                }

                break;
            default:
                break;
        }
    }

    private void changeMethod()
    {
        // The loading dialog stays up until one of the two callbacks cancels it.
        dg.show();
        Map<String,String> map = new HashMap<>();
        map.put("id",userId);
        map.put("realName",name);
        map.put("sex",type);
        map.put("birthday",time);
        OkHttpUtils
                .post()
                .url("http://api.example/lovebaby1.0/applogin/updateInfo.jhtml")
                .params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network failure only dismisses the dialog: no message is shown and the
                        // fields keep their values.
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("---------","2222222"+response);
                        try {
                            JSONObject jobj=new JSONObject(response);
                            // Only a flag of "1" counts as success. A missing "flag" or "result"
                            // key throws JSONException, which is caught below.
                            if(TextUtils.equals(jobj.getString("flag"),"1"))
                            {
                                JSONObject user = jobj.getJSONObject("result");
                                UserBean userBean=new Gson().fromJson(user.toString(),UserBean.class);
                                ((LoveBabyApp)getApplication()).setUserBean(userBean);
                                Toast.makeText(MineEditActivity.this,getResources().getString(R.string.request_success),Toast.LENGTH_SHORT).show();
                            }else
                            {
                                Toast.makeText(MineEditActivity.this,getResources().getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes whether parsing
                        // succeeded or threw.
                        dg.cancel();
                    }
                });
    }
}
