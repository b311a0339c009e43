/*
 * Binds a video account to the logged-in user. The user id comes from the application's UserBean,
 * and the confirm button posts it with the entered video user name and password. When the server
 * answers with flag "1", the same UserBean is updated in memory with those values, so code reading
 * it later sees the binding. A new loading dialog is created on each confirm click and closed on a
 * network error or after the response is handled.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  绑定帐号
 * */

public class BindingAccountActivity extends Activity implements View.OnClickListener {
    private EditText etUsername;
    private EditText etPassword;
    private Button mButton_confirm;
    private LinearLayout mButton_return;
    private String uId;
    private String name;
    private String password;
    private Dialog dg;
    private UserBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        // Requires the application to already hold a UserBean; its id is read once here.
        bean = ((LoveBabyApp) getApplication()).getUserBean();
        uId = bean.getId();
        initViews();
    }

    private void initViews() {
        etUsername = (EditText) findViewById(R.id.editText_name_binding);
        etPassword = (EditText) findViewById(R.id.editText_password_binding);
        mButton_confirm = (Button) findViewById(R.id.button_confirm_binding);
        mButton_confirm.setOnClickListener(this);
        mButton_return = (LinearLayout) findViewById(R.id.binding_video_back);
        mButton_return.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_video_back:
                finish();
                // Called after finish so the exit uses the slide animation.
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.button_confirm_binding:
                // Both values are trimmed and kept in fields, which the response callback reads to
                // update the bean.
                name = etUsername.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // A new dialog for each click; bindVideo shows it and the callbacks cancel it.
                dg = FullSreenTool.createLoadingDialog(this);
                bindVideo();
                break;
        }
    }


    private void bindVideo() {
        dg.show();
        HashMap<String, String> datas = new HashMap<>();
        datas.put("id", uId);
        datas.put("videoUser", name);
        datas.put("videoPwd", password);

        OkHttpUtils.post().url("http://api.example/lovebaby1.0/applogin/bingVideoAccount.jhtml")
                .params(datas)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            String flag = jobj.getString("flag");
                            // Only flag "1" counts as success; any other value leaves the bean
                            // unchanged.
                            if (flag.equals("1")){
                                bean.setVideoUser(name);
                                bean.setVideoPwd(password);
                                Toast.makeText(BindingAccountActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(BindingAccountActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether the flag matched, did not match, or parsing threw.
                        dg.cancel();
                    }
                });
    }
}
