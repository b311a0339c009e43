/*
 * Reply under a circle comment that names its sender and recipient by id and name, with text, date
 * and image URL. Fields have getters but no setters.
 */
package net.torritor.aiyoutong.info;

/**
 * 对评论的回复(tid为评论的id)
 */
public class CircleReplyBean {

	private String tid;
	private String fromid;
	private String fromname;
	private String toid;
	private String toname;
	private String content;
	private String date;
	private String ftpimage;

	public String getTid() {
		return tid;
	}

	public String getFromid() {
		return fromid;
	}

	public String getFromname() {
		return fromname;
	}

	public String getToid() {
		return toid;
	}

	public String getToname() {
		return toname;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public String getFtpimage() {
		return ftpimage;
	}
}
