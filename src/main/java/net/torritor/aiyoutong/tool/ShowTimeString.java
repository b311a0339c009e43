/*
 * Turns a timestamp string into a short label by comparing it with the current date; null or
 * strings shorter than 16 characters come back unchanged.
 */
package net.torritor.aiyoutong.tool;

/**
 * 把"yyyy-MM-dd HH:mm:ss"格式的时间显示为今天、昨天、本年或完整日期
 */
public class ShowTimeString {

	public static String ShowTime(String time) {
		if (time == null || time.length() < 16) {
			return time;
		}
		DateTool date = new DateTool(time);
		String hourMinute = time.substring(11, 16);
		if (date.isToday()) {
			return "今天 " + hourMinute;
		}
		if (date.isLastDay()) {
			return "昨天 " + hourMinute;
		}
		if (date.isSameYear(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()))) {
			// substring(5, 16) keeps MM-dd HH:mm, and substring(0, 10) below keeps yyyy-MM-dd.
			return time.substring(5, 16);
		}
		return time.substring(0, 10);
	}
}
