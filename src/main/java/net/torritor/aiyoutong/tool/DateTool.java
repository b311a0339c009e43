/*
 * Splits a "yyyy-MM-dd HH:mm:ss" string into year, month and day numbers and compares them with
 * other strings in the same format, including the current moment and the moment 24 hours earlier.
 * If parsing fails, the stack trace is printed and all three fields stay 0.
 */
package net.torritor.aiyoutong.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTool {
	private int day;
	private int month;
	private int year;

	/**
	 * Each field is filled by formatting the parsed Date back out with a one-field pattern and
	 * parsing that text as an int.
	 */
	public DateTool(String stringDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mdate;
		try {
			mdate = format.parse(stringDate);
			this.year = Integer.parseInt(new SimpleDateFormat("yyyy").format(mdate));
			this.month = Integer.parseInt(new SimpleDateFormat("MM").format(mdate));
			this.day = Integer.parseInt(new SimpleDateFormat("dd").format(mdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public boolean isSameYear(String date) {
		DateTool d = new DateTool(date);
		if (d.year == this.year) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isSameMonth(String date) {
		DateTool d = new DateTool(date);
		// The month alone is not enough; the year must also match, so the same month in two
		// different years compares false.
		if (d.month == this.month && isSameYear(date)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSameDay(String date) {
		DateTool d = new DateTool(date);
		// The checks chain from day to month to year, and each level builds its own DateTool from
		// the same string, so one call parses the string three times.
		if (d.day == this.day && isSameMonth(date)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断日期是否是今天
	 */
	public boolean isToday() {
		// Now is formatted with the constructor's pattern so that isSameDay can parse it back.
		long longTime = Calendar.getInstance().getTimeInMillis();
		Date date = new Date(longTime);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = f.format(date);
		return isSameDay(s);
	}

	public boolean isLastDay() {
		// Subtracts 24 hours (86,400,000 ms) and compares the calendar day of that instant.
		long longTime = Calendar.getInstance().getTimeInMillis()- 24L*60*60*1000 ;
		Date dateLast = new Date(longTime);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String s = f.format(dateLast);
		return isSameDay(s);
	}
}
