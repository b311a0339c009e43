/*
 * One class-circle post with its author, date, text and type, plus lists of likers, comments and
 * pictures. Only the like state has a setter, so it can change in place while every other field
 * stays read-only. The lists are returned as held, with no copies made by the getters.
 */
package net.torritor.aiyoutong.info;

import java.util.List;

/**
 * 班级圈的一条说说(state: 1当前用户已赞 0未赞)
 */
public class ClassCircleInfo {

	private String id;
	private String state;
	private String type;
	private String realName;
	private String ftpimage;
	private String publishDate;
	private String content;
	private List<CirclePraiseBean> praise;
	private List<CircleCommentBean> comment;
	private List<CirclePicBean> pics;

	public String getId() {
		return id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getType() {
		return type;
	}

	public String getRealName() {
		return realName;
	}

	public String getFtpimage() {
		return ftpimage;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getContent() {
		return content;
	}

	public List<CirclePraiseBean> getPraise() {
		return praise;
	}

	public List<CircleCommentBean> getComment() {
		return comment;
	}

	public List<CirclePicBean> getPics() {
		return pics;
	}
}
