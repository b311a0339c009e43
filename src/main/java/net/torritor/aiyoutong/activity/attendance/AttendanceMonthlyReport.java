/*
 * Shows the current month's attendance summary for one class and links each day to the attendance
 * management screen. onCreate first computes today's year, month and day strings, then builds the
 * list and adapter, and then reads the class id. Only after that does it post the class id and the
 * "year-month" string to the monthly record endpoint. That order matters because requestClass uses
 * mList, the adapter and YearToMonth. A successful reply replaces mList and sends
 * SUCCESS_REQUEST_AMR to AttenceHandler, which refreshes the list. Returning from a child screen
 * with result code 273 requests the month again.
 */
package net.torritor.aiyoutong.activity.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.data.LoveBabyApp;
import net.torritor.aiyoutong.info.MonthlyReportBean;
import net.torritor.aiyoutong.info.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 月份报表
 */
public class AttendanceMonthlyReport extends Activity implements View.OnClickListener {
    //创建一个handler
    private AttenceHandler mHandler = new AttenceHandler();
    // 定义变量 年,月,日,星期,日期字符串
    private int mYear, mMonth, mDay;
    /**
     * Built by onCurrentDate. The month is zero-padded to two digits and the day is not.
     */
    private String week, YearToDay, YearToMonth;
    /**
     * Shown and clickable only when the user type is "4". onType sets this.
     */
    private TextView TodayAttendance;
    // 班级id,学校id,用户id
    private String mID, schoolId, id;
    // 定义一个全局变量更改格式
    private String toMonth, type;
    // 月份报表列表
    private List<MonthlyReportBean> mList;

    /**
     * Created in onMonthlyReport before the first request, because the response callback notifies
     * it.
     */
    private AttendanceMonthlyReportAttenceAdapter listItemAdapter;
    // 请求月份报表成功的状态
    private final int SUCCESS_REQUEST_AMR = 0x1215;

