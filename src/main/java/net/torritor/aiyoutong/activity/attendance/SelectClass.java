/*
 * Hosts two attendance pages in a ViewPager, class attendance first and baby attendance second,
 * with two tab labels and an underline that tracks paging. Tapping a label selects its page.
 * onPageSelected restyles the labels through changeState, and onPageScrolled slides the underline
 * by the scroll offset. The underline's width is the screen width divided by the page count, so
 * adding fragments narrows it.
 */
package net.torritor.aiyoutong.activity.attendance;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.fragment.BabyAttendanceFragment;
import net.torritor.aiyoutong.fragment.ClassAttendanceFragment;

//考勤页面底下的ViewPager
public class SelectClass extends FragmentActivity {

	private TextView baby_attendance_btn_name;// 宝贝考勤
	private TextView class_attendance_btn_name;// 班级考勤
	private ViewPager viewPager;
	private View line;
	/**
	 * The screen width divided by the page count, set once in onCreate.
	 */
	private int line_width;
	private ArrayList<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_class_attendance);

		// 初始化控件
		baby_attendance_btn_name = (TextView) findViewById(R.id.baby_attendance_btn_name);
		class_attendance_btn_name = (TextView) findViewById(R.id.class_attendance_btn_name);
		line = findViewById(R.id.line);

		// Page 0 is shown first, so its label starts enlarged; a duration of 0 applies the scale
		// at once.
		ViewPropertyAnimator.animate(class_attendance_btn_name).scaleX(1.2f).setDuration(0);

		ViewPropertyAnimator.animate(class_attendance_btn_name).scaleY(1.2f).setDuration(0);
		//向viewpager添加fragment的集合
		fragments = new ArrayList<>();
		fragments.add(new ClassAttendanceFragment());
		fragments.add(new BabyAttendanceFragment());
		// With two pages on a 1080 px screen this gives 540 px.
		line_width = this.getWindowManager().getDefaultDisplay().getWidth()
				/ fragments.size();
		line.getLayoutParams().width = line_width;
		line.requestLayout();
		
		
		viewPager = (ViewPager) findViewById(R.id.Select_class_viewPager);
		// getItem hands out the instances held in fragments, in the order they were added.
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return fragments.size();
			}
			//选择fragment
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		});

		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			//选择哪个页面
			@Override
			public void onPageSelected(int position) {

				changeState(position);
			}

			//页面
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// positionOffsetPixels is divided by the page count in integer arithmetic: at page
				// 0 with 541 px scrolled and 540 px per tab, the line moves to 0 + 270 = 270 px.
				float tagerX = line_width * position + positionOffsetPixels/fragments.size();
				ViewPropertyAnimator.animate(line).translationX(tagerX).setDuration(0);	
			}

			//页面变化
			@Override
			public void onPageScrollStateChanged(int state) {																											 
				
			}
		});
			
		//根据点击的监听切换界面
		baby_attendance_btn_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Baby attendance is page 1, matching the order in which the fragments were added.
				viewPager.setCurrentItem(1);
			}
		});
		
		class_attendance_btn_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});	
	}

	private void changeState(int position) {
		//判断滑到哪个页面
		if (position == 0) {
			// The selected label turns green and grows to 1.2 over 200 ms, while the other label
			// returns to color_text and a scale of 1.0.
			class_attendance_btn_name.setTextColor(getResources().getColor(R.color.green));
			baby_attendance_btn_name.setTextColor(getResources().getColor(R.color.color_text));
			//设置字体的大小
			ViewPropertyAnimator.animate(class_attendance_btn_name).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(class_attendance_btn_name).scaleY(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(baby_attendance_btn_name).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(baby_attendance_btn_name).scaleY(1.0f).setDuration(200);
		} else {
			baby_attendance_btn_name.setTextColor(getResources().getColor(R.color.green));
			class_attendance_btn_name.setTextColor(getResources().getColor(R.color.color_text));
			
			
			ViewPropertyAnimator.animate(class_attendance_btn_name).scaleX(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(class_attendance_btn_name).scaleY(1.0f).setDuration(200);
			ViewPropertyAnimator.animate(baby_attendance_btn_name).scaleX(1.2f).setDuration(200);
			ViewPropertyAnimator.animate(baby_attendance_btn_name).scaleY(1.2f).setDuration(200);
		}

	}
 
	// 点击返回
	public void onSCAReturn(View view) {
		finish();
	}
}
