/*
 * Creates a class in the current school. The school id is read from preferences; the submit button
 * checks that a name was typed, then posts the name with that id. On success the screen returns
 * result code 5 with an "add" extra of "success" to the caller and closes. On a failed flag it
 * shows the server's msg text when present, or the generic failure string, and stays open so the
 * user can try again.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.tool.FullSreenTool;

import org.json.JSONException;
import org.json.JSONObject;

/*
*  创建班级的界面
* */

public class ClassAddActivity extends Activity implements View.OnClickListener {
    private LinearLayout mButton_return;
    private EditText mEditText;
    private Button mButton_submit;
    private String className;
    private Dialog dg;

    private String schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_add);

        dg = FullSreenTool.createLoadingDialog(this);
        // Read from the same "schoolId" preference as the history screen; an empty string when
        // none was saved.
        schoolId = getSharedPreferences("schoolId", MODE_PRIVATE).getString("schoolId", "");
        initViews();
    }

    private void initViews() {
        mButton_return = (LinearLayout) findViewById(R.id.class_add_one_back);
        mEditText = (EditText) findViewById(R.id.editText_classAdd);
        mButton_submit = (Button) findViewById(R.id.button_classAdd_submit);
        mButton_return.setOnClickListener(this);
        mButton_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_add_one_back:
                finish();
                break;
            case R.id.button_classAdd_submit:
                // Trimmed, so a name made only of spaces counts as empty and is rejected before
                // any request.
                className = mEditText.getEditableText().toString().trim();
                if (TextUtils.isEmpty(className)) {
                    Toast.makeText(this, "班级名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                classAddMethod();
                break;
        }
    }

    private void classAddMethod() {
        // Shown before posting; every path of the callback cancels it.
        dg.show();
        Map<String, String> datas = new HashMap<>();
        datas.put("className", className);
        datas.put("schoolId", schoolId);
        Log.d("schoolId", "schoolID = " + schoolId + "  class = " + className);

        OkHttpUtils.post().url("http://api.example/lovebaby1.0/appApplyRole/addClasses.jhtml")
                .params(datas)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error only closes the dialog, with no message to the user.
                        dg.cancel();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            Log.d("response", "res" + response);
                            String flag = jsonObj.getString("flag");
                            if (TextUtils.equals("1", flag)) {
                                Toast.makeText(ClassAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("add", "success");
                                // Sets result code 5 and the "add" extra before finish, so the
                                // starting activity receives them in onActivityResult.
                                setResult(5, intent);
                                // The dialog is cancelled before finish, while the activity is
                                // still open.
                                dg.cancel();
                                finish();
                            } else {
                                // Prefer the server's own msg text; fall back to the generic
                                // request_fail string.
                                if (jsonObj.has("msg")) {
                                    String msg = jsonObj.getString("msg");
                                    Toast.makeText(ClassAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ClassAddActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                                }
                                dg.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response that cannot be parsed is reported the same way as a
                            // failed flag.
                            Toast.makeText(ClassAddActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
                            dg.cancel();
                        }
                    }
                });
    }


}