    /**
     * Only the today button is handled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击今日出勤跳转出勤管理
            case R.id.today_attendance:
                // 今日出勤的时间
                onCurrentDate();
                Intent intent = new Intent();
                intent.setClass(AttendanceMonthlyReport.this, AttendanceManagement.class);
                intent.putExtra("type", "2");
                intent.putExtra("checkdate", YearToDay);
                intent.putExtra("id", mID);
                // Type "2" marks a today check, while list rows send type "1". Request codes 290
                // and 291 are never checked in onActivityResult, which looks only at the result
                // code.
                startActivityForResult(intent, 290);
                break;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_monthly_report);
        // 获取日历,然后赋值给全局变量
        onInit();
        // 获取传入的班级ID的值
        mID = getIntent().getStringExtra("id");
        // 调用ListView代码（月份报表模块）
        onMonthlyReport();
        // 获取学校id
        schoolId = getSharedPreferences("schoolId", MODE_PRIVATE).getString("schoolId", "");
        UserBean userBean = ((LoveBabyApp) getApplication()).getUserBean();
        // 获取身份类型
        type = userBean.getType();
        // 获取id
        id = userBean.getId();
        // 请求班级月考勤记录
        requestClass();
        // 今日出勤按钮
        TodayAttendance = (TextView) findViewById(R.id.today_attendance);
        // Must follow the findViewById above, because onType dereferences TodayAttendance.
        onType();
    }

    // 设置日历title的日期
    public void onInit() {
        // Fills mYear, mMonth and mDay before they are written into the title views.
        onCurrentDate();
        // 设置日历的月份
        TextView TatlleMonth = (TextView) findViewById(R.id.attendance_calendar_month);
        // The month is shown 1-based and unpadded, for example 3, not "03".
        TatlleMonth.setText(mMonth + "");
        // 设置日历的年份
        TextView TatlleYear = (TextView) findViewById(R.id.attendance_calendar_year);
        TatlleYear.setText(mYear + "");
    }

    // 获取当前系统时间
    public void onCurrentDate() {
        Calendar c = Calendar.getInstance();
        // 给变量赋值
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the increment. January becomes 1 and December 12.
        mMonth = c.get(Calendar.MONTH);
        mMonth += 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // 获取当前星期的值
        week = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // 星期天是数字1,星期六是数字7

        if ("1".equals(week)) {
            week = "天";
        } else if ("2".equals(week)) {
            week = "一";
        } else if ("3".equals(week)) {
            week = "二";
        } else if ("4".equals(week)) {
            week = "三";
        } else if ("5".equals(week)) {
            week = "四";
        } else if ("6".equals(week)) {
            week = "五";
        } else if ("7".equals(week)) {
            week = "六";
        }
        // Months 10 to 12 already have two digits. Others get a leading "0" through toMonth. For
        // example, month 3 and day 5 give a month part of "03" and a day string ending in "-03-5".
        if (mMonth == 10 || mMonth == 11 || mMonth == 12) {
            YearToDay = mYear + "-" + mMonth + "-" + mDay;

            YearToMonth = mYear + "-" + mMonth;
            Log.d("年月-----", YearToMonth);
        } else {
            toMonth = "0" + mMonth;
            YearToDay = mYear + "-" + toMonth + "-" + mDay;

            YearToMonth = mYear + "-" + toMonth;
            Log.d("年月-----", YearToMonth);
        }
        Log.d("----------1------", "----------" + YearToMonth);
    }

    /**
     * 只有身份类型为4时才显示今日出勤
     */
    public void onType() {
        // Any type other than "4", including null, hides the button and registers no listener.
        if (TextUtils.equals(type, "4")) {
            TodayAttendance.setVisibility(View.VISIBLE);
            TodayAttendance.setOnClickListener(this);
        } else {
            TodayAttendance.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child returning 273 triggers a reload, whichever request code started it.
        if (resultCode == 273) {
            // 重新请求班级月考勤记录
            requestClass();
        }
    }

    // 请求班级月考勤记录
    private void requestClass() {
        // The date is the "year-month" string, so the server returns records for the current month
        // only.
        Map<String, String> params = new HashMap<>();
        params.put("id", mID);
        params.put("date", YearToMonth);

        String url = "http://app.example/lovebaby1.0/appCheckBaby/getClassMonCheckRecord.jhtml";
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Request request, Exception e) {
                // A network failure only shows a toast. The rows already on screen stay.
                Toast.makeText(AttendanceMonthlyReport.this, "获取数据失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                Log.d("------", "--" + response);
                try {
                    // The constructor throws before the clear below runs, so a body that is not
                    // JSON keeps the previous rows.
                    JSONObject jobj = new JSONObject(response);
                    Log.d("AM--responese", "AM--responese  = " + response);
                    // 先清空之前的数据
                    mList.clear();
                    listItemAdapter.notifyDataSetChanged();
                    // Any flag other than "1" leaves the list empty and shows the same failure
                    // toast.
                    if (TextUtils.equals(jobj.getString("flag"), "1")) {
                        JSONArray reportArray = jobj.getJSONArray("result");
                        Type listType = new TypeToken<ArrayList<MonthlyReportBean>>() {
                        }.getType();
                        // Gson needs the TypeToken to build a typed ArrayList from the result
                        // array.
                        List<MonthlyReportBean> reportList = new Gson()
                                .fromJson(reportArray.toString(), listType);
                        mList.addAll(reportList);

                        // AttenceHandler notifies the adapter again after the rows have been
                        // added.
                        Message msg = new Message();
                        msg.what = SUCCESS_REQUEST_AMR;
                        mHandler.sendMessage(msg);
                    } else {
                        Toast.makeText(AttendanceMonthlyReport.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 初始化月份报表列表
    private void onMonthlyReport() {
        // The list and its adapter must exist before requestClass runs, because the callback
        // clears mList and notifies the adapter.
        ListView list = (ListView) findViewById(R.id.monthly_report_listview);
        mList = new ArrayList<>();
        listItemAdapter = new AttendanceMonthlyReportAttenceAdapter();
        list.setAdapter(listItemAdapter);

        /**
         * ListView每一项的点击事件
         * */
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each row opens AttendanceManagement with type "1" and the record's own
                // checkdate, class id and ftpimage. The class id comes from the record, not from
                // mID.
                Intent intent = new Intent();
                intent.setClass(AttendanceMonthlyReport.this,
                        AttendanceManagement.class);
                intent.putExtra("type", "1");
                intent.putExtra("checkdate", mList.get(position).getCheckdate());
                intent.putExtra("id", mList.get(position).getClassid());
                intent.putExtra("ftpimage", mList.get(position).getFtpimage());
                startActivityForResult(intent, 291);
            }
        });
    }

    // 月份报表的点击返回
    public void onReturnMonthly(View view) {
        finish();
    }

    // 内部类 扩展BaseAdapter类
    class AttendanceMonthlyReportAttenceAdapter extends BaseAdapter {
        /**
         * All three count methods read mList directly, so they reflect the list the response
         * callback last filled.
         */
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(AttendanceMonthlyReport.this).inflate(
                    R.layout.monthly_report_listview_item, parent, false);
            // 日期
            TextView mTime = (TextView) view.findViewById(R.id.monthly_report_listview_time);
            // 未到
            TextView mNotTo = (TextView) view.findViewById(R.id.monthly_report_listview_not);
            // 实到
            TextView mActually = (TextView) view.findViewById(R.id.monthly_report_listview_Actually);
            // 合计
            TextView mSum = (TextView) view.findViewById(R.id.monthly_report_listview_sum);

            // Date, absent count, present count and total all come straight from the bean's
            // getters.
            MonthlyReportBean bean = mList.get(position);
            mTime.setText(bean.getCheckdate());
            mNotTo.setText(bean.getAbsentnum());
            mActually.setText(bean.getComenum());
            mSum.setText(bean.getSum());
            return view;
        }
    }

    /**
     * Handles only SUCCESS_REQUEST_AMR. Other codes fall through the switch untouched.
     */
    class AttenceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS_REQUEST_AMR:
                    // The rows were already added to mList in onResponse. This call makes the
                    // ListView redraw with them.
                    listItemAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
