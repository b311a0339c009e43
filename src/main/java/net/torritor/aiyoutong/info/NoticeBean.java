/*
 * Notice shown in NoticeAdapter rows. The pin date is its only mutable field, and
 * NoticeManagerAdapter treats null or empty as unpinned. Serializable, so it can travel in a
 * Bundle or Intent.
 */
package net.torritor.aiyoutong.info;

import java.io.Serializable;

/**
 * 通知公告
 */
public class NoticeBean implements Serializable {

	private String id;
	private String title;
	private String realName;// 发布人
	private String publishDate;
	private String toTopDate;// 置顶时间，空为未置顶

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getRealName() {
		return realName;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getToTopDate() {
		return toTopDate;
	}

	public void setToTopDate(String toTopDate) {
		this.toTopDate = toTopDate;
	}
}
