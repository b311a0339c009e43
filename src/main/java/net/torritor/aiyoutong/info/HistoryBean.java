/*
 * Campus-history entry with month, title, image URL and body text, read-only through getters.
 */
package net.torritor.aiyoutong.info;

/**
 * 校园历史条目
 */
public class HistoryBean {

	private String month;
	private String title;
	private String ftpimage;
	private String content;

	public String getMonth() {
		return month;
	}

	public String getTitle() {
		return title;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public String getContent() {
		return content;
	}
}
