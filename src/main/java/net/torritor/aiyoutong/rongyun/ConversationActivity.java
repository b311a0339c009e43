/*
 * Conversation screen whose title comes from the "title" query parameter of the launching Intent's
 * data URI. onCreate and onNewIntent both read it, so a reused instance updates its title. onClick
 * closes the screen.
 */
package net.torritor.aiyoutong.rongyun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import net.torritor.aiyoutong.R;

public class ConversationActivity extends FragmentActivity{

    TextView TV_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        TV_name = (TextView) findViewById(R.id.TV_name);
        String sName;

        getIntent().getData().getQueryParameter("UserId");
        // getData() must be non-null here, or reading the query parameter throws a
        // NullPointerException.
        sName = getIntent().getData().getQueryParameter("title");

        // A missing or empty title leaves whatever text the layout gives TV_name.
        if(!TextUtils.isEmpty(sName)) {
            TV_name.setText(sName);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        TV_name = (TextView) findViewById(R.id.TV_name);
        String sName;

        intent.getData().getQueryParameter("UserId");
        // The new intent's URI must also carry data, as in onCreate.
        sName = intent.getData().getQueryParameter("title");

        if (!TextUtils.isEmpty(sName)) {
            TV_name.setText(sName);
        }
    }

    /**
     * The public (View) signature fits an android:onClick attribute in layout XML; any view
     * finishes the activity.
     */
    public void onClick(View view) {
        finish();
    }

}
