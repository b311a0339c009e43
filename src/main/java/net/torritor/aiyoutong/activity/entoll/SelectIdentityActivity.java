/*
 * Enrolment screen where the user picks a role, and each button leads to a different next step.
 * When started with from equal to "Login", it first stores the logged-in user's id and telephone
 * in the "entoll" preferences. onClick fills one Intent per button and starts it. Certification
 * goes directly to EntollCertificationActivity as type "1", and the leader path goes through
 * SelectCertificationActivity. The manager, teacher and parent paths go through
 * SelectSchoolActivity with choiceType "0", "1" or "2", and the visitor path goes to MainActivity.
 */
package net.torritor.aiyoutong.activity.entoll;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.MainActivity;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.UserBean;

public class SelectIdentityActivity extends Activity implements View.OnClickListener {
    private String from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        LoveBabyApp.addActivity(this);
        //获取intent数据
        from = getIntent().getStringExtra("from");
        // TextUtils.equals accepts null, so a start without the from extra simply skips the copy.
        if(TextUtils.equals(from,"Login")){
            UserBean bean = ((LoveBabyApp)getApplication()).getUserBean();
            SharedPreferences sp = getSharedPreferences("entoll", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("uId",bean.getId());
            editor.putString("telephone",bean.getTelephone());
            // commit writes synchronously, so the values are saved before any role screen opens.
            editor.commit();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.activity_entoll_certification_button).setOnClickListener(this);
        findViewById(R.id.activity_entoll_leader_button).setOnClickListener(this);

        findViewById(R.id.activity_entoll_manger_button).setOnClickListener(this);
        findViewById(R.id.activity_entoll_teacher_button).setOnClickListener(this);
        findViewById(R.id.activity_entoll_parent_button).setOnClickListener(this);
        //游客
        findViewById(R.id.activity_entoll_visitor).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.activity_entoll_certification_button:
                intent.putExtra("type","1");
                intent.setClass(SelectIdentityActivity.this,EntollCertificationActivity.class);
                break;
            case R.id.activity_entoll_leader_button:
                intent.setClass(SelectIdentityActivity.this,SelectCertificationActivity.class);
                break;
            case R.id.activity_entoll_manger_button:
                // The choiceType values "0", "1" and "2" are what SelectSchoolActivity switches on
                // when a school is tapped.
                intent.putExtra("choiceType","0");
                intent.setClass(SelectIdentityActivity.this,SelectSchoolActivity.class);
                break;
            case R.id.activity_entoll_teacher_button:
                intent.putExtra("choiceType","1");
                intent.setClass(SelectIdentityActivity.this,SelectSchoolActivity.class);
                break;
            case R.id.activity_entoll_parent_button:
                intent.putExtra("choiceType","2");
                intent.setClass(SelectIdentityActivity.this,SelectSchoolActivity.class);
                break;
            case R.id.activity_entoll_visitor:
                intent.setClass(SelectIdentityActivity.this,MainActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

}
