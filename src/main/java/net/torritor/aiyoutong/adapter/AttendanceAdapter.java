/*
 * Lays out one month as a calendar grid and colours each day by its attendance record. The
 * constructor works out the month to show from the current date plus a month and year offset. It
 * also works out how many blank cells come before the 1st and how many days the month has. getView
 * maps a cell to a day number, and stateOf looks that day up in the record list by its checkdate.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import net.torritor.aiyoutong.R;

/**
 * 宝宝考勤日历：显示的月份按checkdate标记每一天的state(1出勤, 0缺勤)
 */
public class AttendanceAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;
	private Resources res;
	private int showYear, showMonth;
	// 1号前的空格数(周日为0)和本月天数
	private int blank, days;

	public AttendanceAdapter(Context context, List<Map<String, String>> list, Resources res,
			int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this.context = context;
		this.list = list;
		this.res = res;
		// 当前月加上跳转的月数,跨年时日历自动进位
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are zero based, hence month_c - 1; the lenient Calendar turns month 12
		// plus 1 into January of the next year, and month 1 minus 1 into December of the previous
		// one.
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets 3 blanks.
		blank = c.get(Calendar.DAY_OF_WEEK) - 1;
		days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public int getCount() {
		// Blank cells plus one cell per day; no cells are added after the last day.
		return blank + days;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.attendance_calendar_item, parent, false);
		// Example: with 3 blanks, position 3 is day 1, while positions 0 to 2 give a day below 1
		// and stay empty.
		int day = position - blank + 1;
		if (day < 1) {
			return view;
		}
		view.setText(String.valueOf(day));
		String state = stateOf(day);
		// States "1" and "0" get their own colours; any other or missing state leaves the item's
		// default look.
		if (TextUtils.equals(state, "1")) {
			view.setBackgroundColor(res.getColor(R.color.attendance_come));
			view.setTextColor(Color.WHITE);
		} else if (TextUtils.equals(state, "0")) {
			view.setBackgroundColor(res.getColor(R.color.attendance_absent));
			view.setTextColor(Color.WHITE);
		}
		return view;
	}

	// 显示月份中某天的记录状态,没有记录返回null
	private String stateOf(int day) {
		for (Map<String, String> map : list) {
			// Expects checkdate as year, month and day joined by hyphens; the first matching
			// record wins.
			String[] date = map.get("checkdate").split("-");
			if (Integer.parseInt(date[0]) == showYear && Integer.parseInt(date[1]) == showMonth
					&& Integer.parseInt(date[2]) == day) {
				return map.get("state");
			}
		}
		return null;
	}
}
