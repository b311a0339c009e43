/*
 * Shows the activity_baby_where layout and closes itself when the baby_where_back view is tapped,
 * which returns the user to whatever screen started it.
 */
package net.torritor.aiyoutong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.torritor.aiyoutong.R;

public class BabyWhereActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_where);

        // Tapping back only calls finish(); nothing is saved or returned to the caller.
        findViewById(R.id.baby_where_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
