/*
 * Selectable year for the campus-history screen.
 */
package net.torritor.aiyoutong.info;

/**
 * 校园历史的年份,sign为"1"表示选中
 */
public class YearInfo {

	private String sign;
	private String year;

	public YearInfo(String sign, String year) {
		this.sign = sign;
		this.year = year;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	// 切换选中状态
	public void changeSign() {
		// Any value other than "1", including null, becomes "1"; "1" becomes "0".
		sign = "1".equals(sign) ? "0" : "1";
	}

	public String getYear() {
		return year;
	}
}
