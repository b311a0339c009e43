/*
 * One class-circle comment: its id, the author's name and image, the text, the date, and the
 * replies attached to it. Each reply's tid holds this comment's id, and every field is read-only
 * through getters.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

/**
 * 班级圈的一条评论及其回复
 */
public class CircleCommentBean {

	private String id;
	private String mid;
	private String username;
	private String content;
	private String publishDate;
	private String ftpimage;
	private List<CircleReplyBean> reply;

	public String getId() {
		return id;
	}

	public String getMid() {
		return mid;
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public List<CircleReplyBean> getReply() {
		return reply;
	}
}
