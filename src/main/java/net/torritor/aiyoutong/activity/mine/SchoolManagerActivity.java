/*
 * Shows the schools held by the application as a list and lets the user pick the current one. The
 * choice is saved in the "schoolId" shared-preferences file under the keys "schoolId" and
 * "schoolName". onCreate loads the list and the saved id before setView attaches the adapter,
 * because the adapter reads both fields. A tap saves the tapped school and updates
 * currentSchoolId, then redraws, and getView shows the marker image only on the row whose id
 * matches.
 */
package net.torritor.aiyoutong.activity.mine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.SchoolBean;

public class SchoolManagerActivity extends Activity {
    private List<SchoolBean> schoolBeanList;
    private RelativeLayout mAllNoDataLayout;
    private ListView mListView;
    private SchoolAdapter mAdapter;
    private SharedPreferences sp;
    private String currentSchoolId;
    private String uId, oId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_manager);
        // The adapter reads this list directly for its count and rows, so it must be set before
        // setView attaches the adapter.
        schoolBeanList = ((LoveBabyApp) getApplication()).getSchoolBean();
        sp = getSharedPreferences("schoolId", Activity.MODE_PRIVATE);
        // The saved school id, or the default passed here when nothing has been stored yet.
        currentSchoolId = sp.getString("schoolId", "");
        setView();
    }


    private void setView() {
        mAllNoDataLayout = (RelativeLayout) findViewById(R.id.all_no_data_layout);

        mListView = (ListView) findViewById(R.id.mine_school_manager_listView);
        mAdapter = new SchoolAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String nowId = schoolBeanList.get(position).getId();
                String nowName = schoolBeanList.get(position).getSchoolName();
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("schoolId", nowId);
                editor.putString("schoolName", nowName);
                // commit() writes synchronously, so the new choice is stored before the list
                // redraws.
                editor.commit();
                // The field is updated before notifying so that the re-run of getView moves the
                // marker to the tapped row.
                currentSchoolId = nowId;
                mAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.mine_school_manager_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    class SchoolAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return schoolBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return schoolBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position in schoolBeanList.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(SchoolManagerActivity.this).inflate(R.layout.item_change_school_layout, parent, false);
            TextView mName = (TextView) view.findViewById(R.id.mine_change_school_name);
            TextView mAddress = (TextView) view.findViewById(R.id.mine_change_school_address);
            ImageView imageView = (ImageView) view.findViewById(R.id.mine_change_school_img);
            SchoolBean bean = schoolBeanList.get(position);
            String schoolId = bean.getId();
            mName.setText(bean.getSchoolName());
            mAddress.setText(bean.getArea());
            // TextUtils.equals compares null-safely, so a school or saved id that is null does not
            // throw here.
            if (TextUtils.equals(schoolId, currentSchoolId)) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
