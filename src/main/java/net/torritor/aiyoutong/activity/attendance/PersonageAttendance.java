/*
 * Shows one baby's attendance for a month as a calendar grid, along with the baby's avatar, name
 * and the month's attended, absent and total day counts. The intent supplies the class id, baby
 * id, name and avatar URL. onCreate fills the header, posts a request for the current month and
 * builds the AttendanceAdapter over the shared list. Horizontal flings on the grid shift
 * jumpMonth, rebuild the adapter and request that month. Each reply refills list and the count
 * fields, and AttenceHandler then writes the counts to the views and refreshes the grid.
 */
package net.torritor.aiyoutong.activity.attendance;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.adapter.AttendanceAdapter;
import net.torritor.aiyoutong.info.PersonageBean;
import net.torritor.aiyoutong.tool.CircleBitmapDisplayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PersonageAttendance extends Activity implements GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector = null;
	/**
	 * Rebuilt on every month change; its getShowYear and getShowMonth drive both the header texts
	 * and the "yyyy-MM" date sent to the server.
	 */
	private AttendanceAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;
	private TextView topTextMonth = null;
	/**
	 * Today's year, 1-based month and day, set in the constructor and passed to every adapter
	 * together with jumpMonth.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";
	/**
	 * Month offset of the shown month; each new screen opens at the current month.
	 */
	private int jumpMonth = 0; 
	/**
	 * Never changed in this class, so month changes go only through jumpMonth.
	 */
	private int jumpYear = 0; 
	private String YearMonth;
	private StringBuffer textDateYear;
	private StringBuffer textDateMonth;
	/**
	 * Rows of checkdate and state for the shown month; the same instance is handed to every
	 * adapter, so the request callback clears and refills it in place.
	 */
	private List<Map<String, String>> list;
	private String babyId,classId;
	private PersonageBean personBean;
	private String state = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView Attendance_img_portrait1;// 头像
	private TextView Attendance_tv_name;	// 姓名
	private TextView Attendance_tv_Actual;		// 出勤
	private TextView Attendance_tv_non_arrival;		// 缺勤
	private TextView Attendance_tv_TotalDays;	// 总天数
	private String ruzhuTime,lidianTime,week,toMonth;
	private int mYear,mMonth,mDay;
	private String YearMonthDay;
	private String absentnum,comenum,daycount;
	
	private String mAbsentnum;
	private String mComenum;
	private String mDaycount;
	private JSONObject mBaby;
	private String mBabyName;
	private String mFtpImage;
	private String mCheckdate;
	private String mState;
	private String num;
	 
	/**
	 * Code the request callback sends to mHandler after a reply parses successfully.
	 */
	private final int SUCCESS_REQUEST_PA = 8978;
	private AttenceHandler mHandler = new AttenceHandler();
	
	
	public PersonageAttendance() {
		Date date = new Date();
		// The "M" and "d" patterns give unpadded numbers, so the 5th of March formats as year-3-5;
		// splitting on "-" then yields the year, 3 and 5.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	//请求网络
	private void requestClass(final String date){
		// Posts the class id, the baby id and the month as "yyyy-MM". A reply for a month that is no
		// longer shown is dropped.
		Map<String, String> params = new HashMap<String, String>();
		params.put("id",classId);
		params.put("date",date);
		params.put("bid",babyId);
	
		String url = "http://api.example/lovebaby1.0/appCheckBaby/getBabyMonCheckRecord.jhtml";
		OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
			@Override
			public void onError(Request request, Exception e) {
				Toast.makeText(PersonageAttendance.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String response) {
				Log.d("------", "--"+response);
				// The check compares against the adapter's current year-month, so onFling must
				// build the new adapter before it calls requestClass.
				if (!TextUtils.equals(date, addTextToTopTextViewYearandMonth())) return;
				try {
					JSONObject jobj = new JSONObject(response);
					// A missing key makes getString or getJSONArray throw; the catch below only
					// logs, leaving list and the counts as they were.
					String flag = jobj.getString("flag");
					if (TextUtils.equals(flag, "1")) {
						// Cleared before refilling so the shared list holds only this reply's
						// records.
						list.clear();
						JSONArray records = jobj.getJSONArray("result");
						// The baby object carries num, which the handler shows in
						// Attendance_tv_num.
						mBaby = jobj.getJSONObject("baby");
						num = mBaby.getString("num");
						Log.d("----mBaby---", "---mBaby---"+mBaby);
						mDaycount = jobj.getString("daycount");
						mAbsentnum = jobj.getString("absentnum");
						mComenum = jobj.getString("comenum");
						for(int i = 0;i<records.length();i++){
							JSONObject json = (JSONObject) records.get(i);
							String checkdate = json.getString("checkdate");
							String state = json.getString("state");
							Map<String, String> map = new HashMap<String, String>();
							map.put("checkdate", checkdate);
							map.put("state", state);			
							list.add(map);
							}
						// The counts and the grid refresh go through mHandler, which applies them
						// in handleMessage.
						Message msg = new Message();
						msg.what = SUCCESS_REQUEST_PA;
						mHandler.sendMessage(msg);
					} else {
						// A failed month shows no records rather than the previous month's.
						list.clear();
						calV.notifyDataSetChanged();
						Toast.makeText(PersonageAttendance.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			});
		}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, because onBabyStateInformation and addGridView look up
		// views by id.
		setContentView(R.layout.activity_personage_attendance);

		classId =  getIntent().getStringExtra("classId");	//获取classId
		babyId = getIntent().getStringExtra("id");		// 获取宝贝id
		mBabyName = getIntent().getStringExtra("babyName");// 获取宝贝姓名
		mFtpImage = getIntent().getStringExtra("ftpimage");//获取宝贝头像
		
		onBabyStateInformation();
		// Sets YearMonth to the current month as "yyyy-MM", which is the first date requested.
		onCurrentDate();
		Log.d("date", "dateyear = "+YearMonth);
		requestClass(YearMonth);
		
		gestureDetector = new GestureDetector(this);
		list = new ArrayList<Map<String, String>>();
		// jumpMonth is 0 here, so the first grid shows the current month, matching the requested
		// date.
		calV = new AttendanceAdapter(this, list, getResources(), jumpMonth,jumpYear, year_c, month_c, day_c);
		addGridView(); // 添加一个gridView
		gridView.setAdapter(calV);

		topText = (TextView) findViewById(R.id.attendance_calendar_year); // 显示年份
		// The header texts are read from calV, so they must come after it is created.
		addTextToTopTextView(topText);

		topTextMonth = (TextView) findViewById(R.id.attendance_calendar_month); // 显示日期
		addTextToTopTVMonth(topTextMonth);
	}
	
	//获取宝贝的信息
	public void onBabyStateInformation(){
	
		Attendance_img_portrait1 = (ImageView) findViewById(R.id.Attendance_img_portrait1);//头像
		Attendance_tv_name = (TextView) findViewById(R.id.Attendance_tv_name);// 姓名
		Attendance_tv_Actual = (TextView) findViewById(R.id.Attendance_tv_Actual);// 出勤
		Attendance_tv_non_arrival = (TextView) findViewById(R.id.Attendance_tv_non_arrival);// 缺勤
		Attendance_tv_TotalDays = (TextView) findViewById(R.id.Attendance_tv_TotalDays);// 总天数
		
		 // Loading, failure and an empty URL all show the head drawable, cropped to a circle.
		 options =  new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.head) // resource or drawable
			 .showImageOnFail(R.mipmap.head) // resource or drawable
			 .showImageOnLoading(R.mipmap.head) //  加载时图片更换的图片
			 .displayer(new CircleBitmapDisplayer())
			 .cacheInMemory(true) // default
			 .cacheOnDisk(true) // default
			 .build();
		imageLoader = ImageLoader.getInstance();
		// 使用ImageLoader获取网络图片
		imageLoader.displayImage(mFtpImage,Attendance_img_portrait1,options);
		Attendance_tv_name.setText(mBabyName);//姓名
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int gvFlag = 0;
		// e1 is the down event and e2 the up event; a finger moving left by more than 120 px, say
		// from x 400 to 250 (150), advances one month, and moving right by more than 120 px goes
		// back one.
		if (e1.getX() - e2.getX() > 120) {
			addGridView(); // 添加一个gridView
			jumpMonth++; // 下一个月

			// A new adapter is needed because the month offset is a constructor argument; it
			// shares list, which holds the previous month's records until the reply arrives.
			calV = new AttendanceAdapter(this, list, getResources(), jumpMonth,jumpYear, year_c, month_c, day_c);
			
			// Read from the new adapter, giving the "yyyy-MM" of the month now shown.
			String date = addTextToTopTextViewYearandMonth();
			Log.d("date", "date1 = "+date);
			requestClass(date);	
			gridView.setAdapter(calV);
			addTextToTopTextView(topText);
			addTextToTopTVMonth(topTextMonth);
			gvFlag++;
			
			// Returning true reports the fling as handled.
			return true;
		} else if (e1.getX() - e2.getX() < -120) {
			addGridView(); // 添加一个gridView
			jumpMonth--; // 上一个月

			calV = new AttendanceAdapter(this, list, getResources(), jumpMonth,jumpYear, year_c, month_c, day_c);
		
			String date = addTextToTopTextViewYearandMonth();
			Log.d("date", "date2 = "+date);
			requestClass(date);	
			
			gridView.setAdapter(calV);
			gvFlag++;
			addTextToTopTextView(topText);
			addTextToTopTVMonth(topTextMonth);
			return true;
		}
		// A horizontal movement of 120 px or less either way changes nothing.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning false means the touch listener, which returns the detector's result, does not
		// consume the down event, so the grid still receives it.
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void addTextToTopTextView(TextView view) {
		textDateYear = new StringBuffer(); // 显示年份
		textDateYear.append(calV.getShowYear());
		view.setText(textDateYear);
		view.setTextColor(Color.BLACK);
		view.setTypeface(Typeface.DEFAULT_BOLD); // 粗体
	}
	
	public void addTextToTopTVMonth(TextView view) {
		textDateMonth = new StringBuffer(); 	// 显示日期
		textDateMonth.append(calV.getShowMonth());
		view.setText(textDateMonth);
		view.setTypeface(Typeface.DEFAULT_BOLD); // 粗体
	}
	
	public String addTextToTopTextViewYearandMonth() {
		StringBuffer textDate = new StringBuffer(); 	// 显示日期
		textDate.append(calV.getShowYear()).append("-");
		String month = calV.getShowMonth();
		
		// Pads one-digit months: a shown month of "3" gives year-03, while "10" to "12" pass
		// unchanged, matching the format onCurrentDate builds.
		if(TextUtils.equals(month, "10") || TextUtils.equals(month, "11") || TextUtils.equals(month, "12")){
			textDate.append(month);
		}else{
			textDate.append("0"+month);
		}
		
		return textDate.toString();
	}
	

	private void addGridView() {
		// Always the same grid from the layout; each call sets a fresh listener that feeds every
		// touch to gestureDetector, and the detector's return value decides whether the event is
		// consumed.
		gridView = (GridView) findViewById(R.id.Attendance_gridview);
		
		gridView.setOnTouchListener(new View.OnTouchListener() {

			
			public boolean onTouch(View v, MotionEvent event) {

				return gestureDetector.onTouchEvent(event);
			}
		});

		
	}


	// 点击返回
	public void onPAReturn(View view) {
		finish();
	}
	
	//获取当前时间
		public void onCurrentDate() {
			
			Calendar c = Calendar.getInstance();
			
			mYear = c.get(Calendar.YEAR); // 获取当前年份
			// Calendar.MONTH counts from 0, so 1 is added: March reads 2, becomes 3, and then "03"
			// below.
			mMonth = c.get(Calendar.MONTH);// 获取当前月份
			mMonth = mMonth +1;
			mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
			// Calendar numbers the weekdays from 1 for Sunday to 7 for Saturday.
			week = String.valueOf(c.get(Calendar.DAY_OF_WEEK) );
			
			if(mMonth == 10 || mMonth == 11 || mMonth == 12 ){
				// The day is not padded here, so the 5th of October gives year-10-5.
				YearMonthDay = mYear+"-"+mMonth+"-"+mDay;
				YearMonth = mYear+"-"+mMonth;
			}else{
				toMonth = "0"+mMonth;
				YearMonthDay = mYear+"-"+toMonth+"-"+mDay;
				YearMonth = mYear+"-"+toMonth;
			}
		}
		
		// 定义一个Handler，并且重写handleMessage（）方法来处理子次线程发送过来的消息更新UI
		class AttenceHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only this code is handled; the counts come from fields set by the last
				// successful reply.
				case SUCCESS_REQUEST_PA:
					Attendance_tv_Actual.setText(mComenum);
					Attendance_tv_non_arrival.setText(mAbsentnum);
					Attendance_tv_TotalDays.setText(mDaycount);
					
					TextView Attendance_tv_num = (TextView) findViewById(R.id.Attendance_tv_num);
					Attendance_tv_num.setText(num);
					// Redraws the grid from list, which the callback has just refilled.
					calV.notifyDataSetChanged();

					break;
				}
			}
		}
		

}
