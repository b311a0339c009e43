/*
 * One row of the comment list, holding a comment or a reply in the same shape. It is built through
 * its constructors and read through getters, and it has no setters.
 */
package net.torritor.aiyoutong.info;

/**
 * 评论列表的一行：state为0是评论(tid为评论id)，1是回复(toid、toname为被回复的人)
 */
public class CommentInfo {

	private String content;
	private String date;
	private String ftpimage;
	private String mid;
	private String mname;
	private String state;
	private String tid;
	private String toid;
	private String toname;

	/**
	 * Delegates every field except date to the shorter constructor, then sets date.
	 */
	public CommentInfo(String content, String date, String ftpimage, String mid, String mname, String state,
			String tid, String toid, String toname) {
		this(content, ftpimage, mid, mname, state, tid, toid, toname);
		this.date = date;
	}

	/**
	 * Leaves date null; use the nine-argument form when a date is known.
	 */
	public CommentInfo(String content, String ftpimage, String mid, String mname, String state, String tid,
			String toid, String toname) {
		this.content = content;
		this.ftpimage = ftpimage;
		this.mid = mid;
		this.mname = mname;
		this.state = state;
		this.tid = tid;
		this.toid = toid;
		this.toname = toname;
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

	public String getMid() {
		return mid;
	}

	public String getMname() {
		return mname;
	}

	public String getState() {
		return state;
	}

	public String getTid() {
		return tid;
	}

	public String getToname() {
		return toname;
	}
}
