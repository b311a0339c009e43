/*
 * Lets the sender pick a notice audience and returns it to the caller with RESULT_OK as the
 * "sendType" extra: "0" for all people, "1" for all teachers.
 */
package net.torritor.aiyoutong.activity.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import net.torritor.aiyoutong.R;

public class ChoiceIdentifyActivity extends Activity implements View.OnClickListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_identify);
        initView();
    }

    private void initView()
    {
        findViewById(R.id.notice_all_people).setOnClickListener(this);
        findViewById(R.id.notice_all_teacher).setOnClickListener(this);
        findViewById(R.id.notice_choice_identify_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId())
        {
            case R.id.notice_all_people:
                intent.putExtra("sendType","0");
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.notice_all_teacher:
                intent.putExtra("sendType","1");
                setResult(RESULT_OK,intent);
                finish();
                break;
            // Back closes without calling setResult, so the caller receives RESULT_CANCELED and no
            // sendType.
            case R.id.notice_choice_identify_back:
                finish();
                break;
            default:
                break;
        }
    }
}
